/*
 * Fetches the word text of one openWord record from openWordDetailWord.do using the openWordId
 * extra, shows it and keeps it in a field, and lets the title button copy that kept text to the
 * clipboard, confirming with a toast and a dialog.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class OpenWordWordActivity extends BaseActivity {
	private TextView tvWord;
	private String word;

	@Override
	public void loadData() {

		HttpParams params = new HttpParams();
		params.put("openWordId", getIntent().getStringExtra("openWordId"));

		// The request is tagged with this activity so OkGo can cancel it by tag; the word field
		// stays null until onSuccess fills it.
		OkGo.<String>post(MyApplication.serverUrl + "openWordDetailWord.do").tag(this).params(params)
				.execute(new ProgressJsonCallback(this, "") {

					@Override
					public void onSuccess(int result, String message, JSONObject dataObject, String dataStr)
							throws Exception {

						word = dataObject.getString("word");
						tvWord.setText(word);

					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openwordword);
		setTitleMessage("");
		setBackButton();
		loadData();
		setTitleButton("", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.copyToClipboard(getApplicationContext(), word);

				ToastUtil.showToast("复制台词成功！");
				showAlertDialog("台词已复制到粘贴板！");


			}
		});
	}
}
