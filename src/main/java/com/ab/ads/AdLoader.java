/*
 * Holds the state for one ad load: the slot ids, an integer count per slot, an enabled flag, extra
 * data, JSON and a listener. The constructor seeds every slot's count with 0. getCount falls back
 * to 3 for unknown slots, and onSlotFailed raises a count of 1 to 3 on a first failure before
 * reporting an error to the listener. load delegates to doLoad, and the ResultListener callbacks
 * here do nothing.
 */
package com.ab.ads;

import android.content.Context;
import android.text.TextUtils;

import com.ab.ads.entity.AdExtra;
import com.ab.ads.callback.ResultListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdLoader implements ResultListener {
    public static final String TAG = "absdke";
    private List<String> slotIds;
    private Map<String, Integer> counts;
    private boolean enabled;
    /**
     * A weak reference, so the loader does not keep the context alive.
     */
    private WeakReference<Context> contextRef;
    public AdExtra extra;
    private JSONObject json;
    /**
     * The listener is held here strongly as well as through listenerRef, so the weak reference is
     * not cleared while the loader itself is reachable.
     */
    private AdLoadListener listener;
    private WeakReference<AdLoadListener> listenerRef;

    public interface AdLoadListener {
        void onLoadError(int i, String str);

        void onLoadFail(AdLoader loader, int i, String str);

        void onLoadStart();

        void onLoadSuccess(AdLoader loader);
    }

    @Override
    public void response(int key, Object obj, String tag, Object data) {
    }

    @Override
    public void fail(int errorType, String errorMessage, int key, Object obj, Exception ex) {
    }

    /**
     * slotIds must be non-null because initCounts iterates it, and the list is kept by reference
     * rather than copied.
     */
    public AdLoader(Context context, List<String> slotIds, boolean enabled, AdLoadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.slotIds = slotIds;
        this.enabled = enabled;
        this.listenerRef = new WeakReference<>(listener);
        setup();
        initCounts(slotIds);
        this.listener = listener;
    }

    private void setup() {
    }

    /**
     * Duplicate ids collapse into one map entry, and every slot starts at 0.
     */
    private void initCounts(List<String> slotIds) {
        this.counts = new HashMap();
        for (String id : slotIds) {
            this.counts.put(id, 0);
        }
    }

    public void doLoad() {
    }

    /**
     * A missing map or an unregistered id reports 3 instead of failing.
     */
    public int getCount(String slotId) {
        Map<String, Integer> map = this.counts;
        return (map == null || map.get(slotId) == null) ? 3 : this.counts.get(slotId).intValue();
    }

    public List<String> getSlotIds() {
        return this.slotIds;
    }

    /**
     * Only a count of exactly 1 together with isFirst raises the count to 3, and an empty id
     * applies this to every slot. The listener, if still reachable, always receives onLoadError
     * with CODE_10014 and TEXT_14. adTypeKey must be non-null.
     */
    public void onSlotFailed(AdTypeKey adTypeKey, String adId, boolean isFirst) {
        if (getCount(adId) == 1 && isFirst) {
            if (TextUtils.isEmpty(adId)) {
                for (String k : this.slotIds) {
                    setCount(k, 3);
                }
            } else {
                setCount(adId, 3);
            }
        }
        AdLoadListener adLoadListener = getListenerRef().get();
        if (adLoadListener != null) {
            adLoadListener.onLoadError(AdConstants.CODE_10014, AdConstants.TEXT_14);
        }
        if (adTypeKey.getType() != 2 && adTypeKey.getType() != 7 && adTypeKey.getType() != 1 && adTypeKey.getType() != 8
                && adTypeKey.getType() != 4 && adTypeKey.getType() != 3 && adTypeKey.getType() != 5) {
            adTypeKey.getType();
        }
    }

    public void setExtra(AdExtra extra) {
        this.extra = extra;
    }

    /**
     * A null or empty slotId sets the count on every known slot. Otherwise one entry is set, and
     * it is added if it was absent.
     */
    public void setCount(String slotId, int count) {
        if (TextUtils.isEmpty(slotId)) {
            for (String k : this.slotIds) {
                this.counts.put(k, Integer.valueOf(count));
            }
            return;
        }
        this.counts.put(slotId, Integer.valueOf(count));
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void load() {
        doLoad();
    }

    public WeakReference<AdLoadListener> getListenerRef() {
        return this.listenerRef;
    }

    public AdLoadListener getListener() {
        return this.listener;
    }

    public AdExtra getExtra() {
        return this.extra;
    }
}
