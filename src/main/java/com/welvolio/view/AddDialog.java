/*
 * Shows a full-screen, dimmed dialog with up to five content-creation buttons. Each button, once
 * the login check passes, logs an event, opens a creation screen and cancels the dialog.
 * showDialog builds the window and relabels buttons from the stored role. After a delay it spins
 * the close icon and slides the rows up from the lower half of the screen one after another.
 * Tapping the close icon reverses this: rows slide down and hide in a stagger, the icon spins
 * back, and the dialog is cancelled when that spin ends.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.AddDynamicActivity;
import com.welvolio.activity.AddDynamicActivity_backup;
import com.welvolio.activity.AddScheduleTypeActivity;
import com.welvolio.activity.AddTeletextActivity;
import com.welvolio.activity.AddVideoActivity;
import com.welvolio.activity.NewPlannerOrderAddActivity;
import com.welvolio.activity.WeddingOrderPublishActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;

public class AddDialog {

	/**
	 * Must run on a thread with a Looper, normally the UI thread, since the Dialog and both
	 * Handlers bind to it. The context argument is not read; every Intent and animation uses
	 * mActivity.
	 */
	public static void showDialog(final Activity mActivity,Context context){
		 // Shared by the staggered row posts in both the open and close sequences; it is bound to
		 // the calling thread, so every posted Runnable runs there and may touch the views.
		 final Handler handler = new Handler();
		 final Dialog dialog = new Dialog(mActivity, R.style.NoBackDialog);
		 dialog.show();
		 mActivity.getWindowManager().getDefaultDisplay();
		 // The params are fetched once and written back with setAttributes after dimAmount is
		 // changed; changing the field alone does not reach the window.
		 final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();  
		 final Window window = dialog.getWindow();
		 window.setContentView(R.layout.laout_alertdialog_add_infos);  
		 // Fills the whole screen, so the slide distances below can be based on the display
		 // height.
		 window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		//设置背景变暗的程度，0.0为不变暗，1.0为全黑  
		 layoutParams.dimAmount = 0.5f;  
		 dialog.getWindow().setAttributes(layoutParams);  
		 // dimAmount only takes effect with this flag; at 0.5 the content behind is half darkened.
		 dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		//设置dialog将背景模糊  
		 window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
		 final ImageView ivHeader = (ImageView) window.findViewById(R.id.iv_header);
		 TextView add_schedule = (TextView)window.findViewById(R.id.add_schedule);
		 TextView add_video = (TextView)window.findViewById(R.id.add_video);
		 TextView add_image = (TextView)window.findViewById(R.id.add_image);
		 TextView add_teletext = (TextView)window.findViewById(R.id.add_teletext);
		 TextView add_send_order = (TextView)window.findViewById(R.id.add_send_order);
		 final ClickImageView iv_schedule= (ClickImageView)window.findViewById(R.id.iv_schedule);
		 final ClickImageView iv_video= (ClickImageView)window.findViewById(R.id.iv_video);
		 final ClickImageView iv_image= (ClickImageView)window.findViewById(R.id.iv_image);
		 final ClickImageView iv_teletext= (ClickImageView)window.findViewById(R.id.iv_teletext);
		 final ClickImageView iv_send_order= (ClickImageView)window.findViewById(R.id.iv_send_order);
		 final ImageView ivClose = (ImageView)window.findViewById(R.id.iv_close);
		 final View layout_schedule = window.findViewById(R.id.layout_schedule);
		 final View layout_video = window.findViewById(R.id.layout_video);
		 final View layout_image = window.findViewById(R.id.layout_image);
		 final View layout_teletext = window.findViewById(R.id.layout_teletext);
		 final View layout_send_order = window.findViewById(R.id.layout_send_order);
		 // The role is read once here, and the same value drives the labels below and the schedule
		 // button's target, so a role change while the dialog is open has no effect on it.
		 final int role = AppPreferenceStore.getRole();
		 // Role 1 turns the schedule button into an order button: a different icon and label here,
		 // and NewPlannerOrderAddActivity as its click target.
		 if(role == 1){  
			 iv_schedule.setImageResource(R.drawable.add_pro);
			 add_schedule.setText("订单");
		 }
		 // Roles 3 and 5 get the short video label and roles 2 and 4 the short image-text label;
		 // every other role, including 1, gets the longer combined label.
		 add_video.setText((role == 3 || role == 5) ? "视频" : "视频/作品");
		 add_teletext.setText((role == 2 || role == 4) ? "图文" : "图文/作品");
		 layout_send_order.setVisibility(View.INVISIBLE);
		 // Each button listener keeps one rule: nothing happens unless checkLogin returns true.
		 // Then it logs a statistics event, starts the target screen and cancels the dialog at
		 // once, without the close animation.
		 iv_schedule.setClickListener(new ClickImageView.ClickListener() {
			@Override
			public void onClick() {
				if(LoginChecker.checkLogin(mActivity)){
					StatisticsUtil.onEvent("3add_1_02_schedule");
				  // For example, role 1 opens the planner order form, and any other role opens the
				  // schedule-type picker.
				  Intent intent = role == 1 ? new Intent(mActivity,NewPlannerOrderAddActivity.class)
						  					: new Intent(mActivity, AddScheduleTypeActivity.class);                     
				  mActivity.startActivity(intent);
				  dialog.cancel();
			}
			}
		});
		 iv_video.setClickListener(new ClickImageView.ClickListener() {
			@Override
			public void onClick() {
				if(LoginChecker.checkLogin(mActivity)){
					StatisticsUtil.onEvent("3add_1_03_video");
			    Intent video = new Intent(mActivity, AddVideoActivity.class);
			    mActivity.startActivity(video);
			    dialog.cancel();
			}
			}
		});
		 iv_image.setClickListener(new ClickImageView.ClickListener() {
			@Override
			public void onClick() {
				if(LoginChecker.checkLogin(mActivity)){
					StatisticsUtil.onEvent("3add_1_04_image");
				// 按上传开关选择发布页面
				String flag3=AppPreferenceStore.getString3("uploadQiniu");
				Intent photo ;	
				// Only the exact string "1" selects AddDynamicActivity; null, empty or any other
				// value falls back to AddDynamicActivity_backup.
				if(!TextUtils.isEmpty(flag3) && TextUtils.equals("1", flag3)){
					photo =new Intent(mActivity,AddDynamicActivity.class);
				  }else{
				     photo = new Intent(mActivity, AddDynamicActivity_backup.class);
				 }
				mActivity.startActivity(photo);
				dialog.cancel();
			}
			}
		});
		 iv_teletext.setClickListener(new ClickImageView.ClickListener() {
			@Override
			public void onClick() {
				if(LoginChecker.checkLogin(mActivity)){
					StatisticsUtil.onEvent("3add_1_05_teletext");
				Intent teletext = new Intent(mActivity, AddTeletextActivity.class);
				mActivity.startActivity(teletext);
				dialog.cancel();	
			}
			}
		});
		 iv_send_order.setClickListener(new ClickImageView.ClickListener() {
			@Override
			public void onClick() {
				// Unlike the other buttons, this one logs no statistics event.
				if(LoginChecker.checkLogin(mActivity)){
				Intent order = new Intent(mActivity, WeddingOrderPublishActivity.class);
				mActivity.startActivity(order);
			    dialog.cancel();
			}
			}
		});
		 // The entrance sequence starts 200 ms after showDialog returns. The nested row posts use
		 // the shared handler, so their delays count from when this Runnable runs.
		 new Handler().postDelayed(new Runnable(){    
		        public void run() {    
		             Animation animation = AnimationUtils.loadAnimation(mActivity,  
		            		 R.anim.rotate_open);  
		             // fillAfter keeps the close icon in the final rotate_open pose after the spin
		             // ends instead of letting it snap back.
		             animation.setFillAfter(true);  
		             animation.setInterpolator(new LinearInterpolator());  
		             animation.setAnimationListener(new Animation.AnimationListener() {
		            	 @Override  
				            public void onAnimationStart(Animation animation) {  
				            }  
				              
				            @Override  
				            public void onAnimationRepeat(Animation animation) {  
				            }  
				              
				            @Override  
				            public void onAnimationEnd(Animation animation) {  
				            }  
					});
		             ivClose.startAnimation(animation); 
		             // Display height in pixels, read when the sequence starts; each row starts
		             // half of it below its laid-out spot.
		             final int height =window.getWindowManager().getDefaultDisplay().getHeight(); 
		             layout_schedule.setVisibility(View.VISIBLE);
		             // Moves from height/2 below to 30 px above the resting place. On a 1920 px
		             // display that is from +960 to -30. Without fillAfter the row then snaps back
		             // to its laid-out position, which gives a small overshoot.
		             TranslateAnimation anim = new TranslateAnimation(0, 0,height/2, -30);
		     		 anim.setDuration(300);
		     		 layout_schedule.startAnimation(anim);   
			     	   // Rows follow the schedule row in a stagger: video at 30 ms, image and
			     	   // teletext together at 60 ms, send order at 90 ms. The image and teletext
			     	   // slides last 330 ms instead of 300.
			     	   handler.postDelayed(new Runnable(){    
						        public void run() {    
						        	   layout_video.setVisibility(View.VISIBLE);
						     		   TranslateAnimation anim = new TranslateAnimation(0, 0,height/2, -30);
						     		   anim.setDuration(300);
						     		   layout_video.startAnimation(anim);
						        	   }
						     },30); 
			     	   handler.postDelayed(new Runnable(){    
						        public void run() {    
						        	   layout_image.setVisibility(View.VISIBLE);
						     		   TranslateAnimation anim = new TranslateAnimation(0, 0,height/2, -30);
						     		   anim.setDuration(330);
						     		   layout_image.startAnimation(anim);
						        	   }
						     },60); 
			     	  handler.postDelayed(new Runnable(){    
						        public void run() {    
						        	   layout_teletext.setVisibility(View.VISIBLE);
						     		   TranslateAnimation anim = new TranslateAnimation(0, 0,height/2, -30);
						     		   anim.setDuration(330);
						     		   layout_teletext.startAnimation(anim);
						        	   }
						     },60); 
			     	  // Only a GONE row is skipped. The INVISIBLE state set earlier still passes
			     	  // this check, so the send-order row animates in as well.
			     	  if(layout_send_order.getVisibility() != View.GONE){
			     		 handler.postDelayed(new Runnable(){    
						        public void run() {    
						        	   layout_send_order.setVisibility(View.VISIBLE);
						     		   TranslateAnimation anim = new TranslateAnimation(0, 0,height/2, -30);
						     		   anim.setDuration(300);
						     		   layout_send_order.startAnimation(anim);
						        	   }
						     },90); 
			     	  }
		        }     
		     }, 200);  
		 // The rows leave in reverse order: send order at once, teletext and image at 30 ms, video
		 // at 60 ms, schedule at 90 ms.
		 ivClose.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The height is read again on each tap instead of reusing the entrance value.
				final int height =window.getWindowManager().getDefaultDisplay().getHeight(); 
				if(layout_send_order.getVisibility() != View.GONE){
					// Each row is set INVISIBLE before its slide, so it stays hidden when the
					// animation ends instead of reappearing at its laid-out spot.
					layout_send_order.setVisibility(View.INVISIBLE);
					// Slides from its place down by height/2 plus its own height. For example, a
					// 150 px row on a 1920 px display moves down 1110 px.
					TranslateAnimation anim1 = new TranslateAnimation(0, 0,0, height/2.0f+layout_send_order.getHeight());
					anim1.setDuration(300);
					layout_send_order.startAnimation(anim1);
			 }
				handler.postDelayed(new Runnable(){    
			        public void run() {    
			        	   layout_teletext.setVisibility(View.INVISIBLE);
			     		   TranslateAnimation anim1 = new TranslateAnimation(0, 0,0, height/2.0f+layout_teletext.getHeight());
			     		   anim1.setDuration(300);
			     		   layout_teletext.startAnimation(anim1);
			        	   }
			     },30); 
				handler.postDelayed(new Runnable(){    
			        public void run() {    
			        	   layout_image.setVisibility(View.INVISIBLE);
			     		   TranslateAnimation anim1 = new TranslateAnimation(0, 0,0, height/2.0f+layout_image.getHeight());
			     		   anim1.setDuration(300);
			     		   layout_image.startAnimation(anim1);
			        	   }
			     },30); 
				handler.postDelayed(new Runnable(){    
			        public void run() {    
			        	   layout_video.setVisibility(View.INVISIBLE);
			     		   TranslateAnimation anim1 = new TranslateAnimation(0, 0,0, height/2.0f+layout_video.getHeight());
			     		   anim1.setDuration(300);
			     		   layout_video.startAnimation(anim1);
			        	   }
			     },60); 
				handler.postDelayed(new Runnable(){    
			        public void run() {    
			        	   layout_schedule.setVisibility(View.INVISIBLE);
			     		   TranslateAnimation anim1 = new TranslateAnimation(0, 0,0, height/2.0f+layout_schedule.getHeight());
			     		   anim1.setDuration(300);
			     		   layout_schedule.startAnimation(anim1);
			        	   }
			     },90); 
				// rotate_close has no fillAfter. The dialog is cancelled from onAnimationEnd, so
				// dismissal waits for this spin, not for the row slides.
				Animation anim = AnimationUtils.loadAnimation(mActivity,  
						 R.anim.rotate_close); 
				 anim.setInterpolator(new LinearInterpolator());  
				 anim.setAnimationListener(new Animation.AnimationListener() {
	            	 @Override  
			            public void onAnimationStart(Animation animation) {  
			            }  
			              
			            @Override  
			            public void onAnimationRepeat(Animation animation) {  
			            }  
			              
			            @Override  
			            public void onAnimationEnd(Animation animation) {  
			            	// Cancelling here rather than at tap time lets the spin play out
			            	// before the window goes away.
			            	dialog.cancel();     
			            }
				});
				ivClose.startAnimation(anim); 			 
			}
		});	 
	}
	
}
