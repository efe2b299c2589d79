/*
 * Reacts to a broadcast whose action matches a decoded name. It takes the package name from the
 * intent's data string, keeping the text after the last decoded separator, and starts that
 * package's launch activity when one exists.
 */
package com.ab.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import decoder.StringDecoder2;

public class installedReceiver extends BroadcastReceiver
{
 
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder2.decode(new byte[]{}, ""))) {
            String packageName = intent.getDataString().substring(intent.getDataString().lastIndexOf(StringDecoder2.decode(new byte[]{}, "")) + 1, intent.getDataString().length());
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // 没有启动界面的应用无法启动
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

}
