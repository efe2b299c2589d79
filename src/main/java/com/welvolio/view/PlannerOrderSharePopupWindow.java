/*
 * Bottom share sheet for a planner order with two actions. One sends a web page share built from
 * the image, title, desc and url that setShareData stored. The other has the server render a chart
 * picture for the order, downloads it into the app's image folder, registers it with the media
 * scanner and tells the user it is in the album. setShareType picks which of three server
 * endpoints renders the chart, and setShareData must run before either button is tapped so the
 * share fields and plannerOrderId are filled.
 */
package com.welvolio.view;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Passes null as the base-class argument, so generateCustomView always receives a null Void and
 * builds the same layout.
 */
public class PlannerOrderSharePopupWindow extends BottomPushPopupWindow<Void> {
    //人员联系表
    public final static int TYPE_PERSON_CONTRACT=1;
    //时间接亲表
    public final static int TYPE_TIME_ARRANGE=2;
    //仪式流程表
    public final static int TYPE_RITE_PROCESS=3;

    /**
     * Chooses the chart endpoint and dialog label; any value other than TYPE_TIME_ARRANGE or
     * TYPE_RITE_PROCESS falls back to the person contact chart.
     */
    private int type=TYPE_PERSON_CONTRACT;

    /**
     * Web page share fields, read from the map given to setShareData; a key missing from that map
     * leaves the field null.
     */
    private String image;
    private String title;
    private String desc;
    private String url;

    /**
     * Sent as the only request parameter to the chart endpoint.
     */
    private String plannerOrderId;

    /**
     * Written just before the download starts and read in the download callback to tell the media
     * scanner which file to index.
     */
    private String imagePath;
    public PlannerOrderSharePopupWindow(Context context) {
        super(context, null);
    }

    @Override
    protected View generateCustomView(Void arg) {
        final View view = View.inflate(context, R.layout.share_window_order, null);

        view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the share starts, and both share callbacks are
                // left empty, so nothing here reacts to the outcome.
                dismiss();
                ShareHelper.shareWebpageToSession(context, image, title, desc, url, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
            }
        });
        view.findViewById(R.id.wechatmoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chart path runs as two chained requests: a POST that returns the image URL,
                // then a GET that saves the file.
                dismiss();
                //请求服务端生成分享图片，下载后保存到相册
                String apiPath="";
                // The endpoint is picked from type at tap time, so setShareType may be called at
                // any point before the tap.
                if(type==TYPE_RITE_PROCESS){
                    //仪式流程表
                    apiPath="getPlannerOrderRiteProcessShareImage.do";
                }else if(type==TYPE_TIME_ARRANGE){
                    //时间接亲表
                    apiPath="getPlannerOrderTimeArrangeShareImage.do";
                }else{
                    //人员联系表
                    apiPath="getPlannerOrderPersonContractShareImage.do";
                }

                HttpParams params = new HttpParams();
                params.put("plannerOrderId",plannerOrderId);
                // Both timeouts are 90 * 1000 = 90000 ms, 90 seconds, leaving room for the server
                // to render the image; the request is tagged with the context.
                OkGo.post(MyApplication.BASE_URL+apiPath)
                        .tag(context)
                        .params(params).readTimeOut(90 * 1000).writeTimeOut(90 * 1000)
                        .execute(new JsonCallback() {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                // The toast tells the user the image is being generated and asks
                                // them to wait.
                                ToastUtil.show("正在生成图片，请稍后");
                            }

                            @Override
                            public void onError(String errorMessage) {
                                super.onError(errorMessage);
                            }

                            @Override
                            public void onSuccess(int code, String msg, JSONObject data, String rawResponse) throws Exception {
                                // Only code 1 counts as success; any other code shows the server
                                // message as a toast and stops.
                                if (code == 1) {
                                    String imageUrl = data.getString("image");
                                    // The file name is the text after the last slash, so
                                    // "img/2/card.jpg" gives "card.jpg"; a URL without a slash
                                    // gives -1 + 1 = 0, which keeps the whole string.
                                    String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                                    // The save folder is created if missing, so the target file
                                    // has a parent directory.
                                    File baseFolder = new File(MyApplication.getSaveImageDir());
                                    if (!baseFolder.exists()) {
                                        baseFolder.mkdirs();
                                    }
                                    //创建文件夹，和文件
                                    File mFile = new File(baseFolder,fileName);
                                    imagePath=mFile.getAbsolutePath();
                                    // An earlier file with the same name is deleted first, so a
                                    // fresh download replaces it.
                                    if (mFile.exists()) {
                                        mFile.delete();
                                    }
                                    if (!mFile.getParentFile().exists()) {
                                        mFile.getParentFile().mkdirs();
                                    }
                                    // An empty file is created at the target; the FileCallback is
                                    // then given the same folder and name to write the body into.
                                    mFile.createNewFile();
                                    OkGo.get(imageUrl)
                                            .tag(context)
                                            .execute(new FileCallback(mFile.getParentFile().getAbsolutePath(), mFile.getName()) {
                                                @Override
                                                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                                }
                                                @Override
                                                public void onSuccess(File s, Call call, Response response) {
                                                    // Scanning the saved path makes the picture show up
                                                    // in the gallery; it uses the imagePath field set
                                                    // before the GET began.
                                                    MediaScannerConnection.scanFile(context, new String[]{imagePath}, null, null);

                                                    // The label mirrors the endpoint choice, with the
                                                    // same fallback to the person contact chart.
                                                    String typeName="";
                                                    if(type==TYPE_RITE_PROCESS){
                                                        //仪式流程表
                                                        typeName="仪式流程表";
                                                    }else if(type==TYPE_TIME_ARRANGE){
                                                        //时间接亲表
                                                        typeName="时间接亲表";
                                                    }else{
                                                        //人员联系表
                                                        typeName="人员联系表";
                                                    }
                                                    // The dialog names the chart and says the picture
                                                    // was saved to the album and can be sent to friends
                                                    // from a chat app; its confirm button only closes
                                                    // it.
                                                    new AlertDialog(context).builder()
                                                            .setTitle("提示")
                                                            .setMsg(typeName+"图片已保存到本地相册，打开微信选择图片直接发送给好友！")
                                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            }).show();
                                                }
                                            });
                                } else {
                                    // Shows the server-provided message when code is not 1.
                                    ToastUtil.show(msg);
                                }
                            }
                        });
            }
        });
        return view;
    }

    /**
     * Copies four share fields out of the map and keeps the order id that the chart request sends.
     */
    public void setShareData(Map<String, String> data,String plannerOrderId) {
        this.image = data.get("image");
        this.title = data.get("title");
        this.desc = data.get("desc");
        this.url = data.get("url");

        this.plannerOrderId=plannerOrderId;
    }

    /**
     * Sets which chart endpoint and label the next chart tap uses.
     */
    public void setShareType(int type){
        this.type=type;
    }
}
