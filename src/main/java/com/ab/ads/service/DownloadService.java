/*
 * Runs as a started service that turns each start intent carrying a URL, package name and app name
 * into one of three outcomes: launching the app if it is installed, installing an APK already
 * present under the public downloads folder, or enqueueing a DownloadManager download. onCreate
 * creates the DownloadManager handle and the pendingDownloads map and registers the two receivers
 * that onDestroy unregisters. Each enqueued download is kept in pendingDownloads under its
 * DownloadManager id. DownloadReceiver passes finished ids to onDownloadComplete, which installs
 * the APK on success or discards the download on failure.
 */
package com.ab.ads.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.LongSparseArray;
import androidx.core.content.FileProvider;

import decoder.StringDecoder2;

import com.ab.ads.entity.DownLoad;
import com.ab.ads.receiver.DownloadReceiver;
import com.ab.ads.receiver.installedReceiver;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.StorageUtils;
import com.bellalor.commonlib.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 后台APK下载服务
 */
public class DownloadService extends Service {
    /**
     * 下载地址的Intent参数名
     */
    public static final String EXTRA_URL = StringDecoder2.decode(new byte[]{}, "");
    public static final String EXTRA_PKG_NAME = StringDecoder2.decode(new byte[]{}, "");
    public static final String EXTRA_APP_NAME = StringDecoder2.decode(new byte[]{}, "");
    /**
     * 外部储存根目录
     */
    private String storageRoot;
    /**
     * APK 的下载地址
     */
    private String url;
    /**
     * Values from the most recent start intent; each onStartCommand overwrites them, so earlier
     * requests survive only as entries in pendingDownloads.
     */
    private String pkgName;
    private String appName;
    /**
     * 下载管理
     */
    private DownloadManager downloadManager;
    /**
     * 正在下载的列表
     */
    private LongSparseArray<DownLoad> pendingDownloads;
    /**
     * 安装应用的广播
     */
    private BroadcastReceiver installReceiver;
    /**
     * 下载完成的广播接收
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    private static final Uri BASE_URI = Uri.parse(StringDecoder2.decode(new byte[]{}, ""));

    public DownloadService() {
        this.installReceiver = new installedReceiver();
        // Concatenating with an empty string stores the directory's path text, captured once at
        // construction and reused by getDownloadPath.
        this.storageRoot = "" + Environment.getExternalStorageDirectory();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化下载并注册Receiver
        initDownloader();
        Logger.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registerReceiver calls made in initDownloader.
        unregisterReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
        // 获取需要下载的app url
        if (intent != null) {
            this.url = intent.getStringExtra(EXTRA_URL);
            this.pkgName = intent.getStringExtra(EXTRA_PKG_NAME);
            this.appName = intent.getStringExtra(EXTRA_APP_NAME);
            // The request is handled with the values just stored in the fields above.
            handleDownloadRequest(url, pkgName, appName);
        } else {
            // A null intent carries no request, so the service stops itself instead of acting on
            // the previous values.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理下载或安装逻辑：
     * 1. 首先判断所下载的应用程序是否已安装
     * 2. 如果未安装，接着判断是否存在相同的安装包文件名
     * 3. 否则开始下载程序
     */
    private void handleDownloadRequest(String url, String pkgName, String appName) {
        // The checks run from cheapest outcome to costliest: an installed app is only launched,
        // and an APK found on disk is installed without any network use.
        if (isPackageInstalled(pkgName)) {
            // 已安装直接启动
            launchApp(pkgName);
        } else {
            // 判断是否下载过该安装包
            if (isApkDownloaded(appName)) {
                // 直接执行安装
                installApk(appName, pkgName);
            } else {
                // With nothing installed, no file on disk and an empty URL, the request ends
                // silently.
                if (TextUtils.isEmpty(url))
                    return;
                // 开始下载任务
                if (!isDownloading(url)) {
                    DownLoad downLoadBean = new DownLoad();
                    downLoadBean.setUrl(url);
                    downLoadBean.setPkName(pkgName);
                    downLoadBean.setAppName(appName);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // isApkDownloaded and installApk rebuild a path from tagPrefix and appName
                    // under the downloads directory, so this file name must stay in step with
                    // getDownloadPath and those two methods.
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            StringConfig.tagPrefix + StringDecoder2.decode(new byte[]{}, "") + appName + StringDecoder2.decode(new byte[]{}, ""));
                    request.setTitle(appName);
                    request.setDescription(StringDecoder2.decode(new byte[]{}, ""));
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    long downloadId = downloadManager.enqueue(request);
                    // Recording the id is what lets onDownloadComplete recognise this download;
                    // ids that are not recorded are ignored there.
                    pendingDownloads.append(downloadId, downLoadBean);
                    ToastUtils.getInstance().showShortToast(appName + StringDecoder2.decode(new byte[]{}, ""));
                } else {
                    ToastUtils.getInstance().showShortToast(appName + StringDecoder2.decode(new byte[]{}, ""));
                }
            }
        }
    }

    /**
     * 初始化下载设置<br />
     * 1. 获取{@linkplain DownloadManager}<br />
     * 2. 注册广播{@linkplain BroadcastReceiver}<br />
     * 3. 处理下载路径<br />
     * 4. 初始化正在下载的Map
     */
    private void initDownloader() {
        downloadManager = (DownloadManager) getSystemService(StringDecoder2.decode(new byte[]{}, ""));
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the public downloads directory if it is missing; the boolean result is not
        // checked.
        file.mkdir();
        registerReceiver(downloadReceiver, new IntentFilter(StringDecoder2.decode(new byte[]{}, "")));
        registerReceiver(installReceiver, new IntentFilter(StringDecoder2.decode(new byte[]{}, "")));
        // The map is created only here, so isDownloading and onDownloadComplete depend on onCreate
        // having run.
        pendingDownloads = new LongSparseArray<>();

    }

    /**
     * 取消并注销广播
     */
    private void unregisterReceivers() {
        // Any exception, such as IllegalArgumentException for a receiver that is not registered,
        // is swallowed; if the first unregister throws, the second is skipped.
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * 判断APK是否已经下载过
     *
     * @param appName APP应用名称，即为文件名
     */
    public boolean isApkDownloaded(String appName) {
        String downloadPath = getDownloadPath();
        // Only the file's existence is tested, not whether it is complete or a valid APK.
        return StorageUtils.fileExists(downloadPath + StringDecoder2.decode(new byte[]{}, "") +
                appName + StringDecoder2.decode(new byte[]{}, ""));
    }

    /**
     * 获取下载的路径
     */
    private String getDownloadPath() {
        // Built from storageRoot plus the downloads folder name and tagPrefix, joined by decoded
        // separators.
        return storageRoot + StringDecoder2.decode(new byte[]{}, "") +
                Environment.DIRECTORY_DOWNLOADS + StringDecoder2.decode(new byte[]{}, "") + StringConfig.tagPrefix;
    }

    /**
     * 下载完成回调
     *
     * @param id 下载的文件id
     */
    public void onDownloadComplete(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(StringDecoder2.decode(new byte[]{}, "")));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // 不是本服务发起的下载
                    if (pendingDownloads.get(id) == null) {
                        break;
                    }
                    // 下载完成安装APK
                    String filePath = pendingDownloads.get(id).getAppName();
                    // An empty app name skips installation and leaves the entry in the map, but
                    // the toast below is still shown.
                    if (!"".equals(filePath)) {
                        installApk(filePath, pendingDownloads.get(id).getPkName());
                        // Removing the entry after installing means a repeated broadcast for the
                        // same id installs nothing.
                        pendingDownloads.remove(id);
                    }
                    ToastUtils.getInstance().showShortToast(filePath + StringDecoder2.decode(new byte[]{}, ""));
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    // 清除已下载的内容
                    downloadManager.remove(id);
                    pendingDownloads.remove(id);
                    break;
                }
            }
        }
        cursor.close();
    }

    /**
     * 判断当前的下载地址是否已在下载中
     *
     * @param url 下载地址
     */
    private boolean isDownloading(String url) {
        // Linear scan over all pending entries, matching on exact URL equality.
        for (int i = 0; i < pendingDownloads.size(); i++) {
            long key = pendingDownloads.keyAt(i);
            DownLoad entity = pendingDownloads.get(key);
            if (entity.getUrl().equals(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 安装App
     *
     * @param appName App安装包名称
     * @param pkgName 包名
     */
    private void installApk(String appName, String pkgName) {
        Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                appName + StringDecoder2.decode(new byte[]{}, "") + pkgName, true);
        // On API 26 and later, if this app may not request installs, the settings screen opens and
        // the method returns; nothing retries, so only a later call that reaches installApk
        // installs the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                openInstallSettings();
                return;
            }
        }
        Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
        // 安装
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String apkPath = getDownloadPath() + StringDecoder2.decode(new byte[]{}, "") + appName + StringDecoder2.decode(new byte[]{}, "");
        File file = new File(apkPath);
        Uri uriForFile;
        String type;
        // Below API 24 the APK is addressed by a plain parsed URI. From 24 on, a FileProvider
        // content URI is used, and its authority (package name plus a decoded suffix) must match a
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 24) {
            uriForFile = Uri.parse(StringDecoder2.decode(new byte[]{}, "") + getDownloadPath() + StringDecoder2.decode(new byte[]{}, "") + appName + StringDecoder2.decode(new byte[]{}, ""));
            type = StringDecoder2.decode(new byte[]{}, "");
        } else {
            uriForFile = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + StringDecoder2.decode(new byte[]{}, ""), file);
            // The grant flags let the receiving installer open the content URI, which it could not
            // read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            type = StringDecoder2.decode(new byte[]{}, "");
        }
        intent.setDataAndType(uriForFile, type);
        startActivity(intent);
    }

    /**
     * 打开安装权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallSettings() {
        // The URI is built from this app's own package name, so the settings screen opens for this
        // app.
        Uri packageUri = Uri.parse(StringDecoder2.decode(new byte[]{}, "") + getPackageName());
        Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""), packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 判断包名对应的应用是否已安装
     *
     * @param pkgName 包名
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageInfo packageInfo;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package raises NameNotFoundException, which is mapped to "not installed".
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * 启动应用
     */
    public void launchApp(String pkgName) {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            Intent resolveIntent = new Intent(StringDecoder2.decode(new byte[]{}, ""), null);
            resolveIntent.addCategory(StringDecoder2.decode(new byte[]{}, ""));
            resolveIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0);

            // An empty result list makes next() throw NoSuchElementException; the catch below
            // swallows it, so nothing is launched.
            ResolveInfo resolveInfo = resolveInfoList.iterator().next();
            if (resolveInfo != null) {

                String className = resolveInfo.activityInfo.name;

                Intent intent = new Intent(StringDecoder2.decode(new byte[]{}, ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The component pairs the requested package with the class of the first matching
                // activity.
                ComponentName cn = new ComponentName(pkgName, className);

                intent.setComponent(cn);
                this.startActivity(intent);


            }
        } catch (Exception e) {

        }

    }
}
