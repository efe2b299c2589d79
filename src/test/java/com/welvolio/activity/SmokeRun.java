package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvolio.backend.BackendStub;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Throwaway: opens every declared activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SmokeRun {

    @Rule
    public BackendStub backend = new BackendStub();

    static final Map<String, Function<Intent, Intent>> EXTRAS = new HashMap<>();

    static final Map<String, Runnable> PREP = new HashMap<>();

    static Function<Intent, Intent> kv(Object... a) {
        return i -> {
            for (int k = 0; k < a.length; k += 2) {
                Object v = a[k + 1];
                if (v instanceof Integer) i.putExtra((String) a[k], (Integer) v);
                else if (v instanceof Boolean) i.putExtra((String) a[k], (Boolean) v);
                else if (v instanceof android.os.Parcelable) i.putExtra((String) a[k], (android.os.Parcelable) v);
                else if (v instanceof java.io.Serializable && !(v instanceof String)) i.putExtra((String) a[k], (java.io.Serializable) v);
                else i.putExtra((String) a[k], (String) v);
            }
            return i;
        };
    }

    static {
        // AddScheduleActivity's alarm row
        EXTRAS.put("AddScheduleAlarmActivity", kv("scheduleDate", "2030-05-01", "scheduleTime", 1, "specificTime", "10:00", "position", 0,
                "alarmAndroidId1", "1", "alarmAndroidId2", "2", "alarmIosId", "", "type", "1", "address", "杭州", "time", "2030-05-01 10:00",
                "comment", "", "alarmTime1", "2030-04-30 10:00", "alarmTime2", ""));
        EXTRAS.put("HomePhotoActivity", kv("scheduleEdit", true, "position", 0, "images", "a.jpg,b.jpg"));
        EXTRAS.put("MusicItemActivity", kv("musicTypeId", "1"));
        EXTRAS.put("PlannerScheduleAddActivity", kv("scheduleAccessToken", "token-smoke", "scheduleDate", "2030-05-01", "time", "1",
                "address", "杭州", "priceTotal", "1000", "pricePaid", "100", "scheduleType", "1", "tradeType", "1", "scheduleComment", "", "protocols", "[]"));
        EXTRAS.put("PlannerScheduleDetailActivity", kv("scheduleId", "1", "scheduleAccessToken", "token-smoke", "scheduleDate", "2030-05-01", "time", "1",
                "lunar", "", "address", "杭州", "priceTotal", "1000", "pricePaid", "100", "scheduleAvatar", "", "state", "1", "plannerComment", "",
                "scheduleComment", "", "protocols", "[]", "scheduleType", "1", "tradeType", "1"));
        EXTRAS.put("RongPhotoActivity", kv("photo", android.net.Uri.parse("file:///tmp/p.jpg"), "thumbnail", android.net.Uri.parse("file:///tmp/t.jpg")));
        com.welvolio.domain.Schedule sch = new com.welvolio.domain.Schedule();
        sch.setScheduleId(1L);
        EXTRAS.put("ScheduleAlarmActivity", kv("schedule", sch, "marryDate", "2030-05-01", "type", 1, "address", "杭州", "time", "10:00", "comment", ""));
        EXTRAS.put("WeddingOrderUserPriceEditListActivity", kv("citys", "[{\"province\":\"浙江\",\"city\":\"杭州\",\"marketPrice\":\"100\",\"cooperationPrice\":\"80\"}]"));
        EXTRAS.put("SignInClickAdSplashActivity", kv("adType", "1", "splashId", "slot-1"));
        EXTRAS.put("SignInCenterInterstitialActivity", kv("isClickAdIntegral", false));
        com.ab.ads.entity.WebIntentData web = new com.ab.ads.entity.WebIntentData();
        web.SetLandingUrl("http://127.0.0.1:9/landing.html");
        EXTRAS.put("ABAdWebActivity", kv("", web));
        EXTRAS.put("ABAdX5WebActivity", kv("", web));
        Runnable music = MediaSession::music, words = MediaSession::openWords;
        PREP.put("MusicPlayActivity", music);
        PREP.put("OpenWordPlayActivity", () -> {
            com.welvolio.service.OpenWordService.currentPlayOpenWord = PeopleSession.record("openWordId", "1", "title", "一生一世", "name", "李主持",
                    "role", "2", "accessToken", "tok-li", "musicSecond", "95", "date", "05-01", "url", "http://127.0.0.1:9/a.mp3",
                    "logo", "http://127.0.0.1:9/a.png", "word", "0", "musicBgUrl", "0", "avatar", "");
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            words.run();
        });
        PREP.put("SchoolActivity", words);
        PREP.put("PlannerHomeHotMoreActivity", () -> com.welvolio.util.AppPreferenceStore.setProvince("浙江"));
        PREP.put("ScheduleAlarmActivity", () -> org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0)));
        Runnable sdk = () -> {
            boolean[] ok = {false};
            com.welvolio.util.MyApplication.ensureInit(() -> ok[0] = true);
            long end = System.currentTimeMillis() + 10000;
            while (!ok[0] && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        };
        PREP.put("SignInClickAdSplashActivity", sdk);
        PREP.put("SignInCenterInterstitialActivity", sdk);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> acts() throws Exception {
        List<Object[]> r = new ArrayList<>();
        String only = System.getProperty("smoke.only", "");
        for (String l : Files.readAllLines(new File("/tmp/smoke_acts.txt").toPath())) {
            if (l.trim().isEmpty()) continue;
            if (!only.isEmpty() && !l.matches(".*(" + only + ")$")) continue;
            r.add(new Object[]{l.trim()});
        }
        return r;
    }

    private final String name;

    public SmokeRun(String name) {
        this.name = name;
    }

    static final String[] IDS = {"teamId", "1", "id", "1", "scheduleId", "1", "plannerOrderId", "1", "openWordId", "1", "dynamicId", "1", "bookId", "1",
            "accessToken", "tok-li", "userAccessToken", "tok-li", "weddingOrderUserId", "1", "scheduleOtherId", "1", "wenJuanUserId", "1",
            "weddingOrderId", "1", "liveId", "1", "courseId", "1", "name", "李主持"};

    private void seed(Map<String, String> me) {
        me.put("teamId", "1");
        me.put("teamAdmin", "1");
        me.put("phone", "13800000000");
        Map<String, String> li = PeopleSession.user(backend, "tok-li", "李主持", "2");
        li.put("teamId", "1");
        backend.add("teams", PeopleSession.record("teamId", "1", "name", "喜乐团队", "createAccessToken", "token-smoke", "province", "浙江", "city", "杭州",
                "logo", "", "homeUrl", "", "homeImage", ""), "teamId");
        backend.add("schedules", PeopleSession.record("scheduleId", "1", "accessToken", "token-smoke", "scheduleDate", "2030-05-01", "time", "1",
                "address", "杭州", "comment", ""), "scheduleId");
        backend.add("scheduleOthers", PeopleSession.record("scheduleOtherId", "1", "accessToken", "token-smoke", "scheduleDate", "2030-05-01",
                "scheduleId", "1", "content", "试妆"), "scheduleOtherId");
        backend.add("plannerOrders", PeopleSession.record("plannerOrderId", "1", "accessToken", "token-smoke", "weddingDate", "2030-05-01"), "plannerOrderId");
        backend.add("openWords", PeopleSession.record("openWordId", "1", "title", "一生一世", "name", "李主持", "role", "2", "accessToken", "tok-li",
                "musicSecond", "95", "date", "05-01", "url", "http://127.0.0.1:9/a.mp3", "logo", "http://127.0.0.1:9/a.png", "word", "词", "musicBgUrl", "0", "avatar", ""), "openWordId");
        backend.add("dynamics", PeopleSession.record("dynamicId", "1", "userAccessToken", "tok-li", "type", "1", "content", "作品", "images", "", "title", "作品"), "dynamicId");
        backend.add("books", PeopleSession.record("bookId", "1", "accessToken", "token-smoke", "userAccessToken", "tok-li", "bookDate", "2030-05-01", "time", "1"), "bookId");
        backend.add("templates", PeopleSession.record("accessToken", "token-smoke", "template", ""));
        backend.add("weddingOrderUsers", PeopleSession.record("weddingOrderUserId", "1", "accessToken", "tok-li", "weddingOrderId", "1"), "weddingOrderUserId");
        backend.add("wenJuanUsers", PeopleSession.record("wenJuanUserId", "1", "scheduleId", "1", "name", "新娘"), "wenJuanUserId");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void opens() throws Throwable {
        Map<String, String> me = PeopleSession.signIn(backend, "token-smoke", "星禾", System.getProperty("smoke.role", "2"));
        if (Boolean.getBoolean("smoke.seed")) seed(me);
        String result = "OK";
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out, err = System.err;
        System.setOut(new java.io.PrintStream(buf, true));
        System.setErr(new java.io.PrintStream(buf, true));
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            if (Boolean.getBoolean("smoke.seed")) kv((Object[]) IDS).apply(i);
            Function<Intent, Intent> f = EXTRAS.get(c.getSimpleName());
            if (f != null) i = f.apply(i);
            Runnable prep = PREP.get(c.getSimpleName());
            if (prep != null) prep.run();
            org.robolectric.android.controller.ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).create();
            if (ac.get().isFinishing()) result = "OK finishes in onCreate";
            else ac.start().postCreate(null).resume().visible();
            backend.idle();
            backend.settle();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            result = "FAIL " + sw;
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        StringBuilder logs = new StringBuilder();
        for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs())
            if (li.type >= android.util.Log.WARN) logs.append(li.type).append(' ').append(li.tag).append(": ").append(li.msg).append(li.throwable == null ? "" : " " + li.throwable).append('\n');
        try (FileWriter w = new FileWriter(System.getProperty("smoke.out", "/tmp/smoke_out") + "/" + name + ".txt")) {
            w.write(result + "\n--- calls\n" + String.join("\n", backend.paths()) + "\n--- out\n" + buf.toString().replace("Invalid ID 0x00000000.\n", "") + "--- log\n" + logs);
        }
    }
}
