/*
 * Shows a list of rows, each a list of string maps, by giving every row's ScrollGridView a new
 * ScheduleAdapter3 built from that row. setRows replaces the row list and refreshes.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ab.ads.R;
import com.welvolio.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeekRowAdapter extends BaseAdapter {

	private List<List<Map<String, String>>> rows = new ArrayList<List<Map<String, String>>>();
	
	private Context context;
	
	public WeekRowAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setRows(List<List<Map<String, String>>> list) {
		rows = list;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getView reads rows directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WeekRowViewHolder holder;
		View view;
		// Recycled rows reuse the grid found at inflation, but the grid's adapter is replaced on
		// every bind so it always shows the current position's row.
		if (convertView == null) {
			holder = new WeekRowViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_week_row, null);
			holder.rowGrid = (ScrollGridView)view.findViewById(R.id.week_row_grid);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (WeekRowViewHolder)view.getTag();
		}
		
		List<Map<String, String>> aRow = rows.get(position);
		
		ScheduleAdapter3 adapter = new ScheduleAdapter3(context, aRow);
		holder.rowGrid.setAdapter(adapter);
		
		return view;
	}
	
	class WeekRowViewHolder {
		ScrollGridView rowGrid;
	}

}
