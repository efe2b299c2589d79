/*
 * Runs the app's real OkGo request path against a local JDK HttpServer that echoes the posted
 * result, message and name back as JSON, so each test chooses its answer by what it posts.
 * Recorder writes each callback into events. post() clears events and sends, and waitDone() spins
 * the main looper until onAfter has run. The tests cover result-code routing and toasts, the fixed
 * fields and signature added to requests, cache-then-request order, messages for HTTP, parse and
 * connection failures, cancellation closing a progress dialog, and multipart upload and download
 * progress.
 */
package com.welvolio.callback;

import android.app.Activity;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.sun.net.httpserver.HttpServer;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.HashUtils;
import com.welvolio.util.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's request path: RequestSigner, OkGo's callback order and JsonCallback's result and error rules. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {
    /**
     * lastForm, lastAgent and lastBody are written on the server's thread and read only after
     * waitDone, once the request has finished.
     */
    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    private Map<String, String> lastForm;
    private String lastAgent, lastBody;

    @Before
    public void startServer() throws Exception {
        // answers with the result and message that were posted, so each rule is asked for by the test
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            lastBody = new String(in, StandardCharsets.ISO_8859_1);
            lastAgent = ex.getRequestHeaders().getFirst("User-Agent");
            String path = ex.getRequestURI().getPath(), answer = "";
            int code = 200;
            try {
                // download.do sends 20000 digits, broken.do a 500 with no body and garbled.do
                // non-JSON; other paths echo the form, and slow.do sleeps 3 s first so it can be
                // cancelled.
                if (path.endsWith("download.do")) answer = "0123456789".repeat(2000);
                else if (path.endsWith("broken.do")) code = 500;
                else if (path.endsWith("garbled.do")) answer = "<html>";
                else {
                    if (path.endsWith("slow.do")) Thread.sleep(3000);
                    lastForm = form(lastBody);
                    answer = new JSONObject().put("result", Integer.parseInt(lastForm.get("result")))
                            .put("message", lastForm.get("message")).put("data", new JSONObject().put("echo", lastForm.get("name"))).toString();
                }
            } catch (Exception e) {
                // Any exception while reading the form or its result turns into a 500.
                code = 500;
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which an empty answer needs;
            // otherwise the exact byte count is sent.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Port 0 let the system pick a free port, which goes into the base URL every request uses.
        MyApplication.setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the signing property makes later tests start without it.
        System.clearProperty("welvolio.signStr");
    }

    /**
     * Decodes an urlencoded body into a TreeMap, so iteration follows key order as the signature
     * check needs; empty pairs, as from a trailing &, are skipped.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /**
     * Callbacks are delivered on the main looper, which Robolectric runs only when idled, so this
     * loop idles it every 5 ms for up to 10 s until onAfter is seen.
     */
    private void waitDone() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("after") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("request finished", events.contains("after"));
    }

    private class Recorder extends JsonCallback {
        @Override
        public void onBefore(BaseRequest request) {
            // super is called so JsonCallback's own onBefore still runs.
            super.onBefore(request);
            events.add("before");
        }

        @Override
        public void onSuccess(int result, String message, JSONObject data, String json) throws Exception {
            events.add("success " + result + " " + data.getString("echo"));
        }

        @Override
        public void onResultError(String message) {
            events.add("resultError " + message);
        }

        @Override
        public void onError(String error) {
            events.add("error " + error);
        }

        @Override
        public void onAfter(String s, Exception e) {
            events.add("after");
        }
    }

    /**
     * Every post carries name 张三, which comes back as data.echo, and is tagged with the test
     * instance.
     */
    private List<String> post(String path, String result, String message) throws Exception {
        events.clear();
        HttpParams params = new HttpParams();
        params.put("result", result);
        params.put("message", message);
        params.put("name", "张三");
        OkGo.<String>post(MyApplication.baseUrl + path).tag(this).params(params).execute(new Recorder());
        waitDone();
        return new ArrayList<>(events);
    }

    @Test
    public void resultCodesGoToTheirCallbacksInOrder() throws Exception {
        // Results 1 and 2 both reach onSuccess; 0 goes to onResultError and also toasts its
        // message; -1 reaches neither callback yet still toasts.
        assertEquals(List.of("before", "success 1 张三", "after"), post("a.do", "1", "好"));
        assertEquals(List.of("before", "success 2 张三", "after"), post("a.do", "2", "好"));
        assertEquals(List.of("before", "resultError 手机号已注册", "after"), post("a.do", "0", "手机号已注册"));
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("before", "after"), post("a.do", "-1", "请先登录"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsAreSignedOverTheSortedParams() throws Exception {
        // With the secret set, the posted form gains accessToken from preferences, an empty
        // authToken, deviceType android, and the signature under the empty key.
        System.setProperty("welvolio.signStr", "secret");
        AppPreferenceStore.setAccessToken("token-1");
        post("a.do", "1", "好");
        assertTrue(lastAgent.startsWith("hunyu_android "));
        assertEquals("token-1", lastForm.get("accessToken"));
        assertEquals("", lastForm.get("authToken"));
        assertEquals("android", lastForm.get("deviceType"));
        // The expected signature hashes key=value of every other field, sorted and joined with &,
        // plus the secret; fields a=1 and b=2 give the hash of "a=1&b=2secret".
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : lastForm.entrySet()) {
            if (e.getKey().isEmpty()) continue;
            if (signed.length() > 0) signed.append('&');
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(HashUtils.hash(signed + "secret"), lastForm.get(""));
    }

    @Test
    public void aCachedFirstPageShowsBeforeTheAnswer() throws Exception {
        // The first round caches page1; in the second, the cached 旧 arrives before the fresh 新.
        // events is cleared each round, so only the second round's order is checked.
        for (String name : new String[]{"旧", "新"}) {
            events.clear();
            HttpParams params = new HttpParams();
            params.put("result", "1");
            params.put("message", "好");
            params.put("name", name);
            OkGo.post(MyApplication.baseUrl + "page.do").params(params).cacheKey("page1")
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new Recorder() {
                @Override
                public void onCacheSuccess(int result, String message, JSONObject data, String json) throws Exception {
                    events.add("cache " + data.getString("echo"));
                }
            });
            waitDone();
        }
        assertEquals(List.of("before", "cache 旧", "success 1 新", "after"), events);
    }

    @Test
    public void failuresBecomeMessages() throws Exception {
        // A 500 becomes the server-error text with its code, non-JSON gives a parse toast, and
        // with the server stopped the connect failure gives the timeout text.
        assertEquals(List.of("before", "error 服务器错误：500", "after"), post("broken.do", "1", ""));
        post("garbled.do", "1", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("解析数据失败！", ShadowToast.getTextOfLatestToast());
        server.stop(0);
        assertEquals(List.of("before", "error 连接超时，请重试", "after"), post("a.do", "1", ""));
    }

    @Test
    public void cancelledRequestClosesItsProgressDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
        HttpParams params = new HttpParams();
        params.put("result", "1");
        // The progress callback shows a dialog at start; slow.do holds its answer 3 s, so the
        // cancel after 300 ms lands first, only onAfter runs, and the dialog is dismissed.
        OkGo.post(MyApplication.baseUrl + "slow.do").tag(activity).params(params).execute(new ProgressJsonCallback(activity) {
            @Override
            public void onSuccess(int result, String message, JSONObject data, String json) {
                events.add("success");
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                events.add("after");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300);
        OkGo.getInstance().cancelTag(activity);
        waitDone();
        assertEquals(List.of("after"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filesGoUpAsMultipartAndComeDownWithProgress() throws Exception {
        // A three-byte file in the cache dir goes up as multipart, and the body the server saw
        // names its file.
        File photo = new File(MyApplication.getInstance().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        HttpParams params = new HttpParams();
        params.put("result", "1");
        params.put("file", photo);
        events.clear();
        OkGo.post(MyApplication.baseUrl + "upload.do").params(params).isMultipart(true).execute(new Recorder());
        waitDone();
        assertTrue(lastBody.contains("filename=\"photo.jpg\""));

        events.clear();
        // Progress keeps the last current and total; both end at 20000, ten digits repeated 2000
        // times, and the saved file has that length.
        final long[] progress = new long[2];
        OkGo.get(MyApplication.baseUrl + "download.do").execute(new FileCallback(photo.getParent(), "down.txt") {
            @Override
            public void downloadProgress(long current, long total, float fraction, long speed) {
                progress[0] = current;
                progress[1] = total;
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                events.add("success " + file.length());
            }

            @Override
            public void onAfter(File file, Exception e) {
                events.add("after");
            }
        });
        waitDone();
        assertEquals(List.of("success 20000", "after"), events);
        assertEquals(20000, progress[0]);
        assertEquals(20000, progress[1]);
    }
}
