/*
 * One-to-one Tencent IM chat screen that keeps its rows in the messages list as maps with time,
 * name and text keys. onCreate fetches the C2C conversation before registering messageListener,
 * because the listener calls setReadMessage on that conversation. History, live messages from the
 * same peer and the user's own sent messages all go through add(), which converts one message and
 * scrolls to it. onDestroy removes the listener, which was registered on the shared TIMManager.
 */
package com.welvolio.tencentim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.welvolio.R;
import com.welvolio.activity.BaseActivity;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天：the one-to-one Tencent IM chat with "identifier" (titled "name"); the last messages, new
 * ones as they come, and text sending. Opened from the conversation list and ChatLauncher.
 */
public class TencentImConversationActivity extends BaseActivity {
    private ListView listView;
    private EditText edtMessage;
    private final List<Map<String, String>> messages = new ArrayList<>();
    private MapListAdapter adapter;
    private TIMConversation conversation;
    private String identifier, name;

    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (TIMMessage message : list) {
                // Only messages whose conversation peer equals this screen's identifier are shown;
                // messages from other chats arriving on the same global listener are skipped.
                if (message.getConversation() != null && TextUtils.equals(message.getConversation().getPeer(), identifier)) {
                    add(message);
                }
            }
            // Marks the conversation read after each batch, so messages seen while this screen is
            // open do not count as unread.
            conversation.setReadMessage(null, null);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_im_conversation);
        identifier = getIntent().getStringExtra("identifier");
        name = getIntent().getStringExtra("name");
        setTitleMessage(TextUtils.isEmpty(name) ? "聊天" : name);
        setBackButton();
        // The item layout's first text view shows the time and the second shows "name：text", in
        // the order of holder.texts.
        adapter = new MapListAdapter(this, messages, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.texts.get(0).setText(item.get("time"));
                holder.texts.get(1).setText(item.get("name") + "：" + item.get("text"));
            }
        }, R.layout.item_tencent_im_message);
        listView.setAdapter(adapter);
        // The listener is registered only after this assignment, because onNewMessages
        // dereferences conversation.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, identifier);
        TIMManager.getInstance().addMessageListener(messageListener);
        // Requests up to 20 of the latest messages, with a null starting message.
        conversation.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.show("获取聊天记录失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                // newest first: shown oldest first
                List<TIMMessage> history = new ArrayList<>(list);
                // A copy is reversed so the oldest message is added first and the newest ends at
                // the bottom.
                Collections.reverse(history);
                for (TIMMessage message : history) add(message);
            }
        });
        conversation.setReadMessage(null, null);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String text = edtMessage.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请输入消息内容");
            return;
        }
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.show("发送失败：" + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                // The input is cleared only on success, so text that failed to send stays in the
                // box for another try.
                edtMessage.setText("");
                add(sent);
            }
        });
    }

    private void add(TIMMessage message) {
        // Only the first element is read; a text element shows its text and any other type, or no
        // element, shows as "[图片]".
        TIMElem elem = message.getElement(0);
        Map<String, String> item = new HashMap<>();
        // Own messages show as "我"; others show the name extra, or the sender id when no name was
        // passed.
        item.put("name", message.isSelf() ? "我" : (TextUtils.isEmpty(name) ? message.getSender() : name));
        item.put("text", elem != null && elem.getType() == TIMElemType.Text ? ((TIMTextElem) elem).getText() : "[图片]");
        // timestamp() is in seconds and is multiplied by 1000 to get the milliseconds Date
        // expects.
        item.put("time", ConversationItem.formatMessageTime(new Date(message.timestamp() * 1000)));
        messages.add(item);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so later messages do not reach a closed
        // screen.
        TIMManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }
}
