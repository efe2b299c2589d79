// Stand-in for OkGo 2.x (com.lzy.okgo, not served): downloads the answer into destFileDir/destFileName,
// reporting downloadProgress on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        // This stub takes no file name from the answer when destFileName is null, unlike OkGo;
        // File(dir, null) throws.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = System.currentTimeMillis(), lastPost = 0, done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                // at most one progress report every 100 ms, and always the last one
                if (now - lastPost >= 100 || done == total) {
                    lastPost = now;
                    final long current = done;
                    final long speed = current * 1000 / Math.max(1, now - start);
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(current, total,
                            total > 0 ? current * 1f / total : 0f, speed));
                }
            }
        }
        return file;
    }
}
