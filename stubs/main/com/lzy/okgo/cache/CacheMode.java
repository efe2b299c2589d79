// Stand-in for OkGo 2.x (com.lzy.okgo, not served): how a request uses the response cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** No cache (the default). */
    NO_CACHE,
    /** Hand the cached answer to onCacheSuccess first, then ask the server. */
    FIRST_CACHE_THEN_REQUEST
}
