/*
 * Binds a list of title and content maps to numbered rows, each with an editable content field and
 * a button that copies that row's content to the clipboard. Rows are recycled through a holder
 * stored in the view's tag. setItems swaps in new data and redraws.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, String>> items=new ArrayList<>();
	
	public ContentAdapter(Activity activity){
		this.activity=activity;
	}
	
	public void setItems(List<Map<String, String>> items) {
		// The given list is kept as is, not copied, so later edits by the caller show up on the
		// next redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


	class ContentHolder{
		TextView title;
		EditText content;
		TextView copyButton;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentHolder holder;
		if (convertView == null) {
			holder = new ContentHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_content, null);
			holder.title = (TextView) convertView.findViewById(R.id.lic_item_title);
			holder.content = (EditText) convertView.findViewById(R.id.lic_item_content);
			holder.copyButton=(TextView) convertView.findViewById(R.id.lic_item_copy_button);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}
		Map<String, String> map=items.get(position);
		// Numbering starts at 1: position 0 with the title "Intro" shows "1. Intro".
		holder.title.setText((position+1)+". "+map.get("title"));
		final String content=map.get("content");
		holder.content.setText(content);
		// TextUtils.isEmpty treats null and the empty string alike, so a row with no content hides
		// its copy button.
		holder.copyButton.setVisibility(TextUtils.isEmpty(content)?View.GONE:View.VISIBLE);
		// The listener is set again on every bind so a recycled row copies its current content,
		// not the content of the row it showed before.
		holder.copyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AppUtils.copyToClipboard(activity, content);
				ToastUtil.show("复制成功！");
			}
		});
		return convertView;
	}

}
