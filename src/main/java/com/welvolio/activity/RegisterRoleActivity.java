/*
 * Shows a role picker made of three grids and returns the chosen role code to the activity that
 * started it. onCreate builds three lists of string maps, each entry holding an icon resource id,
 * a display name looked up from the role code, and the code itself. Each list feeds a
 * MapListAdapter whose binder puts the icon and name into the item view. Each grid's click
 * listener reads the tapped entry's code from the same list its adapter was built on, returns it
 * as the int extra "role" with RESULT_OK, and finishes. Across the three lists, codes 0 through 28
 * each appear exactly once.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.MapListAdapter.ItemBinder;
import com.welvolio.adapter.MapListAdapter.ViewHolder;
import com.welvolio.util.RoleNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterRoleActivity extends BaseActivity {

	
	/**
	 * There is one backing list per grid. An entry's position in its list is the grid position a
	 * tap reports, so a list and its adapter must stay in step.
	 */
	private List<Map<String, String>> roleList1 = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> roleList2 = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> roleList3 = new ArrayList<Map<String,String>>();
	
	/**
	 * Each grid is paired with the list and adapter of the same number, and the click listener set
	 * on a grid indexes into that list only.
	 */
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	
	/**
	 * The adapters are created in onCreate after their lists are filled. All three use the same
	 * item layout and the same binding logic.
	 */
	private MapListAdapter adapter1;
	private MapListAdapter adapter2;
	private MapListAdapter adapter3;
	
	
	/** 
	 * 创建时初始化操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerrole);
		setTitleMessage("选择角色");
		setBackButton();
		//初始化相关的数据
		Map<String, String> role1 = new HashMap<String, String>();
		// The icon is kept as the decimal string of a drawable resource id because the maps only
		// hold strings, and the binder parses it back with Integer.parseInt. The name is resolved
		// from the same code that is stored under role, so the label and the returned value cannot
		// drift apart.
		role1.put("icon", String.valueOf(2131165859));
		role1.put("name", RoleNames.getRoleNameByCode(String.valueOf(1)));
		role1.put("role", String.valueOf(1));
		// Insertion order is display order. This grid shows codes 1, 2, 4, 5, 3, 6, so a tap at
		// position 4 returns 3, not 5.
		roleList1.add(role1);
		Map<String, String> role11 = new HashMap<String, String>();
		role11.put("icon", String.valueOf(2131165851));
		role11.put("name", RoleNames.getRoleNameByCode(String.valueOf(2)));
		role11.put("role", String.valueOf(2));
		roleList1.add(role11);
		Map<String, String> role12 = new HashMap<String, String>();
		role12.put("icon", String.valueOf(2131165861));
		role12.put("name", RoleNames.getRoleNameByCode(String.valueOf(4)));
		role12.put("role", String.valueOf(4));
		roleList1.add(role12);
		Map<String, String> role13 = new HashMap<String, String>();
		role13.put("icon", String.valueOf(2131165862));
		role13.put("name", RoleNames.getRoleNameByCode(String.valueOf(5)));
		role13.put("role", String.valueOf(5));
		roleList1.add(role13);
		Map<String, String> role1311 = new HashMap<String, String>();
		role1311.put("icon", String.valueOf(2131165854));
		role1311.put("name", RoleNames.getRoleNameByCode(String.valueOf(3)));
		role1311.put("role", String.valueOf(3));
		roleList1.add(role1311);
		Map<String, String> role1312 = new HashMap<String, String>();
		role1312.put("icon", String.valueOf(2131165847));
		role1312.put("name", RoleNames.getRoleNameByCode(String.valueOf(6)));
		role1312.put("role", String.valueOf(6));
		roleList1.add(role1312);
		
		// The binder fills the first image view and first text view of the item's holder. The
		// holder must expose at least one of each, or get(0) throws.
		adapter1 = new MapListAdapter(getApplicationContext(), roleList1, new ItemBinder() {

			@Override
			public void handle(ViewHolder holder, Map<String, String> item,
					int position) {
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric icon
				// value, so every entry added to these lists must set icon.
				holder.imageViews.get(0).setImageResource(Integer.parseInt(item.get("icon")));
		    	holder.textViews.get(0).setText(item.get("name"));
			}
			
		}, Integer.valueOf(R.layout.activity_registerrole_item));
		// The adapter is attached only after roleList1 holds all six entries, so the grid's first
		// layout sees the full list.
		gridView1.setAdapter(adapter1);
		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
					long arg3) {
				Intent intent = new Intent();
				// The grid position indexes roleList1 directly. Position 0 gives the map with role
				// "1", which is parsed to the int 1 and sent under the key role.
				intent.putExtra("role", Integer.parseInt(roleList1.get(positon).get("role")));
				// The result is set before finish so that the calling activity receives RESULT_OK
				// together with the code.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		});
		
		// The second grid holds 17 entries: code 0, then 22, then 7 to 12, 19 to 21 and 23 to 28.
		// Grid position therefore does not follow code order, and position 1 returns 22.
		Map<String, String> role2 =new HashMap<String, String>();
		role2.put("icon", String.valueOf(2131165724));
		role2.put("name", RoleNames.getRoleNameByCode(String.valueOf(0)));
		role2.put("role", String.valueOf(0));
		roleList2.add(role2);
		Map<String, String> role21 = new HashMap<String, String>();
		role21.put("icon", String.valueOf(2131165855));
		role21.put("name", RoleNames.getRoleNameByCode(String.valueOf(22)));
		role21.put("role", String.valueOf(22));
		roleList2.add(role21);
		Map<String, String> role22 = new HashMap<String, String>();
		role22.put("icon", String.valueOf(2131165852));
		role22.put("name", RoleNames.getRoleNameByCode(String.valueOf(7)));
		role22.put("role", String.valueOf(7));
		roleList2.add(role22);
		Map<String, String> role23 = new HashMap<String, String>();
		role23.put("icon", String.valueOf(2131165846));
		role23.put("name", RoleNames.getRoleNameByCode(String.valueOf(8)));
		role23.put("role", String.valueOf(8));
		roleList2.add(role23);
		Map<String, String> role231 = new HashMap<String, String>();
		role231.put("icon", String.valueOf(2131165843));
		role231.put("name", RoleNames.getRoleNameByCode(String.valueOf(9)));
		role231.put("role", String.valueOf(9));
		roleList2.add(role231);
		Map<String, String> role232 = new HashMap<String, String>();
		role232.put("icon", String.valueOf(2131165844));
		role232.put("name", RoleNames.getRoleNameByCode(String.valueOf(10)));
		role232.put("role", String.valueOf(10));
		roleList2.add(role232);
		Map<String, String> role233 = new HashMap<String, String>();
		role233.put("icon", String.valueOf(2131165860));
		role233.put("name", RoleNames.getRoleNameByCode(String.valueOf(11)));
		role233.put("role", String.valueOf(11));
		roleList2.add(role233);
		Map<String, String> role234 = new HashMap<String, String>();
		role234.put("icon", String.valueOf(2131165853));
		role234.put("name", RoleNames.getRoleNameByCode(String.valueOf(12)));
		role234.put("role", String.valueOf(12));
		roleList2.add(role234);
		Map<String, String> role235 = new HashMap<String, String>();
		role235.put("icon", String.valueOf(2131165867));
		role235.put("name", RoleNames.getRoleNameByCode(String.valueOf(19)));
		role235.put("role", String.valueOf(19));
		roleList2.add(role235);
		Map<String, String> role236 = new HashMap<String, String>();
		role236.put("icon", String.valueOf(2131165864));
		role236.put("name", RoleNames.getRoleNameByCode(String.valueOf(20)));
		role236.put("role", String.valueOf(20));
		roleList2.add(role236);
		Map<String, String> role237 = new HashMap<String, String>();
		role237.put("icon", String.valueOf(2131165845));
		role237.put("name", RoleNames.getRoleNameByCode(String.valueOf(21)));
		role237.put("role", String.valueOf(21));
		roleList2.add(role237);
		Map<String, String> role238 = new HashMap<String, String>();
		role238.put("icon", String.valueOf(2131165842));
		role238.put("name", RoleNames.getRoleNameByCode(String.valueOf(23)));
		role238.put("role", String.valueOf(23));
		roleList2.add(role238);
		Map<String, String> role239 = new HashMap<String, String>();
		role239.put("icon", String.valueOf(2131165856));
		role239.put("name", RoleNames.getRoleNameByCode(String.valueOf(24)));
		role239.put("role", String.valueOf(24));
		roleList2.add(role239);
		Map<String, String> role240 = new HashMap<String, String>();
		role240.put("icon", String.valueOf(2131165866));
		role240.put("name", RoleNames.getRoleNameByCode(String.valueOf(25)));
		role240.put("role", String.valueOf(25));
		roleList2.add(role240);
		Map<String, String> role241 = new HashMap<String, String>();
		role241.put("icon", String.valueOf(2131165857));
		role241.put("name", RoleNames.getRoleNameByCode(String.valueOf(26)));
		role241.put("role", String.valueOf(26));
		roleList2.add(role241);
		Map<String, String> role242 = new HashMap<String, String>();
		role242.put("icon", String.valueOf(2131165850));
		role242.put("name", RoleNames.getRoleNameByCode(String.valueOf(27)));
		role242.put("role", String.valueOf(27));
		roleList2.add(role242);
		Map<String, String> role243 = new HashMap<String, String>();
		role243.put("icon", String.valueOf(2131165849));
		role243.put("name", RoleNames.getRoleNameByCode(String.valueOf(28)));
		role243.put("role", String.valueOf(28));
		roleList2.add(role243);
		
		// The binding is the same as for the first grid; only the backing list differs.
		adapter2 = new MapListAdapter(getApplicationContext(), roleList2, new ItemBinder() {

			@Override
			public void handle(ViewHolder holder, Map<String, String> item,
					int position) {
				holder.imageViews.get(0).setImageResource(Integer.parseInt(item.get("icon")));
		    	holder.textViews.get(0).setText(item.get("name"));
			}
			
		}, Integer.valueOf(R.layout.activity_registerrole_item));
		gridView2.setAdapter(adapter2);
		gridView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
					long arg3) {
				Intent intent = new Intent();
				// This listener looks up roleList2, not roleList1. For example, position 2 returns
				// code 7.
				intent.putExtra("role", Integer.parseInt(roleList2.get(positon).get("role")));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		});
		
		// The third grid lists codes 13 to 18 in ascending order, so a tap at position p returns
		// 13 + p.
		Map<String, String> role3 =new HashMap<String, String>();
		role3.put("icon", String.valueOf(2131165848));
		role3.put("name", RoleNames.getRoleNameByCode(String.valueOf(13)));
		role3.put("role", String.valueOf(13));
		roleList3.add(role3);
		Map<String, String> role31 =new HashMap<String, String>();
		role31.put("icon", String.valueOf(2131165868));
		role31.put("name", RoleNames.getRoleNameByCode(String.valueOf(14)));
		role31.put("role", String.valueOf(14));
		roleList3.add(role31);
		Map<String, String> role32 =new HashMap<String, String>();
		role32.put("icon", String.valueOf(2131165863));
		role32.put("name", RoleNames.getRoleNameByCode(String.valueOf(15)));
		role32.put("role", String.valueOf(15));
		roleList3.add(role32);
		Map<String, String> role33 =new HashMap<String, String>();
		role33.put("icon", String.valueOf(2131165869));
		role33.put("name", RoleNames.getRoleNameByCode(String.valueOf(16)));
		role33.put("role", String.valueOf(16));
		roleList3.add(role33);
		Map<String, String> role34 =new HashMap<String, String>();
		role34.put("icon", String.valueOf(2131165858));
		role34.put("name", RoleNames.getRoleNameByCode(String.valueOf(17)));
		role34.put("role", String.valueOf(17));
		roleList3.add(role34);
		Map<String, String> role35 =new HashMap<String, String>();
		role35.put("icon", String.valueOf(2131165865));
		role35.put("name", RoleNames.getRoleNameByCode(String.valueOf(18)));
		role35.put("role", String.valueOf(18));
		roleList3.add(role35);
		
		adapter3 = new MapListAdapter(getApplicationContext(), roleList3, new ItemBinder() {

			@Override
			public void handle(ViewHolder holder, Map<String, String> item,
					int position) {
				holder.imageViews.get(0).setImageResource(Integer.parseInt(item.get("icon")));
		    	holder.textViews.get(0).setText(item.get("name"));
			}
			
		}, Integer.valueOf(R.layout.activity_registerrole_item));
		
		gridView3.setAdapter(adapter3);
		
		gridView3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
					long arg3) {
				Intent intent = new Intent();
				// Position 5, the last cell, returns 18. Every tap on any grid ends the activity,
				// so each visit returns at most one code.
				intent.putExtra("role", Integer.parseInt(roleList3.get(positon).get("role")));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
		});
	}
	
	
}
