/*
 * Shows a five-page swipeable introduction with a row of indicator dots, and leaves it through a
 * transparent button on the last page. onCreate builds the image options, then initView creates
 * the page list and adapter, and initData fills the pages, attaches the adapter and wires the
 * dots. Page swipes and dot taps both go through setCurDot, which keeps currentIndex and the
 * single disabled dot in step. The isBack extra decides whether the final button moves on to
 * another screen or simply closes.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private ViewPagerAdapter vpAdapter;

    private ArrayList<View> views;

    /**
     * One dot per image, taken from the children of the points layout; the disabled dot marks the
     * current page.
     */
    private ImageView[] points;

    private int currentIndex;

    private int[] pics = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
            R.drawable.guide4,R.drawable.guide5};

    /**
     * When true, the last-page button only finishes, without recording the guide as shown or
     * starting another screen.
     */
    private boolean isBack=false;

    /**
     * 初始化数据.
     */
    private void initData() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            // Every page but the last is a plain image; the last one (index 4 with five images) is
            // a RelativeLayout so that a button can sit over the image.
            if (i != pics.length - 1) {
                ImageView one = new ImageView(this);
                one.setLayoutParams(mParams);
                one.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage("drawable://"+pics[i], one, options);
                views.add(one);
            } else {
                // 最后一张,自定一个
                RelativeLayout rl=new RelativeLayout(this);
                rl.setLayoutParams(mParams);
                views.add(rl);
                ImageView one = new ImageView(this);
                one.setScaleType(ImageView.ScaleType.FIT_XY);
                one.setLayoutParams(mParams);
                ImageLoader.getInstance().displayImage("drawable://"+pics[i], one, options);
                rl.addView(one);

                Button b=new Button(this);
                b.setTextColor(Color.WHITE);
                b.setBackgroundColor(getResources().getColor(com.uuzuche.lib_zxing.R.color.transparent));
                RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getApplicationContext(),300), DensityUtil.dpToPx(getApplicationContext(),120));
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                //动态获取屏幕高度
                WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                // The bottom margin is 4% of the display height, e.g. 76 px on a 1920 px screen,
                // which places the 300x120 dp button near the bottom centre.
                params1.setMargins(0,0,0,(int)(0.04*height));
                rl.addView(b,params1);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isBack) {
                            AppPreferenceStore.setGuideShown();
                            Intent intent;
                            // 是否有登录信息
                            String username = AppPreferenceStore.getString3("username");
                            // Both a stored username and a non-empty access token are needed to go
                            // straight to MainActivity; otherwise the user is sent to the login
                            // screen.
                            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(AppPreferenceStore.getAccessToken())) {
                                intent = new Intent(GuideActivity.this, MainActivity.class);
                            } else {
                                intent = new Intent(GuideActivity.this, LoginActivity.class);
                            }
                            startActivity(intent);
                        }
                        GuideActivity.this.finish();
                    }
                });

            }

        }
        // The adapter is attached only after the page list has been filled, and the dots are then
        // set up with page 0 selected.
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        initPoint();
    }

    /**
     * 初始化小点.
     */
    private void initPoint() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.points);
        points = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            // Expects the points layout to have at least as many children as there are images.
            points[i] = (ImageView) layout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);
            points[i].setTag(i);
        }
        currentIndex = 0;
        points[currentIndex].setEnabled(false);
    }

    /**
     * 初始化显示的界面.
     */
    private void initView() {
        views = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.vp);
        vpAdapter = new ViewPagerAdapter(views);
    }

    /**
     * 设置当前点.
     */
    private void setCurDot(int position) {
        // Out-of-range or unchanged positions are ignored; e.g. moving from 0 to 2 disables dot 2,
        // re-enables dot 0 and sets currentIndex to 2.
        if (position < 0 || position > pics.length - 1
                || currentIndex == position) {
            return;
        }

        points[position].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * 设置当前View.
     */
    private void setCurView(int position) {
        if (position < 0 || position >= pics.length)
            return;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View v) {
        // The dot's tag, set to its index in initPoint, gives the page to jump to.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    /*
     * 图片异步加载设置
     */
    DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        // Built before initData because every page's image load uses these options: guide1 is
        // shown while loading or on failure, and images are cached on disk but not in memory and
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.guide1)
                .showImageForEmptyUri(R.drawable.guide1)
                .showImageOnFail(R.drawable.guide1).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        isBack=getIntent().getBooleanExtra("isBack",false);

        initView();
        initData();
    }

}
