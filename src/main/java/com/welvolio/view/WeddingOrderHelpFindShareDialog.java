/*
 * Bottom popup for sharing a wedding order's help request. generateCustomView inflates the card
 * and binds its views; setData then fills them from a JSON object and wires the two WeChat
 * buttons. Each button closes this popup and opens WeddingOrderHelpFindWeixinDialog with the order
 * id, the share text and a type: 1 for friends or groups, 2 for moments. setData uses the bound
 * views, so the custom view must be built first.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;

import org.json.JSONObject;

/**
 * 婚礼助手找帮手分享
 *
 */
public class WeddingOrderHelpFindShareDialog extends BottomPushPopupWindow<Void> {

    private Activity mActiviey;

    private TextView tvCancel;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvRole;
    private TextView tvAddress;
    private TextView tvPrice;
    private TextView tvComment;
    private VipImageView ivAvatar;

    private View lShareWeixin, lShareWeixinCycle, lShareText;

    private String weddingOrderId;
    private String shareUrl;
    private String shareTitle;
    private String shareText;
    private String shareImage;

    public WeddingOrderHelpFindShareDialog(Context context, Activity activity) {
        // No data is passed to the base popup, so generateCustomView receives null.
        super(context, null);
        this.mActiviey = activity;
    }

    @Override
    protected View generateCustomView(Void t) {
        View view = View.inflate(context, R.layout.dialog_wo_help_find_share, null);

        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvRole = (TextView) view.findViewById(R.id.tv_role);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);
        ivAvatar = (VipImageView) view.findViewById(R.id.iv_avatar);

        lShareWeixin = view.findViewById(R.id.l_share_weixin);
        lShareWeixinCycle = view.findViewById(R.id.l_share_weixin_cycle);

        lShareText = view.findViewById(R.id.l_share_text);

        // Cancel only closes the popup.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    public void setData(JSONObject jsonData) {
        // getString throws on any missing key; the catch only logs, so fields after that key stay
        // empty and the share buttons may stay unwired.
        try {
            weddingOrderId = jsonData.getString("weddingOrderId");

            // 42 is the avatar size in dp, used to size the VIP badge if the avatar is not
            // measured yet.
            ivAvatar.setImage(jsonData.getString("avatar"), 42);
            tvName.setText(jsonData.getString("orderName"));
            tvTime.setText(jsonData.getString("submitTime"));
            tvDate.setText(jsonData.getString("orderDate"));
            tvRole.setText(jsonData.getString("roleName"));
            tvAddress.setText(jsonData.getString("address"));
            tvPrice.setText(jsonData.getString("price"));
            tvComment.setText(jsonData.getString("comment"));

            // These keys are required too: if one is missing, the exception comes before the share
            // buttons get their listeners.
            shareUrl = jsonData.getString("shareUrl");
            shareTitle = jsonData.getString("shareTitle");
            shareImage = jsonData.getString("shareImage");
            shareText = jsonData.getString("shareText");


            lShareWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Type 1 makes the next dialog label and target WeChat friends or groups.
                    WeddingOrderHelpFindWeixinDialog dialog = new WeddingOrderHelpFindWeixinDialog(context, weddingOrderId, 1, shareText);
                    dialog.show();
                    
                }
            });
            lShareWeixinCycle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Type 2 makes the next dialog label and target WeChat moments.
                    WeddingOrderHelpFindWeixinDialog dialog = new WeddingOrderHelpFindWeixinDialog(context, weddingOrderId, 2, shareText);
                    dialog.show();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
