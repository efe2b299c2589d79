/*
 * Shows one row per record map, with its marryRole value and its time value, and reuses row views
 * through a holder kept in each view's tag.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, String>> items=new ArrayList<>();
	
	public RecordAdapter(Activity activity){
		this.activity=activity;
	}
	
	/**
	 * Returns the live list held by the adapter, so changes made through it appear only after a
	 * notifyDataSetChanged call.
	 */
	public List<Map<String, String>> getItems() {
		return items;
	}

	public void setItems(List<Map<String, String>> items) {
		// The passed list becomes the adapter's own list; it is not copied.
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


	class RecordHolder{
		TextView role;
		TextView time;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_item_record, null);
			holder.role=(TextView) convertView.findViewById(R.id.lir_item_role);
			holder.time = (TextView) convertView.findViewById(R.id.lir_item_time);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		// A missing key gives null, which TextView.setText shows as empty text.
		Map<String, String> map=items.get(position);
		holder.role.setText(map.get("marryRole"));
		holder.time.setText(map.get("time"));
		
		return convertView;
	}

}
