package com.welvolio.activity;

import android.os.SystemClock;
import android.view.View;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Test side: users of the backend stand-in, and signing one of them in on this device. */
class PeopleSession {

    /**
     * Empty strings fill the fields that screens read, so user records have no missing keys.
     */
    static Map<String, String> user(BackendStub backend, String token, String name, String role) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("accessToken", token);
        u.put("name", name);
        u.put("role", role);
        u.put("province", "浙江");
        u.put("city", "杭州");
        for (String k : new String[]{"avatar", "homeImage", "homeUrl", "phone", "teamId", "teamName", "rongUserId", "attention"}) u.put(k, "");
        return backend.add("users", u, "hunyu");
    }

    /**
     * role must be a decimal number, otherwise parseInt throws NumberFormatException.
     */
    static Map<String, String> signIn(BackendStub backend, String token, String name, String role) {
        Map<String, String> u = user(backend, token, name, role);
        AppPreferenceStore.setAccessToken(token);
        // The auth token is derived from the access token, so each user has a distinct one.
        AppPreferenceStore.setAuthToken("auth-" + token);
        AppPreferenceStore.setRole(Integer.parseInt(role));
        return u;
    }

    /** Waits until the screen's own load of path was answered and delivered. */
    static void loaded(BackendStub backend, String path) {
        // Seeing the call alone is not enough; settle also lets the answer reach the screen.
        backend.waitFor(() -> !backend.calls(path).isEmpty());
        backend.settle();
    }

    /** The user taps opener and the phone's gallery answers its picker with new files of these names. */
    static void pick(View opener, String... names) throws Exception {
        // the picker drops a tap within 600 ms of the last one, whose time may come from an earlier test's clock
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", SystemClock.elapsedRealtime() - 600);
        // The tap opens the picker, and the code below answers that picker's result listener.
        opener.performClick();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // Each file is written with its own name as content, so it exists and is not empty.
            Files.write(f.toPath(), name.getBytes());
            LocalMedia m = new LocalMedia();
            m.setRealPath(f.getPath());
            // Both the real path and the cut path point at the file, whichever one the screen
            // reads.
            m.setCutPath(f.getPath());
            picked.add(m);
        }
        // The result goes straight to the picker's listener, so the gallery UI never runs.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
    }
}
