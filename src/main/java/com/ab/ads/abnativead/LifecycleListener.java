/*
 * Receives host lifecycle events relayed by LifecycleFragment.
 */
package com.ab.ads.abnativead;

public interface LifecycleListener {
    public void onHostStart();
    public void onHostResume();
    public void onHostStop();
    public void onHostDestroy();
}
