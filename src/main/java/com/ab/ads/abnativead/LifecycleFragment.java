/*
 * Relays its host's start, resume, stop and destroy callbacks to a single registered
 * LifecycleListener. The listener is held weakly, so this fragment does not keep it reachable, and
 * each callback is skipped when no listener was set or it has been collected.
 */
package com.ab.ads.abnativead;

import android.app.Fragment;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class LifecycleFragment extends Fragment {
    /**
     * Weak reference, so a listener that is no longer referenced elsewhere can be collected and
     * the callbacks then do nothing.
     */
    private WeakReference<LifecycleListener> listener;

    public void setListener(LifecycleListener listener){
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the reference before each call because it may be cleared at any time.
        if (listener != null && listener.get() != null) {
            listener.get().onHostDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null && listener.get() != null) {
            listener.get().onHostResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null && listener.get() != null) {
            listener.get().onHostStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null && listener.get() != null) {
            listener.get().onHostStop();
        }
    }
}
