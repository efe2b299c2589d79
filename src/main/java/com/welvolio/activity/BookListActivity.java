/*
 * Shows a bookings screen as five swipeable pages, each a BookListFragment built for one index
 * from 0 to 4, with a matching row of five tabs above them. Tab clicks and page swipes both go
 * through selectType, which highlights the tab, shows its underline, clears that tab's count badge
 * and moves the pager, so the tab bar and the pager stay in step. The screen opens on page 0, or
 * on page 1 when the intent carries a true "more" extra. loadCount then fetches the per-tab counts
 * once from the server to fill the badges.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.fragment.BookListFragment;
import com.welvolio.util.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class BookListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Values 0 to 4 equal the page indexes passed to BookListFragment.newInstance and the tab
     * order built in initView, so each constant names one tab and page.
     */
    public static final int TYPE_CONFIRMED = 0;
    public static final int TYPE_WAIT_CONFIRM = 1;
    public static final int TYPE_REFUNDING = 2;
    public static final int TYPE_REFUNDED = 3;
    public static final int TYPE_FINISHED = 4;

    private TextView tvCount1, tvCount2;

    private ViewPager viewPager;
    /**
     * views, textViews, lines and counts are parallel lists indexed by tab position, filled in the
     * same order in initView; selectType and loadCount rely on index i meaning the same tab in all
     * four.
     */
    private List<View> views = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();
    private List<TextView> counts = new ArrayList<>();
    private List<View> lines = new ArrayList<>();
    /**
     * Maps tab index to its badge text as the server sent it; a value of "0" means the badge is
     * hidden, and selectType writes "0" for a tab once it is opened.
     */
    private LinkedHashMap<Integer, String> countMap = new LinkedHashMap<>();
    /**
     * Page count used for both the fragment list and the adapter's getCount, so it must match the
     * five tabs wired up in initView.
     */
    private int pageNum = 5;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setTitleMessage("我的预订");
        setBackButton();
        initView();
        InitViewPager();

        // setCurrentItem(1) fires the page change listener, which runs selectType(1) so the second
        // tab is highlighted too.
        if (getIntent().getBooleanExtra("more", false)) {
            viewPager.setCurrentItem(1);
        }

        // Runs after the views are bound because its callback writes into the counts list.
        loadCount();
    }

    private void InitViewPager() {
        viewPager = findViewById(R.id.vp_book_list);
        fragments = new ArrayList<>();
        // Fragment i is created for tab i, so the fragment list index matches the tab index used
        // everywhere else.
        for (int i = 0; i < pageNum; i++) {
            fragments.add(BookListFragment.newInstance(i));
        }
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // torn down and rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initView() {

        views.add(findViewById(R.id.legal_layout));
        views.add(findViewById(R.id.private_layout));
        views.add(findViewById(R.id.private_layout2));
        views.add(findViewById(R.id.private_layout3));
        views.add(findViewById(R.id.private_layout4));
        textViews.add((TextView) findViewById(R.id.tv_legal));
        textViews.add((TextView) findViewById(R.id.tv_private));
        textViews.add((TextView) findViewById(R.id.tv_private2));
        textViews.add((TextView) findViewById(R.id.tv_private3));
        textViews.add((TextView) findViewById(R.id.tv_private4));
        lines.add(findViewById(R.id.line_legal));
        lines.add(findViewById(R.id.line_private));
        lines.add(findViewById(R.id.line_private2));
        lines.add(findViewById(R.id.line_private3));
        lines.add(findViewById(R.id.line_private4));

        counts.add((TextView)findViewById(R.id.tv_count1));
        counts.add((TextView)findViewById(R.id.tv_count2));
        counts.add((TextView)findViewById(R.id.tv_count3));
        counts.add((TextView)findViewById(R.id.tv_count4));
        counts.add((TextView)findViewById(R.id.tv_count5));

        for (int i = 0; i < views.size(); i++) {

            // The loop variable cannot be captured by the anonymous listener, so each pass copies
            // its index into a final local.
            final int currentTag = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(currentTag);
                }
            });
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes reuse selectType, so a swipe updates the tabs exactly as a tab click would.
            selectType(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Serves the prebuilt fragments by index; FragmentPagerAdapter keeps them in the fragment
     * manager once they are created.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Returns pageNum rather than the list size, so fragmentList must hold at least
            // pageNum entries or getItem will go out of range.
            return pageNum;
        }
    }

    private void loadCount() {
        HttpParams params = new HttpParams();
        // Sends an empty parameter set; the tag ties the request to this activity.
        OkGo.post(MyApplication.baseUrl + "getBookNewCount.do").tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int retCode, String retMsg, JSONObject jsonObject, String data) throws Exception {
                        // Only a retCode of 1 updates the badges; any other code leaves them as
                        // they are.
                        if (retCode == 1) {
                            // Server keys count0 to count4 map in order to tabs 0 to 4. getString
                            // throws if a key is absent, and the exception then leaves onSuccess
                            // before any badge is set.
                            String count1 = jsonObject.getString("count0");
                            String count2 = jsonObject.getString("count1");
                            String count3 = jsonObject.getString("count2");
                            String count4 = jsonObject.getString("count3");
                            String count5 = jsonObject.getString("count4");
                            countMap.put(0, count1);
                            countMap.put(1, count2);
                            countMap.put(2, count3);
                            countMap.put(3, count4);
                            countMap.put(4, count5);
                            for (int i = 0; i < pageNum; i++) {
                                String text = countMap.get(i);
                                // A count of "0" hides the badge; any other text, for example "3",
                                // makes it visible and shows that text.
                                if (TextUtils.equals(text, "0")) {
                                    counts.get(i).setVisibility(View.GONE);
                                }else {
                                    counts.get(i).setVisibility(View.VISIBLE);
                                    counts.get(i).setText(text);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Resets every tab to the secondary colour and hides every underline, then marks only the
     * chosen tab, so exactly one tab is highlighted afterwards.
     */
    private void selectType(int currentTag) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(getResources().getColor(R.color.colorSecondLabel));
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).setVisibility(View.GONE);
        }
        textViews.get(currentTag).setTextColor(getResources().getColor(R.color.colorMainLabel));
        lines.get(currentTag).setVisibility(View.VISIBLE);
        // Opening a tab clears its badge: writing "0" for that tab makes the loop below hide it,
        // while the other tabs redraw from their stored counts.
        countMap.put(currentTag, String.valueOf(0));
        for (int i = 0; i < pageNum; i++) {
            String text = countMap.get(i);
            if (TextUtils.equals(text, "0")) {
                counts.get(i).setVisibility(View.GONE);
            }else {
                counts.get(i).setVisibility(View.VISIBLE);
                counts.get(i).setText(text);
            }
        }
        // When the pager is already on this item, ViewPager does not dispatch onPageSelected
        // again, so calling selectType from the listener does not loop.
        viewPager.setCurrentItem(currentTag);
    }

}
