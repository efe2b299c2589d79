// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): plain, no network, nothing paid. Called members only.
package com.kwad.sdk.api;

/** a template feed ad; no member of it is called */
public class KsFeedAd {
}
