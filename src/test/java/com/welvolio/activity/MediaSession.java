/*
 * Creates a service under Robolectric and registers its onBind binder with the application's
 * shadow for that component, so a later bindService to it connects to this very instance. music
 * and openWords apply this to the two player services and return the instance for tests to
 * inspect.
 */
package com.welvolio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;

import com.welvolio.service.MusicService;
import com.welvolio.service.OpenWordService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test side: the system's part in binding the declared players (music, open words). */
class MediaSession {

    static <T extends Service> T bound(Class<T> service) {
        T s = Robolectric.buildService(service).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), service), s.onBind(null));
        return s;
    }

    static MusicService music() {
        return bound(MusicService.class);
    }

    static OpenWordService openWords() {
        return bound(OpenWordService.class);
    }
}
