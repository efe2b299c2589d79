// Stand-in for OkGo 2.x (com.lzy.okgo, not served): a POST, as a form, or multipart when asked or
// when it carries files; upProgress reports the upload.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest extends BaseRequest<PostRequest> {
    private boolean isMultipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    @Override
    public Request buildRequest(AbsCallback<?> callback) {
        RequestBody body;
        if (!isMultipart && params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet())
                for (String value : e.getValue()) form.add(e.getKey(), value);
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet())
                for (String value : e.getValue()) multipart.addFormDataPart(e.getKey(), value);
            for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet())
                for (File file : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            // Only multipart bodies with a callback are wrapped for upProgress here, so plain form
            // posts never report upload progress in this stub, unlike OkGo, which wraps every
            // request body.
            body = callback == null ? multipart.build() : new ProgressBody(multipart.build(), callback);
        }
        return requestBuilder().url(url).post(body).build();
    }

    /** Counts the bytes written and posts upProgress to the main thread. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    // A report is posted after every chunk written, with no minimum gap between
                    // reports, unlike OkGo's own upload progress, which is throttled as the
                    // download path in FileCallback is.
                    OkGo.getInstance().getDelivery().post(() -> callback.upProgress(current, total,
                            total > 0 ? current * 1f / total : 0f, speed));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
