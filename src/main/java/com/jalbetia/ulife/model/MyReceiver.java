/*
 * Receives JPush broadcasts and acts on each one by its action string. Registration IDs and
 * received or opened notifications are only logged, while a custom message becomes a system
 * notification whose tap opens LoginActivity. For that message, onReceive first builds the launch
 * intent into the notiIntent field. setPendingIntent then wraps that field into the pendingIntent
 * field, which the notification builder reads, so these steps must stay in this order.
 * receivingNotification only reads and logs the notification title, alert and extras.
 */
package com.jalbetia.ulife.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalbetia.ulife.activity.LoginActivity;
import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.util.LogUtil;

public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    NotificationManager notificationManager;
    Notification notification;
    Intent notiIntent;
    PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Each branch compares the action with one JPush constant; actions that match none of them
        // have no effect.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.e("ACTION_REGISTRATION_ID",regId);
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("接收到推送下来的自定义消息", bundle.getString(JPushInterface.EXTRA_MESSAGE));
            //发送通知
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The "from" extra is set before the PendingIntent is created, so LoginActivity
            // receives it when the notification is tapped.
            notiIntent = new Intent(context, LoginActivity.class);
            notiIntent.putExtra("from", "one");
            this.notification = new Notification();
            setPendingIntent(context, context.getResources().getString(R.string.app_name), "欢迎使用");
            this.notification.defaults = Notification.DEFAULT_ALL;
            this.notification.icon = R.drawable.ic_launcher;
            // 设置状态栏中显示的通知信息摘要
            this.notification.tickerText = context.getResources().getString(R.string.app_name);
            this.notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The builder's result replaces the Notification configured above, and of those
            // settings only the icon value is passed into it.
            this.notification = new Notification.Builder(context).setSmallIcon(this.notification.icon).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(message).setContentIntent(pendingIntent).build();
            // The fixed id 0 means each new custom message replaces the previous notification
            // instead of adding another.
            notificationManager.notify(0, this.notification);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.e("接收到推送下来的通知", "接收到推送下来的通知2" + bundle.getString(JPushInterface.EXTRA_MESSAGE) + "----" + bundle.getString(JPushInterface.EXTRA_TITLE));
            receivingNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.e("用户点击打开了通知:" + extras);

        }
    }

    private void setPendingIntent(Context context, String title, String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
        // extras from notiIntent, which must already be set.
        pendingIntent = PendingIntent.getActivity(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        LogUtil.e("receivingNotification", title + "===" + message + "====" + extras);
    }
}
