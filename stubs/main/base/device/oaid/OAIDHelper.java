// Stand-in for the unpublished OAID (advertising id) helper the ad SDK uses. This machine has no
// OAID provider, so no OAID is ever reported to the registered callback.
package base.device.oaid;

import android.content.Context;

import base.device.oaid.callback.listener.OAIDCallback;

public final class OAIDHelper {
    private static final OAIDHelper INSTANCE = new OAIDHelper();

    public static OAIDHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void registerCallback(OAIDCallback callback) {
    }
}
