/*
 * Shows a pop-up menu of creation entries whose five panels slide up from half a screen below in a
 * staggered sequence, and slide back down when the close icon is tapped. The stored role is read
 * once in onCreate and picks the schedule icon, the label texts and the schedule target, while the
 * uploadQiniu preference picks which image editor opens. Each entry button checks login, starts
 * its screen and finishes this one. All the delayed steps run on the main thread, and closing
 * waits for the close icon's rotation to end, not for the panels' slides.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.ClickImageView;

public class AddActivity extends BaseActivity {

    /**
     * Runs the base handling first, then finishes for the l_closeAdd view; any other id gets only
     * the base handling.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
        case R.id.l_closeAdd: {
            finish();
        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_page);
        
        // Created on the main thread, so every runnable posted through it, when opening or
        // closing, runs on the UI thread and may touch views.
        final Handler handler = new Handler();

        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        final ImageView ivClose = (ImageView) findViewById(R.id.iv_closeAdd);

        final View l_schedule = findViewById(R.id.l_add_new_schedule);
        final View l_video = findViewById(R.id.l_add_new_video);
        final View l_image = findViewById(R.id.l_add_new_image);
        final View l_teletext = findViewById(R.id.l_add_new_teletext);
        final View l_sendOrder = findViewById(R.id.l_add_new_sendorder);

        TextView tv_order = (TextView) findViewById(R.id.tv_add_order);
        TextView tv_video = (TextView) findViewById(R.id.tv_add_tv_video);
        TextView tv_add = (TextView) findViewById(R.id.tvImage);
        TextView tv_image = (TextView) findViewById(R.id.tv_add_tv_image);
        TextView tv_sendOrder = (TextView) findViewById(R.id.tv_add_newSendOrder);

        ClickImageView civ_schedule = (ClickImageView) findViewById(R.id.civ_add_schedule);
        ClickImageView civ_video = (ClickImageView) findViewById(R.id.civ_add_video);
        ClickImageView civ_image = (ClickImageView) findViewById(R.id.civ_add_image);
        ClickImageView civ_sendOrder = (ClickImageView) findViewById(R.id.civ_add_teletext);
        ClickImageView civ_becomZhiYe = (ClickImageView) findViewById(R.id.civ_add_wedding);

        // Read once; every listener below captures this value, so a role change while the menu is
        // open has no effect here.
        final int role = AppPreferenceStore.getRole();
        
        // Role 1 reuses the schedule button for orders: its icon and label change here, and its
        // click opens the order screen instead.
        if (role == 1) {
            civ_schedule.setImageResource(R.drawable.icon_add_order);
            tv_order.setText("订单");
        }
        
        // Roles 3 and 5 get the shorter video label and roles 2 and 4 the shorter image label;
        // every other role, including 1, keeps both long forms.
        tv_video.setText(role == 3 || role == 5 ? "视频" : "视频/作品");
        tv_image.setText(role == 2 || role == 4 ? "图文" : "图文/作品");

        // INVISIBLE rather than GONE keeps its layout space and lets the != GONE checks below
        // pass, so this panel animates in and out like the others.
        l_sendOrder.setVisibility(View.INVISIBLE);

        // Each entry listener does nothing here unless the user is logged in; on success it logs a
        // statistics event, opens its screen and finishes this menu so Back does not return to it.
        civ_schedule.setClickListener(new ClickImageView.ClickListener() {

            @Override
            public void onClick() {
                if (LoginChecker.isLoggedIn(AddActivity.this)) {
                    StatisticsUtil.recordEvent("3add_1_02_schedule");
                    Intent intent4 = null;
                    if (role == 1) {
                        intent4 = new Intent(AddActivity.this, NewPlannerOrderAddActivity.class);
                    } else {
                        intent4 = new Intent(AddActivity.this, AddScheduleTypeActivity.class);
                    }
                    startActivity(intent4);
                    finish();
                }
            }
        });

        civ_video.setClickListener(new ClickImageView.ClickListener() {

            @Override
            public void onClick() {
                if (LoginChecker.isLoggedIn(AddActivity.this)) {
                    StatisticsUtil.recordEvent("3add_1_03_video");
                    Intent intent5 = new Intent(AddActivity.this, AddVideoActivity.class);
                    startActivity(intent5);
                    finish();
                }
            }
        });

        civ_image.setClickListener(new ClickImageView.ClickListener() {

            @Override
            public void onClick() {
                if (LoginChecker.isLoggedIn(AddActivity.this)) {
                    StatisticsUtil.recordEvent("3add_1_04_image");
                    String test = AppPreferenceStore.getStringValue("uploadQiniu");
                    Intent intent6 = null;
                    // Only the exact value "1" picks AddDynamicActivity; null, empty or any other
                    // value, such as "0", falls to AddDynamicActivity_backup.
                    if (!TextUtils.isEmpty(test) && TextUtils.equals("1", test)) {
                        intent6 = new Intent(AddActivity.this, AddDynamicActivity.class);
                    } else {
                        intent6 = new Intent(AddActivity.this, AddDynamicActivity_backup.class);
                    }

                    startActivity(intent6);
                    finish();
                }
            }
        });

        civ_sendOrder.setClickListener(new ClickImageView.ClickListener() {

            @Override
            public void onClick() {
                if (LoginChecker.isLoggedIn(AddActivity.this)) {
                    StatisticsUtil.recordEvent("3add_1_05_teletext");
                    Intent intent7 = new Intent(AddActivity.this, AddTeletextActivity.class);
                    startActivity(intent7);
                    finish();
                }
            }
        });

        // Unlike the other entries, this one logs no statistics event before opening its screen.
        civ_becomZhiYe.setClickListener(new ClickImageView.ClickListener() {

            @Override
            public void onClick() {
                if (LoginChecker.isLoggedIn(AddActivity.this)) {
                    Intent intent8 = new Intent(AddActivity.this, WeddingOrderPublishActivity.class);
                    startActivity(intent8);
                    finish();
                }
            }
        });
        
        // Opening starts 200 ms after creation; from then the panels start with small offsets:
        // schedule at once, video at 30 ms, image and teletext together at 60 ms, and sendOrder at
        // 90 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                final Animation animation = AnimationUtils.loadAnimation(AddActivity.this, R.anim.rotate_right);
                // Keeps the close icon at its rotated end angle; without it the icon would snap
                // back when the rotation ends.
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator()); // 线性
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation a) {}

                    @Override
                    public void onAnimationRepeat(Animation a) {}

                    @Override
                    public void onAnimationEnd(Animation a) {}
                });

                ivClose.startAnimation(animation);
                
                // Screen height in pixels; each panel starts half of it below its laid-out place.
                final int height = getWindowManager().getDefaultDisplay().getHeight();
                
                // 0 is View.VISIBLE, so the panel is shown before its slide starts.
                l_schedule.setVisibility(0);

                // Moves from height/2 below to 30 px above the laid-out position, e.g. on a 1920
                // px display from +960 to -30. There is no fillAfter, so after 300 ms the panel
                // jumps back to its layout position, giving a small overshoot and settle.
                TranslateAnimation translateAnimation0 = new TranslateAnimation(0, 0, height / 2, -30);
                translateAnimation0.setDuration(300);
                l_schedule.startAnimation(translateAnimation0);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_video.setVisibility(0);
                        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, height / 2, -30);
                        translateAnimation1.setDuration(300);
                        l_video.startAnimation(translateAnimation1);

                    }
                }, 30);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_image.setVisibility(0);
                        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, height / 2, -30);
                        // Image and teletext run for 330 ms instead of 300, so they land 30 ms
                        // after the other panels would from the same start.
                        translateAnimation2.setDuration(330);
                        l_image.startAnimation(translateAnimation2);

                    }
                }, 60);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_teletext.setVisibility(0);
                        TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 0, height / 2, -30);
                        translateAnimation3.setDuration(330);
                        l_teletext.startAnimation(translateAnimation3);
                    }
                }, 60);

                // Skips the sendOrder panel only when it is GONE; after the INVISIBLE set above,
                // it is animated.
                if (l_sendOrder.getVisibility() != View.GONE) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            l_sendOrder.setVisibility(0);
                            TranslateAnimation translateAnimation4 = new TranslateAnimation(0, 0, height / 2, -30);
                            translateAnimation4.setDuration(300);
                            l_sendOrder.startAnimation(translateAnimation4);

                        }
                    }, 90);
                }

            }
        }, 200);

        // Closing reverses the order: sendOrder at once, teletext and image at 30 ms, video at 60
        // ms and schedule at 90 ms.
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read again at click time rather than reusing the opening value, so the slide
                // distance follows the current display height.
                final int height = getWindowManager().getDefaultDisplay().getHeight();

                if (l_sendOrder.getVisibility() != View.GONE) {
                    // Hidden before its slide so it stays hidden once the animation ends; the
                    // running animation still draws it until then.
                    l_sendOrder.setVisibility(View.INVISIBLE);
                    // Slides down by half the screen plus the panel's own height, e.g. 960 + 200 =
                    // 1160 px for a 200 px panel on a 1920 px display, which carries its top edge
                    // past the point where the slide-in began.
                    TranslateAnimation translateAnimation4 = new TranslateAnimation(0, 0, 0, (height / 2f) + l_sendOrder.getHeight());
                    translateAnimation4.setDuration(300);
                    l_sendOrder.startAnimation(translateAnimation4);

                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_teletext.setVisibility(View.INVISIBLE);
                        TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 0, 0, (height / 2f) + l_teletext.getHeight());
                        translateAnimation3.setDuration(300);
                        l_teletext.startAnimation(translateAnimation3);

                    }
                }, 30);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_image.setVisibility(View.INVISIBLE);
                        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, (height / 2f) + l_image.getHeight());
                        translateAnimation2.setDuration(300);
                        l_image.startAnimation(translateAnimation2);
                    }
                }, 30);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_video.setVisibility(View.INVISIBLE);
                        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, (height / 2f) + l_video.getHeight());
                        translateAnimation1.setDuration(300);
                        l_video.startAnimation(translateAnimation1);

                    }
                }, 60);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        l_schedule.setVisibility(View.INVISIBLE);
                        TranslateAnimation translateAnimation0 = new TranslateAnimation(0, 0, 0, (height / 2f) + l_schedule.getHeight());
                        translateAnimation0.setDuration(300);
                        l_schedule.startAnimation(translateAnimation0);
                    }
                }, 90);

                // No fillAfter here, and the activity finishes only when this rotation ends, so
                // its duration in R.anim.rotate_left sets when the menu closes.
                final Animation animation = AnimationUtils.loadAnimation(AddActivity.this, R.anim.rotate_left);
                animation.setInterpolator(new LinearInterpolator()); // 线性
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation a) {}

                    @Override
                    public void onAnimationRepeat(Animation a) {}

                    @Override
                    public void onAnimationEnd(Animation a) {
                        // Ends the menu once the close icon has turned back.
                        AddActivity.this.finish();
                    }
                });
                ivClose.startAnimation(animation);
            }
        });
    }
}
