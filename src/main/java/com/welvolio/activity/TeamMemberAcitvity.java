/*
 * Fetches the current team's members from the server and shows them grouped by echelon, each outer
 * row holding an echelon name above a grid of member avatars and names. loadMemberList posts the
 * stored team id, rebuilds memberList with one map per echelon whose "userList" holds that
 * echelon's members as maps, and then notifies teamCenterAdapter. onCreate must therefore create
 * and attach the adapter before it starts the load. Tapping a member opens
 * TeamMemberScheduleActivity with that member's access token and name.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMemberAcitvity extends BaseActivity {

	private ListView listView;
	/**
	 * The response callback fills this list and the adapter reads it; each entry has "echelonName"
	 * as a String and "userList" as a list of member maps.
	 */
	private List<Map<String,Object>> memberList = new ArrayList<Map<String,Object>>();

	private void loadMemberList() {
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamMemberList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onError(String s) {
				super.onError(s);
				ToastUtil.showToast(s);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
				// Only a code of 1 replaces the rows; any other code leaves the previous list on
				// screen and shows nothing.
				if (code == 1) {
					JSONArray menberArry = data.getJSONArray("members");
					// Cleared before refilling, so a repeated load replaces the rows instead of
					// appending duplicates.
					memberList.clear();
					for (int i = 0; i < menberArry.length(); i++) {
						JSONObject jObj = menberArry.getJSONObject(i);
						Map<String,Object> fMap=new HashMap<String, Object>();
						fMap.put("echelonName", jObj.getString("echelonName"));
						JSONArray userArr = jObj.getJSONArray("userList");
						List<Map<String,Object>> userArrMap=new ArrayList<Map<String,Object>>();
						for(int j=0;j<userArr.length();j++){
							userArrMap.add(JsonUtils.jsonToMap(userArr.getJSONObject(j)));
						}
						fMap.put("userList", userArrMap);
						memberList.add(fMap);
					}
					// Relies on teamCenterAdapter having been assigned in onCreate before the
					// request was sent.
					teamCenterAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	TeamCenterAdapter teamCenterAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teammember);
		
		setTitleMessage("团队成员");
		setBackButton();

		// The adapter is built before loadMemberList because the success callback calls
		// notifyDataSetChanged on it.
		teamCenterAdapter=new TeamCenterAdapter();
		listView.setAdapter(teamCenterAdapter);
		loadMemberList();
	}

	class TeamCenterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup p) {
			// A row is inflated only when convertView is null; a recycled row gets its views back
			// from the ViewHoler stored in its tag.
			ViewHoler holer = null;
			View v = convertView;
			if (convertView == null) {
				holer = new ViewHoler();
				LayoutInflater localInflater = LayoutInflater
						.from(getApplicationContext());
				v = localInflater.inflate(R.layout.fragment_teamcenter_item,
						null);
				holer.lEchelon=v.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) v.findViewById(R.id.tv_echelon);
				holer.gridView = (GridView) v.findViewById(R.id.gridView);
				v.setTag(holer);
			} else {
				holer = (TeamCenterAdapter.ViewHoler) v.getTag();
			}
			String echelonName = memberList.get(position).get("echelonName").toString();
			// An empty echelon name hides both the label and the l_echelon view, so that group
			// shows only its member grid.
			if (TextUtils.isEmpty(echelonName)) {
				holer.tvEchelon.setVisibility(View.GONE);
				holer.lEchelon.setVisibility(View.GONE);
			} else {
				holer.tvEchelon.setText(echelonName);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			// A new MapListAdapter is built on every call, recycled rows included, so the grid
			// always shows the members of this position rather than those of the row's previous
			// use.
			final List<Map<String, String>> userList = (List<Map<String, String>>)memberList.get(position).get("userList");
			MapListAdapter memberAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(final MapListAdapter.ViewHolder holder, final Map<String, String> item,int itemPos) {
					holder.nameViews.get(0).setText(item.get("name"));
					holder.nameViews.get(0).setTextColor(getResources().getColor(R.color.black));
					ImageLoader2.loadThumbnail80(item.get("avatar"), holder.avatarViews.get(0));
					holder.clickViews.get(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							// The map passes extras through startIntent;
							// TeamMemberScheduleActivity reads "accessToken" and "name" from its
							// intent.
							Map<String,String> intent=new HashMap<String, String>();
							intent.put("accessToken", item.get("accessToken"));
							intent.put("name", item.get("name"));
							startIntent(TeamMemberScheduleActivity.class,intent);
						}
					});
				}
			}, R.layout.member_item);
			holer.gridView.setAdapter(memberAdapter);
			return v;
		}

		/**
		 * Caches the three row views found once at inflation, so recycled rows skip the
		 * findViewById lookups.
		 */
		class ViewHoler {
			View lEchelon;
			TextView tvEchelon;
			GridView gridView;
		}

	}
}
