/*
 * Turns each received broadcast into a launch of JsDialogActivity that carries a copy of the same
 * intent, including its action and extras.
 */
package com.dranevex.babysleep.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dranevex.babysleep.activity.JsDialogActivity;

public class JsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //从广播里面取出intent设置给DialogActivity，使DialogActivity具有跟广播一样的能力
        Intent sendIntent = new Intent(intent);
        //从非Activity的Context启动Activity需要NEW_TASK
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Setting the component redirects the copied intent to the dialog activity and keeps
        // everything else it carries.
        sendIntent.setComponent(new ComponentName(context, JsDialogActivity.class));
        context.startActivity(sendIntent);
    }
}
