/*
 * Shows the team members returned by the server for one schedule date and time slot, and lets the
 * user choose which of them get the schedule. A member counts as eligible only when their
 * permission flag is "1" and their no-orders flag is "0"; tapping an unselected ineligible member
 * only shows an explanation. Picking a member who already has a schedule in that slot asks for
 * confirmation first. Every selection change goes through dataChange, which refreshes the list,
 * the count and the select-all state. Confirm returns the chosen members as a JSON array string
 * along with the price-hide toggle.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddScheduleMemberActivity extends BaseActivity {

    private ListView listView;
    private MemberAdapter memberAdapter;
    /**
     * Filled only by loadData's response; each entry's select field holds the user's current
     * choice.
     */
    private List<MemberItem> listDatas = new ArrayList<MemberItem>();
    private String scheduleDate = "";
    /**
     * Time-slot code sent to the server and shown in the double-booking prompt; 2 is used when the
     * intent has no "time" extra.
     */
    private int time = 2;
    private String memberAccessTokens = "";
    private View lSelectAll, lPriceHide;
    private ImageView ivSelectAll, ivPriceHide;
    private TextView tvSelectAll, tvMemberCount, tvPriceHide;
    /**
     * "1" means the toggle is on; any other value, including null from a missing extra, is shown
     * as off.
     */
    private String teamSchedulePriceHide = "0";

    /**
     * Reads and changes listDatas directly, so selection changes made here need a dataChange call
     * to reach the screen.
     */
    class MemberAdapter extends BaseAdapter {

        class ViewHolder {
            public ImageView ivAvatar, ivSelect;
            public TextView tvName, tvHint;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers should rely on the position rather than the id.
            return 0;
        }

        /**
         * Counts rows whose select is exactly "1", whether or not the member is currently
         * eligible.
         */
        public int getSelectCount() {
            int count = 0;
            for (int i = 0; i < listDatas.size(); i++) {
                MemberItem item = listDatas.get(i);
                if (TextUtils.equals(item.getSelect(), MemberItem.SELECT_YES)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_add_schedule_member_item, null);
                holder.ivAvatar = (ImageView) view.findViewById(R.id.temp_user_avatar);
                holder.tvName = (TextView) view.findViewById(R.id.temp_user_name);
                holder.tvHint = (TextView) view.findViewById(R.id.temp_hint);
                holder.ivSelect = (ImageView) view.findViewById(R.id.temp_icon_select);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final MemberItem item = listDatas.get(position);
            ImageLoader2.loadThumbnail38(item.getAvatar(), holder.ivAvatar);

            holder.tvName.setText(RoleNames.getRoleNameByCode(item.getRole()) + " " + item.getName());
            holder.ivSelect.setImageResource(TextUtils.equals(item.getSelect(), MemberItem.SELECT_YES) ? R.drawable.icon_select_yes : R.drawable.icon_select_no);

            // Visibility and hint are reset on every bind because recycled rows may still hold the
            // previous member's hidden icon or hint.
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.tvHint.setText("");

            // Checks run in priority order: permission off first, then no-orders, and only then an
            // existing schedule; the first two also hide the select icon.
            if (TextUtils.equals(item.getPermissionFlag(), MemberItem.PERMISSION_FLAG_NO)) {
                holder.ivSelect.setVisibility(View.GONE);
                holder.tvHint.setText("成员权限已关闭");
            } else if (TextUtils.equals(item.getBujiedanFlag(), MemberItem.BUJIEDAN_FLAG_YES)) {
                holder.ivSelect.setVisibility(View.GONE);
                holder.tvHint.setText("当天已设置不接单");
            } else if (!TextUtils.equals(item.getScheduleFlag(), MemberItem.SCHEDUE_FLAG_NO)) {
                holder.tvHint.setText("当天已有档期");
            }

            return view;
        }

        /**
         * True when no eligible member is unselected, so an empty list or one with no eligible
         * members also counts as all selected.
         */
        public boolean judgeSelectAll() {
            boolean result = true;
            for (int i = 0; i < listDatas.size(); i++) {
                MemberItem item = listDatas.get(i);
                if (TextUtils.equals(item.getPermissionFlag(), MemberItem.PERMISSION_FLAG_YES)
                        && TextUtils.equals(item.getBujiedanFlag(), MemberItem.BUJIEDAN_FLAG_NO)) {
                    if (TextUtils.equals(item.getSelect(), MemberItem.SELECT_NO)) {
                        result = false;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Selects every eligible member at once without the double-booking prompt that a single
         * tap would show for schedule flag "1".
         */
        public void selectAll() {
            for (int i = 0; i < listDatas.size(); i++) {
                MemberItem item = listDatas.get(i);
                if (TextUtils.equals(item.getPermissionFlag(), MemberItem.PERMISSION_FLAG_YES)
                        && TextUtils.equals(item.getBujiedanFlag(), MemberItem.BUJIEDAN_FLAG_NO)) {
                    item.setSelect(MemberItem.SELECT_YES);
                }
            }
        }

        /**
         * Clears only eligible members, so an ineligible member selected by the server's data
         * stays selected.
         */
        public void selectNo() {
            for (int i = 0; i < listDatas.size(); i++) {
                MemberItem item = listDatas.get(i);
                if (TextUtils.equals(item.getPermissionFlag(), MemberItem.PERMISSION_FLAG_YES)
                        && TextUtils.equals(item.getBujiedanFlag(), MemberItem.BUJIEDAN_FLAG_NO)) {
                    item.setSelect(MemberItem.SELECT_NO);
                }
            }
        }
    }

    /**
     * All flags are compared as strings through TextUtils.equals, so the server's values must
     * match these literals exactly.
     */
    public class MemberItem {

        public static final String SCHEDUE_FLAG_NO = "0";
        public static final String SCHEDUE_FLAG_YES = "1";
        public static final String SCHEDUE_FLAG_YES_CONFIRM = "2";

        public static final String SELECT_NO = "0";
        public static final String SELECT_YES = "1";

        public static final String BUJIEDAN_FLAG_NO = "0";
        public static final String BUJIEDAN_FLAG_YES = "1";

        public static final String PERMISSION_FLAG_NO = "0";
        public static final String PERMISSION_FLAG_YES = "1";

        private String userAccessToken, avatar, role, name;

        private String scheduleFlag, bujiedanFlag, permissionFlag;

        /**
         * The "0" default is replaced by the server's "select" value when the item is built in
         * loadData.
         */
        private String select = SELECT_NO;// 是否选择

        public String getAvatar() {
            return avatar;
        }

        public String getBujiedanFlag() {
            return bujiedanFlag;
        }

        public String getName() {
            return name;
        }

        public String getPermissionFlag() {
            return permissionFlag;
        }

        public String getRole() {
            return role;
        }

        public String getScheduleFlag() {
            return scheduleFlag;
        }

        public String getSelect() {
            return select;
        }

        public String getUserAccessToken() {
            return userAccessToken;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBujiedanFlag(String bujiedanFlag) {
            this.bujiedanFlag = bujiedanFlag;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPermissionFlag(String permissionFlag) {
            this.permissionFlag = permissionFlag;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setScheduleFlag(String scheduleFlag) {
            this.scheduleFlag = scheduleFlag;
        }

        public void setSelect(String select) {
            this.select = select;
        }

        public void setUserAccessToken(String userAccessToken) {
            this.userAccessToken = userAccessToken;
        }
    }

    /**
     * Call this after any change to selections; it redraws the rows, updates the count text and
     * sets the select-all icon from judgeSelectAll.
     */
    private void dataChange() {// 数据改变后的提示
        memberAdapter.notifyDataSetChanged();
        setSelectCount();
        if (memberAdapter.judgeSelectAll()) {
            tvSelectAll.setTextColor(getResources().getColor(
                    R.color.setting_textcolor_press));
            ivSelectAll.setImageResource(R.drawable.icon_select_yes);
        } else {
            tvSelectAll.setTextColor(getResources().getColor(
                    R.color.black));
            ivSelectAll.setImageResource(R.drawable.icon_select_no);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        // The token list, date and time come from the starting intent unchanged.
        params.put("memberAccessTokens", memberAccessTokens);
        params.put("scheduleDate", scheduleDate);
        params.put("time", time);
        OkGo.<String>post(MyApplication.apiRootUrl + "getScheduleTeamMember.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jsonObject, String msg) throws Exception {
                        // Only code 1 is treated as success; any other code shows the server
                        // message and adds no rows.
                        if (code == 1) {
                            JSONArray users = jsonObject.getJSONArray("users");
                            // Rows are appended to listDatas without clearing it first, and any
                            // missing key makes getString throw inside the callback.
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject temp = users.getJSONObject(i);
                                MemberItem item = new MemberItem();
                                item.setUserAccessToken(temp.getString("userAccessToken"));
                                item.setAvatar(temp.getString("avatar"));
                                item.setRole(temp.getString("role"));
                                item.setName(temp.getString("name"));
                                item.setScheduleFlag(temp.getString("scheduleFlag"));
                                item.setBujiedanFlag(temp.getString("bujiedanFlag"));
                                item.setPermissionFlag(temp.getString("permissionFlag"));
                                item.setSelect(temp.getString("select"));
                                listDatas.add(item);
                            }
                            dataChange();
                        } else {
                            showAlertDialog(message);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add_member);

        setTitleMessage("团队档期分配");
        setBackButton();

        // These extras are read before loadData runs, because the request sends them as
        // parameters.
        scheduleDate = getIntent().getStringExtra("scheduleDate");
        time = getIntent().getIntExtra("time", 2);
        memberAccessTokens = getIntent().getStringExtra("memberAccessTokens");
        teamSchedulePriceHide = getIntent().getStringExtra("teamSchedulePriceHide");

        memberAdapter = new MemberAdapter();
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final MemberItem item = listDatas.get(position);
                // Eligibility is checked only when selecting, so an ineligible member who is
                // already selected can still be deselected.
                if (TextUtils.equals(item.getSelect(), MemberItem.SELECT_NO)) {
                    if (TextUtils.equals(item.getPermissionFlag(), MemberItem.PERMISSION_FLAG_NO)) {
                        showAlertDialog("该成员已关闭接受管理员档期分配功能，如需使用，请该团队成员在团队设置打开功能即可！");
                        return;
                    } else if (TextUtils.equals(item.getBujiedanFlag(), MemberItem.BUJIEDAN_FLAG_YES)) {
                        showAlertDialog("该团队成员当天已设置不接单，不能进行档期分配！");
                        return;
                    }
                }

                // 成员的日程状态未确认，则需提醒 是否继续指派该成员
                if (TextUtils.equals(item.getSelect(), MemberItem.SELECT_YES)) {
                    item.setSelect(MemberItem.SELECT_NO);
                } else {
                    // Only flag "1" prompts; confirming raises it to "2", so selecting the same
                    // member again later skips the dialog.
                    if (TextUtils.equals(item.getScheduleFlag(), MemberItem.SCHEDUE_FLAG_YES)) {
                        new AlertDialog(AddScheduleMemberActivity.this).builder()
                                .setTitle("重单风险提醒")
                                .setMsg("该成员" + scheduleDate + " " + Schedule.getTimeStr(time) + "时间段已有档期，\n是否继续分配？")
                                .setPositiveButton("依旧继续", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        item.setScheduleFlag(MemberItem.SCHEDUE_FLAG_YES_CONFIRM);// 确认了之后就升级为已确认
                                        item.setSelect(MemberItem.SELECT_YES);
                                        dataChange();
                                    }
                                })
                                .setNegativeButton("取消", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        // Returns early so that nothing changes unless the dialog is confirmed;
                        // the positive button then makes its own dataChange call.
                        return;
                    }
                    item.setSelect(MemberItem.SELECT_YES);
                }
                dataChange();
            }
        });

        lSelectAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Acts as a toggle: if all eligible members are selected they are cleared,
                // otherwise all eligible ones are selected.
                if (memberAdapter.judgeSelectAll()) {
                    memberAdapter.selectNo();
                } else {
                    memberAdapter.selectAll();
                }
                dataChange();
            }
        });

        setTitleButton("确认", new OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONArray users = new JSONArray();
                for (int i = 0; i < listDatas.size(); i++) {
                    MemberItem item = listDatas.get(i);
                    // Includes every item whose select is not exactly "0", so a null select value
                    // would also count as chosen.
                    if (!TextUtils.equals(MemberItem.SELECT_NO, item.getSelect())) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userAccessToken", item.getUserAccessToken());
                            json.put("avatar", item.getAvatar());
                            json.put("role", item.getRole());
                            json.put("name", item.getName());
                            users.put(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Intent intent = new Intent();
                // Only the token, avatar, role and name go back to the caller; the schedule and
                // permission flags are dropped.
                intent.putExtra("users", users.toString());
                intent.putExtra("teamSchedulePriceHide", teamSchedulePriceHide);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setTeamSchedulePriceHideView();
        lPriceHide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between "1" and "0"; a null starting value is treated as off and becomes
                // "1" on the first tap.
                teamSchedulePriceHide = TextUtils.equals(teamSchedulePriceHide, "1") ? "0" : "1";
                setTeamSchedulePriceHideView();
            }
        });
        // Runs after the adapter and listeners are set up, since the response callback calls
        // dataChange, which needs memberAdapter.
        loadData();
    }

    private void setSelectCount() {
        // Shows the number of selected members, using the adapter's count of rows whose select is
        // "1".
        tvMemberCount.setText("已选" + memberAdapter.getSelectCount() + "个成员");
    }

    private void setTeamSchedulePriceHideView() {
        // Only the exact string "1" shows the checked style, which matches the toggle logic in the
        // click handler.
        if (TextUtils.equals(teamSchedulePriceHide, "1")) {
            tvPriceHide.setTextColor(getResources().getColor(R.color.setting_textcolor_press));
            ivPriceHide.setImageResource(R.drawable.icon_select_yes);
        } else {
            tvPriceHide.setTextColor(getResources().getColor(R.color.black));
            ivPriceHide.setImageResource(R.drawable.icon_select_no);
        }
    }
}
