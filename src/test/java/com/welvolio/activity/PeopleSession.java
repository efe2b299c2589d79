package com.welvolio.activity;

import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test side: users of the backend stand-in, and signing one of them in on this device. */
class PeopleSession {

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

    static Map<String, String> signIn(BackendStub backend, String token, String name, String role) {
        Map<String, String> u = user(backend, token, name, role);
        AppPreferenceStore.setAccessToken(token);
        AppPreferenceStore.setAuthToken("auth-" + token);
        AppPreferenceStore.setRole(Integer.parseInt(role));
        return u;
    }

    /** Waits until the screen's own load of path was answered and delivered. */
    static void loaded(BackendStub backend, String path) {
        backend.waitFor(() -> !backend.calls(path).isEmpty());
        backend.settle();
    }

    static Map<String, String> record(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }
}
