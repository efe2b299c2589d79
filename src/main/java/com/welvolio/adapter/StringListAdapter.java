/*
 * Backs an editable, ordered list of strings shown in a LinearListView, where each row can be
 * moved to the top or bottom, moved one step, edited or deleted. Every change edits the items list
 * in place and then calls the list view's notifyChange. The view is hidden when setItems or a
 * delete leaves the list empty. Editing is handed to the caller's EditListener, which can write
 * the result back through replaceItem.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * The list view is driven directly through notifyChange and setVisibility rather than through
	 * notifyDataSetChanged.
	 */
	private LinearListView listView;
	// 监听点击编辑时的回调函数
	private EditListener editListener;
	private List<String> items=new ArrayList<>();
	
	public StringListAdapter(Activity context,LinearListView listView,
			EditListener editListener) {
		activity = context;
		this.listView=listView;
		this.editListener=editListener;
	}
	
	/**
	 * Appends at the end and makes the list visible, since it now holds at least one item.
	 */
	public void addItem(String item){
		items.add(item);
		listView.notifyChange();
		listView.setVisibility(View.VISIBLE);
	}
	
	public List<String> getItems(){
		return items;
	}
	
	/**
	 * Keeps the passed list itself; visibility follows its size, with GONE for an empty list.
	 */
	public void setItems(List<String> items){
		this.items=items;
		listView.notifyChange();
		listView.setVisibility(items.size()>0?View.VISIBLE:View.GONE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	class ViewHolder {
		TextView title;
		TextView toTop;
		TextView toBottom;
		TextView moveUp;
		TextView moveDown;
		TextView edit;
		TextView delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_keep, null);
			holder.title = (TextView) convertView.findViewById(R.id.sk_item_title);
			holder.toTop = (TextView) convertView.findViewById(R.id.sk_item_toTop_button);
			holder.toBottom = (TextView) convertView.findViewById(R.id.sk_item_toBottom_button);
			holder.moveUp = (TextView) convertView.findViewById(R.id.sk_item_moveUp_button);
			holder.moveDown = (TextView) convertView.findViewById(R.id.sk_item_moveDown_button);
			holder.edit = (TextView) convertView.findViewById(R.id.sk_item_edit_button);
			holder.delete = (TextView) convertView.findViewById(R.id.sk_item_delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbers rows from 1: the item "walk" at position 2 shows "3.walk", with no space.
		holder.title.setText(position+1+"."+items.get(position));
		holder.toTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with [a, b, c], toTop on c removes index 2 and inserts it at 0, giving
				// [c, a, b].
				String item=items.get(position);
				items.remove(position);
				items.add(0, item);
				listView.notifyChange();
			}
		});
		holder.toBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String item=items.get(position);
				items.remove(position);
				// add without an index appends, so the item ends up last.
				items.add(item);
				listView.notifyChange();
			}
		});
		holder.moveUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(position>0){//第一个元素不能上移
					String item=items.get(position);
					items.remove(position);
					// Removing first shifts later items left, so inserting at position-1 swaps the
					// item with the one before it: moving b up in [a, b, c] gives [b, a, c].
					items.add(position-1, item);
					listView.notifyChange();
				}
			}
		});
		holder.moveDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(position<items.size()-1){//最后一个元素不能下移
					String item=items.get(position);
					items.remove(position);
					// After removal the following item sits at position, so inserting at
					// position+1 places this item just after it: moving b down in [a, b, c] gives
					// [a, c, b].
					items.add(position+1, item);
					listView.notifyChange();
				}
			}
		});
		
		//编辑
		holder.edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current text and its index so the listener can later call replaceItem
				// with the same index.
				editListener.clickEdit(items.get(position),position);
			}
		});
		
		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new AlertDialog(activity).builder()
				.setTitle("提示").setMsg("确认删除")
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Runs only on confirm; the cancel button does nothing.
						items.remove(position);
						listView.notifyChange();
						listView.setVisibility(items.size()>0?View.VISIBLE:View.GONE);
					}
				})
				.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				}).show();
			}
		});

		return convertView;
	}

	public interface EditListener{
		public void clickEdit(String edit,int pos);
	}

	
	/**
	 * Swaps the string at index while keeping the order of the rest; an index outside the list
	 * throws IndexOutOfBoundsException from remove.
	 */
	public void replaceItem(int index,String item){
		items.remove(index);
		items.add(index, item);
		listView.notifyChange();
		listView.setVisibility(View.VISIBLE);
	}
}
