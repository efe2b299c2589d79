// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
