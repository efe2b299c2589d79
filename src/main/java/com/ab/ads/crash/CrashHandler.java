/*
 * Installs itself as the process-wide uncaught exception handler, writes a JSON crash report into
 * the app's cache directory, then passes the exception on to the handler that was installed before
 * it. init has to run before any crash, because it captures the previous default handler and the
 * application context that writeCrashLog needs for the cache directory. The report combines an
 * error type, the stack trace, and the configured platform keys and app ids joined into strings.
 * The map then goes through RequestParams.addCommonParams and is written out with Gson.
 */
package com.ab.ads.crash;

import android.content.Context;
import android.util.Log;

import decoder.PrefsConstants;

import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.constans.ABAdConstans;
import com.ab.ads.download.RequestParams;
import com.ab.ads.enums.AdErrorType;
import com.bellalor.commonlib.utils.LogUtils;
import com.google.gson.ab.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    /**
     * Set by init and null until then, so a crash before init makes writeCrashLog throw;
     * uncaughtException catches and logs that.
     */
    private Context context;

    /**
     * 单例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private CrashHandler() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Saved before the replacement so crashes still reach whatever handler was active before
        // this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing the report is logged and swallowed, so the original exception
        // still goes on to the steps below.
        try {
            writeCrashLog(ex);
        } catch (Exception e) {
            LogUtils.errorCaller(Log.getStackTraceString(e), false);
        }
        ex.printStackTrace();
        // Chaining keeps the platform's normal crash behaviour; if there was no previous handler,
        // the process is killed directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 结束程序
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // 用分隔符拼接列表元素
    private String joinList(List<String> list) {
        // A null list gives an empty string, and the separator goes only between elements, never
        // after the last one.
        String s = "";

        if (list == null) {
            return s;
        }

        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                s += list.get(i);
            } else {
                s += list.get(i) + PrefsConstants.decode(new byte[]{}, "");
            }
        }

        return s;
    }

    private void writeCrashLog(Throwable ex) throws IOException {
        File cacheDir = context.getCacheDir();
        File crashLog = new File(cacheDir + PrefsConstants.decode(new byte[]{}, "") + ABAdConstans.CRASH_LOG_NAME);
        // FileWriter opens the file without append, so each crash replaces the previous report.
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(crashLog)));
        Map<String, Object> infoDto = new HashMap<>();
        infoDto.put(PrefsConstants.decode(new byte[]{}, ""),
                "" + AdErrorType.CRASH.getAdType());
        infoDto.put(PrefsConstants.decode(new byte[]{}, ""),
                Log.getStackTraceString(ex));

        Map<Integer, String> map = AbAdConfigManager.getInstance().getUnionAppIdMap();
        // Both lists are filled in the same loop, so position i in each joined string refers to
        // the same map entry.
        List<String> list = new ArrayList<String>();
        List<String> listKey = new ArrayList<String>();
        Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
        for (Map.Entry<Integer, String> entry : entrySet) {
            String adAppId = entry.getValue();
            listKey.add(String.valueOf(entry.getKey()));
            list.add(adAppId);
        }
        infoDto.put(PrefsConstants.decode(new byte[]{}, ""), joinList(list));
        infoDto.put(PrefsConstants.decode(new byte[]{}, ""), joinList(listKey));
        // The map returned by addCommonParams, not infoDto itself, is what gets serialized as one
        // JSON line.
        HashMap<String, Object> params = RequestParams.addCommonParams(infoDto);
        Gson gson = new Gson();
        printWriter.println(gson.toJson(params));
        // Closing flushes the buffered writer; until then the report may not be on disk.
        printWriter.close();
    }
}
