/*
 * Base fragment that owns a progress dialog, turns a map of extras into an Intent for opening
 * other activities, and forwards Tencent SDK results to a shared listener. onCreate must run
 * before the progress methods, since it is what builds the dialog; calling them earlier meets a
 * null dialog.
 */
package com.welvolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.welvolio.util.ShareHelper;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseProgressDialog;
import com.tencent.tauth.Tencent;

import java.util.Map;

/**
 * 基类Fragment
 */
public class BaseFragment extends Fragment {

    protected View rootView;
	/**
	 * Created in onCreate with the no-argument constructor, so it binds to the looper of the
	 * thread running onCreate and is null before that.
	 */
	protected Handler handler;
	// posts to the main thread from any thread, usable before onCreate
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Built once in onCreate with the host activity, then reused by showProgress,
	 * setProgressMessage and dismissProgress.
	 */
	private BaseProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		progressDialog=new BaseProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * 构建跳转用的Intent
	 * 
	 * @param cls
	 * @param parameters
	 * @return Intent
	 */
	private Intent buildIntent(Class cls, Map<String, ?> parameters) {
		Intent intent = new Intent(getActivity(), cls);
		if (parameters != null) {
            for (Map.Entry<String, ?> entry : parameters.entrySet()) {
                Object value = entry.getValue();
                // A null value becomes an empty string, so it is stored in the Intent as a String
                // extra rather than as a missing key.
                if (value == null) {
                    value = "";
                }

                // Each boxed type is parsed back from its own toString, so the extra keeps its
                // primitive type: Integer 5 is put as int 5, and Long 5 as long 5.
                if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(),
                            Boolean.parseBoolean(value.toString()));
                } else if (value instanceof Float) {
                    intent.putExtra(entry.getKey(),
                            Float.parseFloat(value.toString()));
                } else if (value instanceof Double) {
                    intent.putExtra(entry.getKey(),
                            Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(),
                            Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(),
                            Long.parseLong(value.toString()));
                } else {
                    // Every other type, including String, Short or a custom object, is stored as
                    // its toString text.
                    intent.putExtra(entry.getKey(), value.toString());
                }
            }
		}
		return intent;
	}

	//关闭progress
	public void dismissProgress() {
		// Dismisses only while the dialog is showing, so calling this with no dialog up does
		// nothing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

    public void setProgressMessage(String msg) {
	    progressDialog.setMessageText(msg);
    }




	/**
	 * 弹出提示
	 * 
	 * @param str
	 */
	protected void showAlert(String str) {
		// The positive button's listener is empty, so the button does no work of its own here.
		new AlertDialog(this.getActivity()).builder().setTitle("提示").setMsg(str)
				.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

	//显示progress
	public void showProgress(String msg){
		// The message is set before show, so the dialog opens with the new text; startAnim runs
		// only after show.
		setProgressMessage(msg);
		progressDialog.show();
        progressDialog.startAnim();
	}

	/**
	 * 导航到其它页面
	 * 
	 * @param cls
	 */
	public void openActivity(Class cls) {
		openActivityWithExtras(cls, null);
	}

	/**
	 * 导航到其它页面
	 * 
	 * @param cls
	 * @param parameters
	 */
	public void openActivityWithExtras(Class cls,
			Map<String, Object> parameters) {
		Intent intent = buildIntent(cls, parameters);
		startActivity(intent);
	}

	/**
	 * 打开其它页面等待返回
	 * 
	 * @param cls
	 * @param parameters
	 * @param requestCode
	 */
	public void openActivityForResult(Class cls,
			Map<String, ?> parameters, int requestCode) {
		Intent intent = buildIntent(cls, parameters);
		this.startActivityForResult(intent, requestCode);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将QQ SDK的返回结果交给分享回调
        if(requestCode == 10103
                || requestCode == 10104  || requestCode == 11103 || requestCode == 11104){
            // Only these four request codes are forwarded, and ShareHelper.qqListener receives the
            // outcome.
            Tencent.onActivityResultData(requestCode,resultCode,data, ShareHelper.qqListener);
        }

        // A separate path: for request 10100 the data goes to handleResultData, but only with one
        // of the three listed result codes.
        if(requestCode == 10100){
            if(resultCode == 10103
                    || resultCode == 10104 || resultCode == 11103){
                Tencent.handleResultData(data, ShareHelper.qqListener);
            }
        }

    }

    @Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
