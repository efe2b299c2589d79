/*
 * Builds the add-evaluation screen: a grid backed by an empty map list, whose item binder sets
 * nothing, and a row of five rating images. The images are found by the id names ivEvaluate1 to
 * ivEvaluate5. Each gets an EvaluateClickListener holding its zero-based index, and tapping one
 * fills that image and every image before it while emptying the rest.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateActivity extends BaseActivity {
	private MapListAdapter adapter;
	private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
	private GridView gridView;
	private List<ImageView> ivEvaluates = new ArrayList<>();

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		setTitleMessage("添加评价");
		setBackButton();
		
		new HashMap<String, Object>();

		
		
		adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder,Map<String, String> map, int position) {
			}
		}, R.layout.item_add_image);

		gridView.setAdapter(adapter);

		
		// Ids are resolved at runtime from their names, so ivEvaluates holds the images in order 1
		// to 5. Each listener's index equals its image's place in that list.
		for (int i = 1; i <= 5; i++) {
			ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("ivEvaluate" + i, "id", getPackageName()));
			ivEvaluates.add(imageView);
			imageView.setOnClickListener(new EvaluateClickListener(i - 1));
		}

	}

	class EvaluateClickListener implements View.OnClickListener {
		private int position = 0;

		public EvaluateClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			// For example, tapping the third image (position 2) sets indices 0 to 2 to
			// evaluate_xhl and indices 3 and 4 to evaluate_wxh.
			for (int i = 0; i <= position; i++) {
				ivEvaluates.get(i).setImageResource(R.drawable.evaluate_xhl);
			}
			for (int i = position + 1; i < ivEvaluates.size(); i++) {
				ivEvaluates.get(i).setImageResource(R.drawable.evaluate_wxh);
			}
		}
	}
	
	
}
