/*
 * Base for schedule screens that provides a confirmation dialog for deleting all schedule demo
 * data. Confirming posts to deleteScheduleDemoData.do with no parameters. A success code shows the
 * server message and calls ScheduleNotifier.notifyRefresh; other codes and errors show an error
 * toast, and cancelling sends nothing.
 */
package com.welvolio.fragment;

import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import org.json.JSONObject;

public class ScheduleBaseFragment extends BaseFragment {

    /**
     * Protected so subclasses can open it from their own controls; the request is tagged with the
     * hosting activity.
     */
    protected void showClearScheduleDemoDialog(){
        new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("确定删除所有档期示例数据？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HttpParams params = new HttpParams();

                        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "deleteScheduleDemoData.do").tag(getActivity()).params(params);

                        request.execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                            @Override
                            public void onError(String err) {
                                super.onError(err);
                                ToastUtil.showError(err);
                            }

                            @Override
                            public void onSuccess(int resultCode, String msg, JSONObject json, String suid) throws Exception {
                                if (resultCode == 1) {
                                    ToastUtil.showMessage(msg);

                                    // The dialog reloads nothing itself; only this notification
                                    // tells other code that the schedule data changed.
                                    ScheduleNotifier.notifyRefresh(getActivity());

                                } else {
                                    ToastUtil.showError(msg);
                                }
                            }
                        });

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

}
