/*
 * Listens for Meizu push callbacks, and only onRegisterStatus does any work. It stores the push id
 * from the registration status in PushTokenManager and then asks the manager to report it. The
 * other callbacks are overridden with empty bodies, so register, unregister, push-switch, tag and
 * alias events are received and ignored.
 */
package com.welvolio.tencentim;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.tencent.imsdk.log.QLog;

public class MEIZUPushReceiver extends MzPushMessageReceiver {
    @Override
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // getPushId is read once for the log and again for storing. setPushToken must run before
        // reportPushToken so that the report carries this id.
        QLog.i("MEIZUPushReceiver", "onRegisterStatus token = " + status.getPushId());
        PushTokenManager.getInstance().setPushToken(status.getPushId());
        PushTokenManager.getInstance().reportPushToken();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
