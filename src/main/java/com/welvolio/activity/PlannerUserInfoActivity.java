/*
 * Shows a planner's profile page. It loads the planner's info from plannerUserInfo.do, using the
 * access token passed in the launching intent, then fills in the role and name, avatar, team,
 * phone, prices, dynamic images, two weekly schedule grids and the latest work. It wires each
 * section either to a detail screen or to a request endpoint. loadData runs once from onCreate and
 * again from onResume whenever the static isRefresh flag is set. The fields role, name, avatar,
 * rongUserId and attention take their server values only when a successful info response arrives,
 * and the chat button, follow button and request dialogs read them from then on. The follow button
 * switches between attentionUser.do and cancelAttention.do and hands the new state back to the
 * opening screen through setResult.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ScheduleAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlannerUserInfoActivity extends BaseActivity {
    /**
     * Access token of the planner being viewed, read from the launching intent. It is sent as
     * memberAccessToken for the info load, userAccessToken for the ask requests and
     * attentionAccessToken for follow and unfollow.
     */
    private String accessToken;
    /**
     * Starts as the intent's name extra and is replaced by the server's name once the info
     * response arrives, so the chat title uses whichever value is current at tap time.
     */
    private String name;

    /**
     * Follow state as reported by the server and as changed by the follow handlers. The value 1
     * shows the followed label and makes the next tap unfollow; any other value shows the follow
     * label and makes the next tap follow.
     */
    int attention = 0;
    private View lChat;

    private Button btnChat;
    /**
     * Chat identity of the planner. It is set only inside the successful info response, so the
     * chat button passes whatever value it holds at that moment.
     */
    String rongUserId;
    private Button btnAttention;
    /**
     * Static, so it is shared by all instances and can be set from outside this class to make the
     * next onResume reload. Nothing in this class sets it back to false, so once true every later
     * resume reloads.
     */
    public static boolean isRefresh = false;
    /**
     * Role code string from the info response. The value "1" selects the visitor variants of the
     * home and team screens and hides the price and schedule-more rows further down.
     */
    private String role;
    private String avatar;
    private ScheduleAdapter scheduleAdapter;
    private JSONArray scheduleArray;
    private LinearListView scheduleListView;
    private TextView tvEmptySchedule;

    /**
     * The intent extras are read before loadData so that the first request already carries the
     * token. Tapping the root view with id activity closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_user_info);

        accessToken = getIntent().getStringExtra("accessToken");
        name = getIntent().getStringExtra("name");

        findViewById(R.id.activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The chat title joins the role's display name with the planner name. role and avatar are
        // set only by the info response, so they are unset if the button is tapped before the
        // first load succeeds.
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatLauncher.startChat(PlannerUserInfoActivity.this, rongUserId, avatar, RoleNames.getRoleNameByCode(role) + "" + name);
                StatisticsUtil.onEvent("");
            }
        });
        // First load. onResume may start more loads later, depending on isRefresh.
        loadData();
    }


    /**
     * Opens the planner's home screen, built from fields of the info object. Callers pass type 1
     * from the image row, 2 from the schedule row and 3 from the work row. Role "1" opens
     * HomeInfoPlannerVisitorActivity and any other role opens UserHomeActivity. If a key is
     * missing, getString throws JSONException, the stack trace is printed and no screen opens.
     */
    private void userHome(final JSONObject infoObject, int type) {
        Map<String, Object> params = new HashMap<String, Object>();

        try {
            params.put("accessToken", accessToken);
            params.put("name", infoObject.getString("name"));
            params.put("type", type);
            params.put("role", infoObject.getString("role"));
            // teamId goes through String.valueOf on get(), so either a numeric or a string id is
            // passed on as text. teamName is passed as the raw object.
            params.put("teamId", String.valueOf(infoObject.get("teamId")));
            params.put("teamName", infoObject.get("teamName"));
            Class clazz = TextUtils.equals(infoObject.getString("role"), String.valueOf(1)) ? HomeInfoPlannerVisitorActivity.class : UserHomeActivity.class;
            startIntent(clazz, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads only when isRefresh is true. onResume also runs right after onCreate, so a first
     * display with the flag already set loads twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            loadData();
        }
    }

    /**
     * Posts the token to plannerUserInfo.do, with the request tagged by this activity so it can be
     * cancelled by tag. The layout is filled in only when state is 1; any other state leaves the
     * page as it was.
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams httpParams = new HttpParams();
        httpParams.put("memberAccessToken", accessToken);
        OkGo.<String>post(MyApplication.apiUrl + "plannerUserInfo.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(this, "") {
                    @Override
                    public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                        if (state == 1) {
                            final JSONObject infoObject = body.getJSONObject("info");
                            // The chat area is made visible only after a successful load, once
                            // rongUserId below has a value to chat with.
                            lChat.setVisibility(View.VISIBLE);

                            rongUserId = infoObject.getString("rongUserId");

                            name = infoObject.getString("name");
                            attention = infoObject.getInt("attention");
                            // The follow listener is attached only after attention has been read
                            // from the server, so the toggle in onClick starts from the server's
                            // state. onClick then dispatches on the view id.
                            btnAttention.setOnClickListener(PlannerUserInfoActivity.this);
                            btnAttention.setText(attention == 1 ? "已关注" : "+关注");

                            // Declared final so the ask-request callbacks below can read its
                            // current text for their success dialogs.
                            final TextView plannerRole = (TextView) findViewById(R.id.planner_role);
                            role = infoObject.getString("role");
                            avatar = infoObject.getString("avatar");
                            plannerRole.setText(RoleNames.getRoleNameByCode(role) + " " + name);

                            VipImageView userAvatar = (VipImageView) findViewById(R.id.planner_avatar);
                            userAvatar.setImage(avatar, 80);
                            lookBigAvatar(userAvatar.getImageView(), avatar);

                            // The team row is filled in and made clickable only when teamName is
                            // non-empty. getString throws if the key is absent rather than
                            // returning an empty string.
                            if (!TextUtils.isEmpty(infoObject.getString("teamName"))) {
                                TextView teamName = (TextView) findViewById(R.id.team_name);
                                teamName.setText(infoObject.getString("teamName"));
                                teamName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtil.onEvent("");
                                        try {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("teamId", String.valueOf(infoObject.get("teamId")));
                                            params.put("name", infoObject.get("teamName"));
                                            // Reads the role field, which was set from this same
                                            // response a few lines above, to choose between the
                                            // visitor and the regular team screen.
                                            Class clazz = TextUtils.equals(role, String.valueOf(1)) ? TeamHomePlannerVisitorActivity.class : TeamHomeActivity.class;
                                            startIntent(clazz, params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            TextView phone = (TextView) findViewById(R.id.phone);
                            String plannerPhone = infoObject.getString("phone");
                            phone.setText("" + plannerPhone);

                            // The call button is bound with the planner's access token, not with
                            // the plannerPhone value shown just above.
                            callPhoneBindViewByAccessToken(PlannerUserInfoActivity.this, findViewById(R.id.call_phone), accessToken);


                            // The price section has three cases. With no prices and an empty
                            // description, a placeholder and an ask-price button are shown. With
                            // only a description, the description is shown. With at least one
                            // price, the first entry's price and area are shown. For example, a
                            // prices array of length 3 shows element 0 and reveals more_price,
                            // while a length of 1 keeps more_price in its layout state.
                            JSONArray priceArray = infoObject.getJSONArray("prices");
                            String priceDesc = infoObject.getString("priceDesc");
                            View lPrice = findViewById(R.id.price);
                            TextView price = (TextView) findViewById(R.id.price_text);
                            TextView tvMorePrice = (TextView) findViewById(R.id.more_price);

                            if (priceArray.length() == 0 && TextUtils.isEmpty(priceDesc)) {
                                price.setText("价格：价格未公开");
                                tvMorePrice.setVisibility(View.VISIBLE);
                                tvMorePrice.setText("");
                                tvMorePrice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtil.onEvent("");

                                        HttpParams params = new HttpParams();
                                        params.put("userAccessToken", accessToken);
                                        // Asks the planner for a price. State 1 disables and greys
                                        // the button so it cannot be pressed again on this page.
                                        // State 2 shows the server message in a dialog, and any
                                        // other state shows it as a toast.
                                        OkGo.<String>post(MyApplication.apiUrl + "askPrice.do")
                                                .tag(PlannerUserInfoActivity.this)
                                                .params(params)
                                                .execute(new ProgressJsonCallback(PlannerUserInfoActivity.this, "") {
                                                    @Override
                                                    public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                                                        if (state == 1) {
                                                            tvMorePrice.setEnabled(false);
                                                            tvMorePrice.setTextColor(getResources().getColor(R.color.gray));
                                                            tvMorePrice.setBackgroundResource(R.drawable.login_btn_ok_pressed);

                                                            // The dialog text reuses the role-and-name label set
                                                            // above, so it names the same person as the header.
                                                            showAlertDialog("请求价格成功，" + plannerRole.getText().toString() + "已收到您的价格请求！");
                                                        } else if (state == 2) {
                                                            showAlertDialog(message);
                                                        } else {
                                                            ToastUtil.show(message);
                                                        }
                                                    }
                                                });
                                    }
                                });
                            } else {
                                if (priceArray.length() == 0) {
                                    price.setText("" + priceDesc);
                                } else {
                                    JSONObject priceObject = priceArray.getJSONObject(0);
                                    price.setText("" + priceObject.getString("price") + "" + priceObject.getString("area") + "");

                                    if (priceArray.length() > 1) {
                                        tvMorePrice.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Set only in the two cases that show a description or a price. It
                                // opens HomePriceActivity with the description and the whole price
                                // array serialized as a JSON string. In the placeholder case the
                                // row gets no listener.
                                findViewById(R.id.price).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("priceDesc", priceDesc);
                                        params.put("prices", priceArray.toString());

                                        startIntent(HomePriceActivity.class, params);
                                    }
                                });

                            }

                            // All three image keys must be present, or getString throws. The image
                            // section is hidden only when all three are empty. Otherwise each
                            // non-empty URL is loaded on its own, so a response with only
                            // dynamicImage2 fills just the middle slot.
                            String dynamicImage1 = infoObject.getString("dynamicImage1");
                            String dynamicImage2 = infoObject.getString("dynamicImage2");
                            String dynamicImage3 = infoObject.getString("dynamicImage3");

                            if (TextUtils.isEmpty(dynamicImage1) && TextUtils.isEmpty(dynamicImage2)
                                    && TextUtils.isEmpty(dynamicImage3)) {
                                findViewById(R.id.home_lImgMore).setVisibility(View.GONE);
                                findViewById(R.id.home_lEmptyImg).setVisibility(View.GONE);
                            } else {
                                if (!TextUtils.isEmpty(dynamicImage1)) {
                                    ImageLoader2.loadImage(dynamicImage1, (ImageView) findViewById(R.id.home_dynamic1));
                                }
                                if (!TextUtils.isEmpty(dynamicImage2)) {
                                    ImageLoader2.loadImage(dynamicImage2, (ImageView) findViewById(R.id.home_dynamic2));
                                }
                                if (!TextUtils.isEmpty(dynamicImage3)) {
                                    ImageLoader2.loadImage(dynamicImage3, (ImageView) findViewById(R.id.home_dynamic3));
                                }

                                // The more-images row gets a listener only when at least one image
                                // exists, and it opens the home screen with type 1.
                                findViewById(R.id.home_lImgMore).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtil.onEvent("");

                                        userHome(infoObject, 1);
                                    }
                                });
                            }

                            // In each schedule array, element 0 is a header carrying year and
                            // month, and every later element is a day cell with day, time and
                            // type. So an array of length 8 yields one header map and seven day
                            // maps, and the list size counts the header too.
                            JSONArray currentArray = infoObject.getJSONArray("currentSchedules");

                            List<Map<String, String>> currentList = new ArrayList<Map<String, String>>();
                            Map<String, String> currentMap;
                            JSONObject jObj;
                            for (int i = 0; i < currentArray.length(); i++) {
                                jObj = currentArray.getJSONObject(i);
                                currentMap = new HashMap<String, String>();
                                if (i == 0) {
                                    currentMap.put("year", jObj.getString("year"));
                                    currentMap.put("month", jObj.getString("month"));
                                    currentMap.put("type", "");
                                } else {
                                    currentMap.put("day", jObj.getString("day"));
                                    currentMap.put("time", jObj.getString("time"));
                                    currentMap.put("type", jObj.getString("type"));
                                }
                                currentList.add(currentMap);
                            }
                            // Built the same way as the current week, reusing jObj as scratch
                            // space. Its index 0 is again the header.
                            JSONArray nextArray = infoObject.getJSONArray("nextSchedules");
                            List<Map<String, String>> nextList = new ArrayList<Map<String, String>>();
                            Map<String, String> nextMap;
                            for (int i = 0; i < nextArray.length(); i++) {
                                jObj = nextArray.getJSONObject(i);
                                nextMap = new HashMap<String, String>();
                                if (i == 0) {
                                    nextMap.put("year", jObj.getString("year"));
                                    nextMap.put("month", jObj.getString("month"));
                                    nextMap.put("type", "");
                                } else {
                                    nextMap.put("day", jObj.getString("day"));
                                    nextMap.put("time", jObj.getString("time"));
                                    nextMap.put("type", jObj.getString("type"));
                                }
                                nextList.add(nextMap);
                            }

                            // One binder serves both week grids. Position 0 renders the header: it
                            // shows cell 2, hides cell 1, writes the month, and shows the year
                            // text only when the year is non-empty. Every other position renders a
                            // day: it shows the day, converts time into the label from
                            // Schedule.getTimeStr, and picks a background from the time code.
                            MapListAdapter.ItemBinder itemBinder = new MapListAdapter.ItemBinder() {
                                @Override
                                public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> bean, int position) {
                                    if (position == 0) {
                                        viewHolder.cells.get(2).setVisibility(View.VISIBLE);
                                        viewHolder.cells.get(1).setVisibility(View.GONE);
                                        viewHolder.texts.get(2).setText(bean.get("month") + ""); //月份
                                        if (!TextUtils.isEmpty(bean.get("year"))) {
                                            viewHolder.texts.get(3).setVisibility(View.VISIBLE);
                                            viewHolder.texts.get(3).setText(bean.get("year") + "");  // XXXX年
                                        }
                                    } else {
                                        viewHolder.texts.get(0).setText(bean.get("day") + "");

                                        // time is parsed as an int, so a missing or non-numeric
                                        // value throws NumberFormatException while the cell is
                                        // being bound.
                                        int time = Integer.parseInt(bean.get("time"));
                                        viewHolder.texts.get(1).setText(Schedule.getTimeStr(time));
                                        // Codes 1 to 4 and 0 each choose their own background.
                                        // Codes 0 and 4 also turn both texts white, and any other
                                        // code leaves the background and text colours as the
                                        // binder found them.
                                        if (time == 1) {
                                            viewHolder.cells.get(0).setBackgroundResource(R.drawable.calendar_availiable);
                                        } else if (time == 2) {
                                            int myColor = Color.parseColor("#FFFFC107");
                                            viewHolder.cells.get(0).setBackgroundColor(myColor);
                                        } else if (time == 3) {
                                            int myColor = Color.parseColor("#FFFF9800");
                                            viewHolder.cells.get(0).setBackgroundColor(myColor);
                                        } else if (time == 4) {
                                            int myColor = Color.parseColor("#FFE8546F");
                                            viewHolder.cells.get(0).setBackgroundColor(myColor);
                                            viewHolder.texts.get(0).setTextColor(Color.WHITE);
                                            viewHolder.texts.get(1).setTextColor(Color.WHITE);
                                        } else if (time == 0) {
                                            int myColor = getResources().getColor(R.color.dateBgColor);
                                            viewHolder.cells.get(0).setBackgroundColor(myColor);
                                            viewHolder.texts.get(0).setTextColor(Color.WHITE);
                                            viewHolder.texts.get(1).setTextColor(Color.WHITE);
                                        }

                                        // Runs after the background choice so that codes 1, 2 and
                                        // 3 share black day text and grey time text. Codes 0 and 4
                                        // keep the white text set in their branches.
                                        if (time == 1 || time == 2 || time == 3) {
                                            viewHolder.texts.get(0).setTextColor(Color.BLACK);
                                            viewHolder.texts.get(1).setTextColor(Color.parseColor("#FF999999"));
                                        }

                                        String type = bean.get("type");
                                        ImageView ivWork = viewHolder.marks.get(0);
                                        // TextUtils.equals accepts null, so a cell with no type
                                        // hides the work mark instead of throwing.
                                        if (TextUtils.equals("2", type)) { // 档期里有作品
                                            ivWork.setVisibility(View.VISIBLE);
                                        } else {
                                            ivWork.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            };

                            // A grid gets its adapter only when its list has at least one day
                            // after the header. A list of size 1, holding just the header, leaves
                            // that grid without an adapter.
                            if (currentList.size() > 1) {
                                MapListAdapter currentAdapter = new MapListAdapter(getApplicationContext(),
                                        currentList, itemBinder, R.layout.list_item_calendar_cell);
                                GridView currentGridView = (GridView) findViewById(R.id.current_week);
                                currentGridView.setAdapter(currentAdapter);
                            }
                            if (nextList.size() > 1) {
                                MapListAdapter nextAdapter = new MapListAdapter(getApplicationContext(),
                                        nextList, itemBinder, R.layout.list_item_calendar_cell);
                                GridView nextGridView = (GridView) findViewById(R.id.next_week);
                                nextGridView.setAdapter(nextAdapter);
                            }
                            // 档期
                            findViewById(R.id.home_lScheduleMore).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtil.onEvent("");
                                    userHome(infoObject, 2);
                                }
                            });
                            // The empty state appears only when neither week has any day cells.
                            // For example, a current list of size 1 and a next list of size 0 hide
                            // the schedule block and show the ask-schedule button, while a current
                            // list of size 2 keeps the block.
                            if (currentList.size() <= 1 && nextList.size() <= 1) {
                                findViewById(R.id.home_lSchedules).setVisibility(View.GONE);
                                findViewById(R.id.home_lEmptySchedule).setVisibility(View.VISIBLE);
                                findViewById(R.id.home_btnAskSchedule).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtil.onEvent("");

                                        HttpParams params = new HttpParams();
                                        params.put("userAccessToken", accessToken);
                                        // Asks the planner for schedules, with the same state
                                        // handling as the price request. State 1 disables and
                                        // greys the button, state 2 shows a dialog and anything
                                        // else shows a toast.
                                        OkGo.<String>post(MyApplication.apiUrl + "askSchedule.do")
                                                .tag(PlannerUserInfoActivity.this)
                                                .params(params)
                                                .execute(new ProgressJsonCallback(PlannerUserInfoActivity.this, "") {
                                                    @Override
                                                    public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                                                        if (state == 1) {
                                                            // The button is found again by id inside the
                                                            // callback instead of being captured from the
                                                            // enclosing scope.
                                                            TextView tvAskSchedule = (TextView) findViewById(R.id.home_btnAskSchedule);
                                                            tvAskSchedule.setEnabled(false);
                                                            tvAskSchedule.setTextColor(getResources().getColor(R.color.gray));
                                                            tvAskSchedule.setBackgroundResource(R.drawable.login_btn_ok_pressed);

                                                            showAlertDialog("请求档期成功，" + plannerRole.getText().toString() + "已收到您的档期请求！");
                                                        } else if (state == 2) {
                                                            showAlertDialog(message);
                                                        } else {
                                                            ToastUtil.show(message);
                                                        }
                                                    }
                                                });
                                    }
                                });

                            }


                            // An empty type means the planner has no published work, so the work
                            // block is swapped for an empty state with an ask-work button.
                            String type = infoObject.getString("type");
                            if (TextUtils.isEmpty(type)) {
                                findViewById(R.id.home_lWork).setVisibility(View.GONE);
                                findViewById(R.id.home_lEmptyWork).setVisibility(View.VISIBLE);
                                findViewById(R.id.home_btnAskWork).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtil.onEvent("");

                                        HttpParams params = new HttpParams();
                                        params.put("userAccessToken", accessToken);
                                        // Asks the planner for works, with the same state handling
                                        // and button greying as the other two ask requests.
                                        OkGo.<String>post(MyApplication.apiUrl + "askVideo.do")
                                                .tag(PlannerUserInfoActivity.this)
                                                .params(params)
                                                .execute(new ProgressJsonCallback(PlannerUserInfoActivity.this, "") {
                                                    @Override
                                                    public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                                                        if (state == 1) {
                                                            TextView tvAskWork = (TextView) findViewById(R.id.home_btnAskWork);
                                                            tvAskWork.setEnabled(false);
                                                            tvAskWork.setTextColor(getResources().getColor(R.color.gray));
                                                            tvAskWork.setBackgroundResource(R.drawable.login_btn_ok_pressed);

                                                            showAlertDialog("请求作品成功，" + plannerRole.getText().toString() + "已收到您的作品请求！");
                                                        } else if (state == 2) {
                                                            showAlertDialog(message);
                                                        } else {
                                                            ToastUtil.show(message);
                                                        }
                                                    }
                                                });
                                    }
                                });
                            } else {// 显示最新一条作品视频/案例
                                // When a work exists, the work cover is loaded. Type "3" swaps the
                                // video play icon for the combo icon, and other non-empty types
                                // keep the layout's play icon.
                                ImageView ivImg = (ImageView) findViewById(R.id.home_video_img);
                                ImageLoader2.loadCover(infoObject.getString("workImage"), ivImg);
                                if (TextUtils.equals(type, "3")) {
                                    findViewById(R.id.home_video_play).setVisibility(View.GONE);
                                    findViewById(R.id.home_combo_play).setVisibility(View.VISIBLE);
                                }
                            }

                            // Attached in every case and opens the home screen with type 3. For
                            // role "1" it is hidden only when there is no work.
                            findViewById(R.id.home_lWorkMore).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatisticsUtil.onEvent("");
                                    userHome(infoObject, 3);
                                }
                            });

                            // For role "1", the price row and its arrow are hidden, along with the
                            // schedule-more row and its divider. The work-more row and its divider
                            // are also hidden when type is empty, so a visitor-role planner with a
                            // work still shows the link.
                            if (TextUtils.equals(role, String.valueOf(1))) {
                                lPrice.setVisibility(View.GONE);
                                findViewById(R.id.price_more).setVisibility(View.GONE); // 价格右箭头

                                findViewById(R.id.home_lScheduleMore).setVisibility(View.GONE);
                                findViewById(R.id.home_scheduleLine).setVisibility(View.GONE);
                                if (TextUtils.isEmpty(type)) { // 没有作品发布
                                    findViewById(R.id.home_lWorkMore).setVisibility(View.GONE);
                                    findViewById(R.id.home_workLine).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Only the follow button is handled here; other ids go to the base class through
     * super.onClick. The current attention value picks the request: 1 sends cancelAttention.do,
     * anything else sends attentionUser.do, and both send the planner token as
     * attentionAccessToken.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_attention:
                StatisticsUtil.onEvent("");

                if (attention == 1) {
                    HttpParams params = new HttpParams();
                    params.put("attentionAccessToken", accessToken);
                    OkGo.<String>post(MyApplication.apiUrl + "cancelAttention.do")
                            .tag(this)
                            .params(params)
                            .execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                                    // The unfollow handler does not read state. Any reply that
                                    // reaches onSuccess sets attention to 0 and updates the label.
                                    ToastUtil.show("取消关注成功!");
                                    attention = 0;
                                    Intent intent = new Intent();
                                    // The follow state is returned as the string "0" or "1" with
                                    // RESULT_OK. setResult runs on every successful toggle, so the
                                    // screen that started this one for a result gets the last
                                    // state when this screen finishes.
                                    intent.putExtra("attention", String.valueOf(attention));
                                    setResult(RESULT_OK, intent);
                                    btnAttention.setText(attention == 1 ? "已关注" : "+关注");
                                }
                            });
                } else {
                    HttpParams params = new HttpParams();
                    params.put("attentionAccessToken", accessToken);
                   OkGo.<String>post(MyApplication.apiUrl + "attentionUser.do")
                            .tag(this)
                            .params(params)
                            .execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int state, String message, JSONObject body, String allResult) throws Exception {
                                    // Any state other than 1 shows the server message and leaves
                                    // attention, the label and the result unchanged.
                                    if (state != 1) {
                                        ToastUtil.show(message);
                                        return;
                                    }
                                    ToastUtil.show("");
                                    // Sets 1 first so that the result extra and the label below
                                    // both reflect the followed state.
                                    attention = 1;
                                    Intent intent = new Intent();
                                    intent.putExtra("attention", String.valueOf(attention));
                                    setResult(RESULT_OK, intent);
                                    btnAttention.setText(attention == 1 ? "已关注" : "+关注");
                                }
                            });
                }
                break;
        }
    }
}
