/*
 * Walks the first-run path screen by screen, building each next activity from the intent the
 * previous one started, and prints a summary of every screen. next resolves the started intent's
 * class by name, builds it with that intent and passes it to show. show idles the main looper,
 * prints any new server paths and then prints the screen's visible texts. The calls field counts
 * the backend paths already printed, so each printCalls prints only paths added since the last
 * call. texts and collect walk the view tree depth-first, and find returns the first visible view
 * of a given type.
 */
package com.welvolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welvolio.activity.WelcomeActivity;
import com.welvolio.backend.BackendStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start command"): a fresh install started at the launcher under
 * Robolectric, against the backend stand-in, with one registered user (start.phone /
 * start.password), through privacy consent, the guide and the login to the home hub. It prints
 * every screen it passes, what it shows and the server calls it made.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

    @Rule
    public BackendStub backend = new BackendStub();

    private int calls;

    @Test
    public void fromWelcomeToTheHub() {
        // The login typed below must match the registered user, so the same phone and password
        // values feed both. Each can be overridden with a system property.
        String phone = System.getProperty("start.phone", "13800000000");
        String password = System.getProperty("start.password", "123456");
        Map<String, String> user = new LinkedHashMap<>();
        user.put("phone", phone);
        user.put("password", password);
        user.put("name", "星禾");
        user.put("role", "2");
        user.put("province", "浙江");
        user.put("city", "杭州");
        // A random access token is generated for the registered user on each run.
        user.put("accessToken", UUID.randomUUID().toString());
        backend.add("users", user, "hunyu");
        System.out.println("backend stand-in at " + backend.url() + ", registered user " + phone + " / " + password);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("   dialog: " + texts(privacy.getWindow().getDecorView()));
        System.out.println("   -> agree");
        privacy.findViewById(R.id.button_yes).performClick();
        // Advances the main looper clock by three seconds, so work the welcome screen posts with a
        // delay of up to that long runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Activity guide = next(welcome);
        ViewPager pages = guide.findViewById(R.id.vp);
        System.out.println("   " + pages.getAdapter().getCount() + " guide pages");
        // The button is looked for only after moving to the last page (count − 1; with 4 pages,
        // index 3).
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("   -> last page, tap");
        // Takes the first visible Button anywhere in the guide's window.
        find(guide.getWindow().getDecorView(), Button.class).performClick();

        Activity login = next(guide);
        ((EditText) login.findViewById(R.id.edtPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        System.out.println("   -> " + phone + " / " + password + ", 登录");
        login.findViewById(R.id.btnLogin).performClick();
        // Waits until the stub has seen login.do before the login screen's started intent is read.
        backend.waitForCall("login.do");

        Activity hub = next(login);
        backend.idle();
        TabHost tabs = hub.findViewById(android.R.id.tabhost);
        // Selects each tab in turn and idles the stub before printing that tab's label texts and
        // content texts.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            backend.idle();
            System.out.println("   tab " + texts(tabs.getTabWidget().getChildTabViewAt(i)) + ": "
                    + texts(tabs.getTabContentView()));
        }
        printCalls();
    }

    /** Starts what the activity started, prints it. */
    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Building with the started intent passes its extras on to the next screen.
        return show(Robolectric.buildActivity(classOf(intent), intent).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that cannot be loaded fails the run as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private Activity show(Activity activity) {
        // Idles first, so text set by posted work shows up in the printed summary.
        shadowOf(Looper.getMainLooper()).idle();
        printCalls();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private void printCalls() {
        List<String> all = backend.paths();
        // Resumes from the last printed index: with calls at 3 and 5 recorded paths, it prints
        // entries 3 and 4 and leaves calls at 5.
        for (; calls < all.size(); calls++) System.out.println("   server: " + all.get(calls));
    }

    /** The texts a user sees, in layout order. */
    private static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        String all = String.join(" | ", out);
        // Caps the summary at 160 characters: a 200-character join prints its first 160 characters
        // followed by "…".
        return all.length() > 160 ? all.substring(0, 160) + "…" : all;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty field falls back to its hint. The hint may be null, which the next check
            // covers.
            if (t.length() == 0) t = ((TextView) v).getHint();
            // Newlines become spaces, so one view's text stays on a single output line.
            if (t != null && t.length() > 0) out.add(t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Pre-order search: a visible view of the type is returned before its children are
        // searched. An invisible match is passed over, but its children are still searched.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
