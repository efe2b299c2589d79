// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): plain, no network, nothing paid. Called members only.
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
