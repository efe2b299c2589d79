/*
 * Shows one tab of a paged, pull-to-refresh list of music items fetched over HTTP, and lets the
 * user play a track inline, toggle whether it is collected, and request it by email. loadMusicList
 * fills musicItems, which MusicListAdapter renders. Refresh and load-more callbacks from the list
 * view, plus a broadcast, set the refreshing and loading flags that decide which page is
 * requested. Playback state lives in static fields, so only one row across all instances of this
 * fragment plays at a time, identified by tabType and row position. The download dialog is created
 * lazily and shares freeDownCount and email with loadDownloadInfo, which updates the dialog's
 * views if they already exist.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.activity.MusicUploadActivity;
import com.welvolio.activity.MusicVipActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.audio.AudioPlayer;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.RefreshAndLoadMoreListView;
import com.welvolio.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamHomeDynamicFragment extends BaseFragment  {

	private RefreshAndLoadMoreListView listView;
	private MusicListAdapter adapter;
	
	private View loadingView;
	private ImageView loadingImage;
	AnimationDrawable loadingAnimation;
	
	/**
	 * Taken from the "index" argument. It decides whether onCreate loads at once (0 and 2) or
	 * waits for the refresh broadcast, picks the request's type parameter, and suffixes both
	 * broadcast action names.
	 */
	private int tabType = 0;
	/**
	 * 0 selects the collected-items endpoint instead of the per-type list; the value is also sent
	 * as musicTypeId.
	 */
	private int musicTypeId = 0;
	RefreshReceiver refreshReceiver = null;
	ScrollTopReceiver scrollTopReceiver = null;
	/**
	 * Last page successfully appended. A load-more requests pageNo+1 and only advances pageNo when
	 * that page comes back non-empty.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Lets RefreshReceiver trigger a load only on the first broadcast it receives.
	 */
	private boolean firstLoad = true;

	/**
	 * True makes loadMusicList restart at page 1 and replace musicItems; false appends the next
	 * page.
	 */
	private boolean refreshing = true;
	/**
	 * Each row's JSON object flattened to string pairs, read by the adapter through keys such as
	 * name, second, url, musicItemId and isCollect.
	 */
	private List<Map<String, String>> musicItems = new ArrayList<Map<String,String>>();
	/**
	 * Set by onLoadMore and cleared by either callback, so a second load-more cannot start while
	 * one is in flight.
	 */
	private boolean loading = false;
	
	private Handler handler = new Handler();
	
	//播放中的信息
	public static int playingPosition = -1;
	/**
	 * Static so the playing row is shared across instances. playingType holds the tabType that
	 * started playback and playingPosition holds the row index, which is -1 when nothing plays.
	 */
	private static MusicListAdapter.ListItemHolder playingHolder;
	private static AudioPlayer audioPlayer;
	private static int playingType = -1;
	
	/**
	 * Remaining free downloads reported by the server. -1 switches the dialog text to the VIP
	 * message, and 0 blocks downloading.
	 */
	public static int freeDownCount = 0;
	public static String email = "";
	
	/**
	 * screenHeight is clamped to the smaller screen dimension in onCreateView.
	 */
	int screenHeight;
	int screenWidth;
	
	/**
	 * Built on the first download tap and reused afterwards.
	 */
	DownLoadDialog downloadDialog = null;
	/**
	 * Assigned when the dialog is created and null until then, which is why loadDownloadInfo
	 * checks them before writing.
	 */
	EditText emailEdit;
	TextView freeCountText;
	/**
	 * Row id captured when the dialog is opened and sent by its download button.
	 */
	private String selectedMusicItemId = "";
	
	/**
	 * Example: with pageNo 3, a load-more sends 4. If page 4 has items, pageNo becomes 4. If it is
	 * empty, pageNo stays 3 and the next load-more asks for 4 again. A refresh resets pageNo to 1
	 * before sending it.
	 */
	private void loadMusicList() {
		HttpParams params = new HttpParams();
		
		if(refreshing) {
			pageNo = 1;
			params.put("pageNo", pageNo);
		} else {
			params.put("pageNo", pageNo+1);
		}
		
		params.put("pageSize", pageSize);
		params.put("musicTypeId", musicTypeId);
		
		// tabType 0 sends type 2, tabType 1 sends type 1, and any other tab sends no type at all.
		if(tabType == 0) {
			params.put("type", 2);
		} else if(tabType == 1) {
			params.put("type", 1);
		}
		
		String url = musicTypeId == 0?"listCollectMusicItem.do":"listMusicItem.do";
		
		OkGo.<JSONObject>post(MyApplication.baseUrl+url).tag(this)
		.params(params)
		.execute(new JsonCallback() {

			@Override
			public void onSuccess(int status, String message, JSONObject data, String currentUrl) throws Exception {
				loading = false;
				// getJSONArray sits outside the try below, so an absent musicItemList throws out
				// of onSuccess before the list, adapter or loading indicator is touched.
				JSONArray musicItemList = data.getJSONArray("musicItemList");
				if(refreshing) {
					musicItems.clear();
				} else {
					if(musicItemList.length() > 0) {
						pageNo++;
					}
				}
				
				// A malformed element stops the loop, but items already added stay and the adapter
				// is still notified.
				try {
					for (int i = 0; i < musicItemList.length(); i++) {
						JSONObject musicItemJson = musicItemList.getJSONObject(i);
						Map<String, String> map = JsonUtils.jsonToMap(musicItemJson);
						musicItems.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// The loading overlay only shows until the first response; later responses find it
				// gone and skip this.
				if(loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.GONE);
					if(loadingAnimation.isRunning()) {
						loadingAnimation.stop();
					}
				}
				// Both completion calls run regardless of which gesture started the request,
				// ending whichever indicator is active.
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
			}
			
			@Override
			public void onError(String msg) {
				super.onError(msg);
				// Clearing loading lets the user retry load-more after a failure; pageNo is left
				// unchanged.
				loading = false;
				if(loadingView.getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.GONE);
					if(loadingAnimation.isRunning()) {
						loadingAnimation.stop();
					}
				}
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				ToastUtil.show(msg);
			}
		});
	}
	
	//加载音乐下载信息
	private void loadDownloadInfo() {
		// Sends no parameters; the response fills the shared freeDownCount and email.
		HttpParams params = new HttpParams();
		
		OkGo.<JSONObject>post(MyApplication.baseUrl+"musicDownloadInfo.do").tag(this)
		.params(params)
		.execute(new JsonCallback() {

			@Override
			public void onSuccess(int status, String message, JSONObject data, String currentUrl) throws Exception {
				freeDownCount = data.getInt("freeDownCount");
				email = data.getString("email");
				
				// The dialog may not exist yet; it reads the same static fields when it is
				// created.
				if(emailEdit != null) {
					emailEdit.setText(email);
				}
				if(freeCountText != null) {
					freeCountText.setText(Html.fromHtml(freeDownCount==-1?"您是囍云VIP，可免费下载所有婚礼音乐":"您本周还可免费下载<font color='#f55e54'>"+freeDownCount+"</font>首音乐"));
				}
			}
		});
	}
	
	//更新播放次数
	private void updatePlayCount(String musicItemId) {
		HttpParams params = new HttpParams();
		params.put("musicItemId", musicItemId);
		
		// Fire-and-forget: the response is ignored.
		OkGo.<JSONObject>post(MyApplication.baseUrl+"updateMusicPlayCount.do").tag(this)
		.params(params)
		.execute(new JsonCallback() {

			@Override
			public void onSuccess(int status, String message, JSONObject data, String currentUrl) throws Exception {
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing arguments leave tabType and musicTypeId at 0.
		Bundle bundle = getArguments();
		if(bundle != null) {
			tabType = bundle.getInt("index", 0);
			musicTypeId = bundle.getInt("musicTypeId", 0);
		}
		
		//第一次加载
		if(tabType == 0 || tabType == 2) {
			loadMusicList();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Action names carry tabType, so each tab reacts only to its own broadcasts. Both
		// receivers are unregistered in onDestroyView.
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("musicItemFragment" + tabType);
		getActivity().registerReceiver(refreshReceiver, refreshFilter);
		
		scrollTopReceiver = new ScrollTopReceiver();
		IntentFilter scollTopFilter = new IntentFilter();
		scollTopFilter.addAction("musicItemScrollTopFragment" + tabType);
		getActivity().registerReceiver(scrollTopReceiver, scollTopFilter);
		
		screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the smaller dimension; for example, a 1920 by 1080 screen gives screenHeight 1080.
		if(screenHeight>screenWidth) {
			screenHeight = screenWidth;
		}
		
		final View v = inflater.inflate(R.layout.fragment_music_item, null);
		
		loadingView = v.findViewById(R.id.loading);
		loadingImage = (ImageView) v.findViewById(R.id.load_image);
		// The spinner starts as soon as the view exists and is stopped by the first load callback.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
		
		listView = (RefreshAndLoadMoreListView) v.findViewById(R.id.list_view);
		adapter = new MusicListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Subtracts the header row from the clicked position; position 0 also maps to item
				// 0.
				if(position > 0) {
					position -= 1;
				}
				
				Map<String, String> music = musicItems.get(position);
				
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		listView.setonRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {
			
			@Override
			public void onLoadMore() {
				// Load-more is ignored while a request is outstanding; refresh below has no such
				// guard.
				if(!loading) {
					loading = true;
					refreshing = false;
					loadMusicList();
				}
			}
			
			@Override
			public void onRefresh() {
				refreshing = true;
				loadMusicList();
			}
		});
		
		loadDownloadInfo();
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the tab that started playback frees the shared player, so destroying another tab
		// leaves it playing.
		if(audioPlayer != null && playingType == tabType) {
			audioPlayer.release();
			audioPlayer = null;
			playingPosition = -1;
			playingHolder = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in onCreateView.
		getActivity().unregisterReceiver(refreshReceiver);
		getActivity().unregisterReceiver(scrollTopReceiver);
	}
	
	class MusicListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListItemHolder holder;
			// Recycled rows keep their holder in the view tag. Every field below is rebound on
			// each call, so a reused row never shows a previous item's state.
			if(convertView==null) {
				holder = new ListItemHolder();
				
				convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_music, null);
				holder.itemLayout = convertView.findViewById(R.id.middle_layout);
				holder.progressLayout = convertView.findViewById(R.id.item_progress_layout);
				holder.seekBar = (SeekBar) convertView.findViewById(R.id.seek_bar);
				holder.titleText = (TextView) convertView.findViewById(R.id.text_name);
				holder.durationText = (TextView) convertView.findViewById(R.id.text_time);
				holder.downloadButton = (ImageView) convertView.findViewById(R.id.button_download);
				holder.collectButton = (ImageView) convertView.findViewById(R.id.button_collect);
				holder.playButton = (ImageView) convertView.findViewById(R.id.button_playing);
				
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			} 
			
			final Map<String, String> item = musicItems.get(position);
			holder.titleText.setText(item.get("name"));
			// Example: 3725 seconds gives hours 1, remainder 125, minutes 2, remainder 5, text
			// 1时2分5秒. 3600 gives just 1时, and 0 gives an empty string. The second value must parse
			// as an int.
			int duration = Integer.parseInt((item.get("second")));
			int hours = duration / 3600;
			if(hours > 0) {
				duration = duration % 3600;
			}
			int minutes = duration /  60;
			if(minutes > 0) {
				duration = duration % 60;
			}
			String durationText = "";
			if(hours > 0) {
				durationText += hours + "时";
			}
			if(minutes > 0) {
				durationText += minutes + "分";
			}
			if(duration > 0) {
				durationText += duration + "秒";
			}

			// The highlight needs both playingType and playingPosition to match, so the same index
			// in another tab stays unhighlighted.
			if(playingType == tabType && playingPosition == position) {
				holder.seekBar.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(getResources().getColor(R.color.text_red));
				holder.playButton.setImageResource(R.drawable.ic_music_playing);
				holder.seekBar.setVisibility(View.VISIBLE);
				holder.progressLayout.setVisibility(View.VISIBLE);
			} else {
				holder.seekBar.setVisibility(View.GONE);
				holder.progressLayout.setVisibility(View.INVISIBLE);
				holder.seekBar.setVisibility(View.GONE);
				holder.playButton.setImageResource(R.drawable.ic_music_play);
				holder.titleText.setTextColor(getResources().getColor(R.color.black));
			}
			holder.durationText.setText(durationText);
			holder.collectButton.setImageResource(TextUtils.equals(item.get("isCollect"), "1")?R.drawable.ic_music_collected:R.drawable.ic_music_collect);
			
			// Tapping the playing row stops and releases the player. Tapping another row resets
			// the old row's views, marks this one, binds its seek bar and starts its url. The play
			// button below runs the same logic.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent("5me_5_04_play");
					if(playingType == tabType && playingPosition == position) {
						if(playingHolder != null) {
							playingHolder.progressLayout.setVisibility(View.INVISIBLE);
							playingHolder.seekBar.setVisibility(View.GONE);
							playingHolder.playButton.setImageResource(R.drawable.ic_music_play);
							playingHolder.titleText.setTextColor(getResources().getColor(R.color.black));
							if(audioPlayer != null) {
								audioPlayer.release();
								audioPlayer = null;
							}
							playingPosition = -1;
						}
					} else {
						// A player released by a stop is recreated lazily on the next play.
						if(audioPlayer == null) {
							audioPlayer = new AudioPlayer();
						}
						if(playingPosition != -1) {
							if(playingHolder != null) {
								playingHolder.progressLayout.setVisibility(View.INVISIBLE);
								playingHolder.seekBar.setVisibility(View.GONE);
								playingHolder.playButton.setImageResource(R.drawable.ic_music_play);
								playingHolder.titleText.setTextColor(getResources().getColor(R.color.black));
							}
						}
						playingPosition = position;
						// Later clicks use this static holder to reset this row's views.
						playingHolder = holder;
						playingHolder.titleText.setTextColor(getResources().getColor(R.color.text_red));
						playingHolder.playButton.setImageResource(R.drawable.ic_music_playing);
						playingHolder.seekBar.setVisibility(View.VISIBLE);
						playingHolder.progressLayout.setVisibility(View.VISIBLE);
						if(audioPlayer != null) {
							audioPlayer.bindSeekBar(playingHolder.seekBar);
						}
						// Keeps the last dragged position and seeks only when the drag ends.
						// Example: progress 50 of max 100 on a 200000 ms track gives startPosition
						// 100000.
						class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
							int startPosition;
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if(audioPlayer != null) {
									audioPlayer.mediaPlayer.seekTo(startPosition);
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if(audioPlayer!= null) {
									startPosition = (progress *audioPlayer.mediaPlayer.getDuration()/seekBar.getMax());
								}
							}
						}
						playingHolder.seekBar.setOnSeekBarChangeListener(new SeekBarListener());

						
						// Playback is queued on mainHandler instead of started inline, and it is
						// skipped when the item has no url.
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(audioPlayer != null) {
									if(item.get("url") != null) {
										audioPlayer.play(item.get("url"));
									}
								}
							}
						});
						// The play count is updated on every start, not when stopping.
						updatePlayCount(item.get("musicItemId"));
					}
					// Set on both branches, so after a stop playingType still holds this tab while
					// playingPosition is -1.
					playingType = tabType;
				}
			});
			
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(downloadDialog == null) {
						downloadDialog = new DownLoadDialog(getActivity());
					}
					// The id is only replaced while the dialog is closed, so the id sent matches
					// the row that opened it.
					if(!downloadDialog.isShowing()) {
						selectedMusicItemId = musicItems.get(position).get("musicItemId");
						downloadDialog.show();
					}
					StatisticsUtil.onEvent("5me_5_07_download");
				}
			});
			
			holder.collectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent("5me_5_06_itemCollect");
					// Only "0" collects; any other value, including a missing key, takes the
					// uncollect branch.
					if(TextUtils.equals(item.get("isCollect"), "0")) {
						HttpParams params = new HttpParams();
						params.put("musicItemId", item.get("musicItemId"));
						
						OkGo.<JSONObject>post(MyApplication.baseUrl+"collectMusic.do").tag(TeamHomeDynamicFragment.this)
						.params(params)
						.execute(new JsonCallback() {

							@Override
							public void onSuccess(int status, String message, JSONObject data, String currentUrl) throws Exception {
								// Updating the map keeps the icon correct when this row is rebound
								// later.
								item.put("isCollect", "1");
								holder.collectButton.setImageResource(R.drawable.ic_music_collected);
								ToastUtil.showSuccess("收藏成功");
							}
							
						});
					} else {
						HttpParams params = new HttpParams();
						params.put("musicItemId", item.get("musicItemId"));
						
						OkGo.<JSONObject>post(MyApplication.baseUrl+"uncollectMusic.do").tag(TeamHomeDynamicFragment.this)
						.params(params)
						.execute(new JsonCallback() {

							@Override
							public void onSuccess(int status, String message, JSONObject data, String currentUrl) throws Exception {
								item.put("isCollect", "0");
								holder.collectButton.setImageResource(R.drawable.ic_music_collect);
								ToastUtil.showSuccess("取消收藏成功");
							}
							
						});
					}
				}
			});
			
			
			// Mirrors the row-layout click handler above.
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent("5me_5_04_play");
					if(playingType == tabType && playingPosition == position) {
						if(playingHolder != null) {
							playingHolder.progressLayout.setVisibility(View.INVISIBLE);
							playingHolder.seekBar.setVisibility(View.GONE);
							playingHolder.playButton.setImageResource(R.drawable.ic_music_play);
							playingHolder.titleText.setTextColor(getResources().getColor(R.color.black));
							if(audioPlayer != null) {
								audioPlayer.release();
								audioPlayer = null;
							}
							playingPosition = -1;
						}
					} else {
						if(audioPlayer == null) {
							audioPlayer = new AudioPlayer();
						}
						if(playingPosition != -1) {
							if(playingHolder != null) {
								playingHolder.progressLayout.setVisibility(View.INVISIBLE);
								playingHolder.seekBar.setVisibility(View.GONE);
								playingHolder.playButton.setImageResource(R.drawable.ic_music_play);
								playingHolder.titleText.setTextColor(getResources().getColor(R.color.black));
							}
						}
						playingPosition = position;
						playingHolder = holder;
						playingHolder.titleText.setTextColor(getResources().getColor(R.color.text_red));
						playingHolder.playButton.setImageResource(R.drawable.ic_music_playing);
						playingHolder.seekBar.setVisibility(View.VISIBLE);
						playingHolder.progressLayout.setVisibility(View.VISIBLE);
						if(audioPlayer != null) {
							audioPlayer.bindSeekBar(playingHolder.seekBar);
						}
						class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
							int startPosition;
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if(audioPlayer != null) {
									audioPlayer.mediaPlayer.seekTo(startPosition);
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if(audioPlayer!= null) {
									startPosition = (progress *audioPlayer.mediaPlayer.getDuration()/seekBar.getMax());
								}
							}
						}
						// Each play installs a fresh listener that seeks whatever player is
						// current.
						playingHolder.seekBar.setOnSeekBarChangeListener(new SeekBarListener());

						
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(audioPlayer != null) {
									if(item.get("url") != null) {
										audioPlayer.play(item.get("url"));
									}
								}
							}
						});
						updatePlayCount(item.get("musicItemId"));
					}
					playingType = tabType;
				}
			});
			
			return convertView;
		}
		
		/**
		 * Views of one recycled row; the playing row's holder is also kept statically as
		 * playingHolder.
		 */
		class ListItemHolder {
			View itemLayout;
			View progressLayout;
			SeekBar seekBar;
			TextView titleText;
			TextView durationText;
			ImageView downloadButton;
			ImageView collectButton;
			ImageView playButton;
		}
	}
	
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first broadcast loads; later ones are ignored.
			if(firstLoad) {
				firstLoad = false;
				loadMusicList();
			}
		}
	}
	
	class ScrollTopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Jumps to the top, then also animates there.
			listView.setSelection(0);
			listView.setSelectionAfterHeaderView();
			listView.smoothScrollToPosition(0);
		}
	}
	
	/**
	 * Dialog for emailing a track. It shows the free-download count and email, offers upload,
	 * invite and VIP paths, and validates input before requesting the download.
	 */
	class DownLoadDialog extends BaseDialog {

		public DownLoadDialog(Context context) {
			super(context, R.style.dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
			View view=layoutInflater.inflate(R.layout.dialog_music_download, null, false);
			setContentView(view);
			
			final TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(Html.fromHtml("上传10首音乐，可以获得<font color='#f55e54'>2个月VIP权限</font>"));
			final Button uploadButton = (Button) view.findViewById(R.id.uploadButton);
			uploadButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openActivity(MusicUploadActivity.class);
					StatisticsUtil.onEvent("5me_5_08_upload");
				}
			});
			final Button invitedButton = (Button) view.findViewById(R.id.invitedButton);
			invitedButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downloadDialog.dismiss();
					// The invite link carries the stored access token as a query parameter.
					String url = MyApplication.baseUrl+"appweb/musicInvite.do?accessToken="+AppPreferenceStore.getAccessToken();
					SharePopupWindow sharePopupWindow = new SharePopupWindow(getActivity(), getActivity(),"我正在用“囍云”婚礼人工具，推荐给你。", "策划师找主持、四大金刚、档期管理、团队管理", null, url, new ShareHelper.ShareCallback() {
						
						@Override
						public void success() {
						}
						
						@Override
						public void start() {
						}
					});
					sharePopupWindow.show(getActivity());
					StatisticsUtil.onEvent("5me_5_09_invite");
				}
			});
			final Button vipButton = (Button) view.findViewById(R.id.vipButton);
			vipButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("enterType", 2);
					openActivityWithExtras(MusicVipActivity.class, map);
					StatisticsUtil.onEvent("5me_5_10_vip");
				}
			});
			
			// Assigning these fields lets a later loadDownloadInfo response update the open
			// dialog.
			emailEdit = (EditText) view.findViewById(R.id.emailEdit);
			if(emailEdit != null) {
				emailEdit.setText(email);
			}
			freeCountText = (TextView) view.findViewById(R.id.freeCountText);
			if(freeCountText != null) {
				freeCountText.setText(Html.fromHtml(freeDownCount==-1?"您是囍云VIP，可免费下载所有婚礼音乐":"您本周还可免费下载<font color='#f55e54'>"+freeDownCount+"</font>首音乐"));
			}
			Button downloadButton = (Button) view.findViewById(R.id.downloadButton);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This local email shadows the static field: the typed value is sent, but the
					// static keeps the loaded value.
					String email = emailEdit.getText().toString().trim();
					if (TextUtils.isEmpty(email)) {
						ToastUtil.show("请输入音乐下载邮箱");
						return;
					}
					
					Pattern pattern = Pattern
							.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
					Matcher mc = pattern.matcher(email);
					if(!mc.matches()) {
						ToastUtil.show("请输入正确的邮箱地址");
						return;
					}
					
					// The dialog closes before the quota check, so the zero-quota alert takes its
					// place.
					if(downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}

					// Only exactly 0 blocks; -1 (VIP) and positive counts go on to the request.
					if(freeDownCount == 0) {
						new AlertDialog(getActivity()).builder()
						.setTitle("提示")
						.setMsg("本月免费下载次数已使用完，您可以开通VIP，免费下载所有婚礼音乐。")
						.setCancelable(false)
						.setPositiveButton("开通VIP", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("enterType", 2);
								openActivityWithExtras(MusicVipActivity.class, map);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							}
						}).show();
						return;
					}
					
					HttpParams params = new HttpParams();
					
					params.put("musicItemId", selectedMusicItemId);
					params.put("email", email);
					
					OkGo.<JSONObject>post(MyApplication.baseUrl+"musicDownload.do").tag(TeamHomeDynamicFragment.this)
					.params(params)
					.execute(new ProgressJsonCallback(getActivity(),"下载音乐") {

						@Override
						public void onSuccess(int status, String message, JSONObject data, String currentUrl)
								throws Exception {
							// The count is only refreshed when the server returns it.
							if(!data.isNull("freeDownCount")) {
								freeDownCount = data.getInt("freeDownCount");
								if(freeCountText != null) {
									freeCountText.setText(Html.fromHtml(freeDownCount==-1?"您是囍云VIP，可免费下载所有婚礼音乐":"您本周还可免费下载<font color='#f55e54'>"+freeDownCount+"</font>首音乐"));
								}
							}
							
							showAlert("下载音乐成功！音乐已通过邮件发送到您的邮箱中！");
						}
						
					});
				}
			});
			
		}
	}

}
