package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import com.welvolio.backend.BackendStub;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleSmokeTest {
    @Rule public BackendStub backend = new BackendStub();
    @Test public void open() throws Exception {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-li", "李四", "3");
        backend.add("dynamics", PeopleSession.record("userAccessToken", "tok-li", "type", "3", "content", "x", "title", "t", "images", "[]", "time", "1"), "dynamicId");
        backend.add("teams", PeopleSession.record("teamId", "7", "name", "团队", "logo", ""));
        String[] names = System.getProperty("smoke", "").split(",");
        for (String n : names) {
            if (n.isEmpty()) continue;
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.welvolio.activity." + n);
            Intent i = new Intent().putExtra("userAccessToken", "tok-li").putExtra("accessToken", "tok-li").putExtra("dynamicId", "1")
                    .putExtra("teamId", "7").putExtra("images", "a.jpg,b.jpg").putExtra("href", "https://v.qq.com/x/page/k001.html")
                    .putExtra("prices", "[]").putExtra("priceDesc", "d").putExtra("role", 3);
            try {
                Robolectric.buildActivity(c, i).setup();
                backend.settle();
                System.err.println("SMOKE ok " + n);
            } catch (Throwable t) {
                System.err.println("SMOKE FAIL " + n + " " + t);
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.welvolio")) { System.err.println("SMOKE   at " + e); break; }
                System.err.println("SMOKE   root " + r);
            }
        }
    }
}
