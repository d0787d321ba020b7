/*
 * Handles JPush broadcasts. On every broadcast it saves the current registration id under "regId",
 * then branches on the intent action. Custom messages and arriving notifications have their "Data"
 * JSON extra parsed for a NoticeType, which is mapped to an EventBus event code. Opened
 * notifications start an activity chosen by NoticeType and the stored user "Type", but only while
 * "isLogin" is stored as true. setPendingIntent fills the pendingIntent field from the notiIntent
 * field.
 */
package com.jalbetia.ulife.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalbetia.ulife.bean.UseClickEventBean;
import com.jalbetia.ulife.util.LogUtil;
import com.jalbetia.ulife.util.SharedUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	/**
	 * Instance fields shared across methods: notification is only read here for logging, and
	 * pendingIntent is written by setPendingIntent from notiIntent.
	 */
	Intent notiIntent;
	Notification notification;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("从JPUSH中获取的regid:" + JPushInterface.getRegistrationID(context));
		// Runs before the action check, so every JPush broadcast, whatever its action, refreshes
		// the stored "regId".
		SharedUtil.putString(context, "regId", JPushInterface.getRegistrationID(context));

		LogUtil.e("1111111", "....................");
		Bundle bundle = intent.getExtras();
		LogUtil.e("notification", "notification2:" + notification);
		System.out.println("------------:" + JPushInterface.ACTION_REGISTRATION_ID);
		System.out.println("从JPUSH中获取的regid:" + JPushInterface.getRegistrationID(context));
		// The actions are compared one after another in an else-if chain, so at most one branch
		// runs per broadcast.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			LogUtil.e("接收到推送下来的自定义消息", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String jpushContent = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.e("接收到推送下来的自定义消息全部数据", "--:" + jpushContent);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

			// noticeType starts at -1, which matches no check below. If the extra has no "Data"
			// object, getJSONObject throws, noticeType stays -1 and no event is posted.
			int noticeType = -1;
			JSONObject jsonObj = null;
			String title = "";
			try {
				JSONObject object = new JSONObject(jpushContent);
				jsonObj = object.getJSONObject("Data");
				noticeType = jsonObj.getInt("NoticeType");
				// Title is read only for type 12. It is then saved as "msgNum", and the whole Data
				// object is sent with event 21.
				if (noticeType == 12) {
					title = jsonObj.getString("Title");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			LogUtil.e("-------", "--noticeType:" + noticeType);

			// Custom-message mapping: types 1, 2 and 10 post event 9, type 11 posts 20, and type
			// 12 posts 21.
			if (noticeType == 1 || noticeType == 2 || noticeType == 10) {// 论坛
				EventBus.getDefault().post(new UseClickEventBean(9));
			}
			if (noticeType == 11) {// edt
				EventBus.getDefault().post(new UseClickEventBean(20));
			}
			if (noticeType == 12) {// msg
				SharedUtil.putString(context, "msgNum", title);
				EventBus.getDefault().post(new UseClickEventBean(21, jsonObj));
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			receivingNotification(context, bundle);
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String jp = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.e("notification", "notification-Cancel:" + jp);
			int noticeType = -1;
			int isRead = -1;
			int pushTime = 0;
			int noticeId = 0;
			String title = "";
			try {
				JSONObject jsonObj = new JSONObject(jp);
				JSONObject myJp = jsonObj.getJSONObject("Data");

				noticeType = myJp.getInt("NoticeType");

				// NoticeType is assigned before Title is read. If Title is missing, the exception
				// leaves noticeType set, so the event is still posted. For example, NoticeType 3
				// with no Title still posts event 19, and pushTime, isRead and noticeId stay at
				// their defaults.
				title = myJp.getString("Title");
				// Type 7 carries no PushTime, IsRead or NoticeId, so those reads are skipped. For
				// other types, a missing field throws only after noticeType is already known.
				if (noticeType == 7) {
				} else {
					pushTime = myJp.getInt("PushTime");
					isRead = myJp.getInt("IsRead");
					noticeId = myJp.getInt("NoticeId");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

			LogUtil.e("00000000", "noticeType:" + noticeType);

			// Notification-arrival mapping: types 1 and 2 post event 9, types 3 and 9 post 19,
			// types 5, 6 and 8 post 18, and type 7 posts 13. Unlike the custom-message branch,
			// type 10 posts nothing here.
			if (noticeType == 1 || noticeType == 2) {// 论坛
				EventBus.getDefault().post(new UseClickEventBean(9));
			}
			if (noticeType == 3) {// 工资
				EventBus.getDefault().post(new UseClickEventBean(19));
			}
			if (noticeType == 5) {// 合作
				EventBus.getDefault().post(new UseClickEventBean(18));
			}
			if (noticeType == 6) {// 好友申请
				EventBus.getDefault().post(new UseClickEventBean(18));
			}
			if (noticeType == 7) {
				// For type 7 the Title holds the login time. It and the "otherDev" flag are stored
				// before event 13 is posted, so subscribers can read both.
				SharedUtil.putString(context, "loginTime", title);
				SharedUtil.putBoolean(context, "otherDev", true);
				EventBus.getDefault().post(new UseClickEventBean(13));// 异地登录
			}
			if (noticeType == 8) {// 客服来电
				EventBus.getDefault().post(new UseClickEventBean(18));
			}
			if (noticeType == 9) {// 业绩
				EventBus.getDefault().post(new UseClickEventBean(19));
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String jp = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.e("notification", "notification:" + jp);
			int noticeType = -1;
			int userId = -1;
			int isRead = -1;
			int pushTime = 0;
			int noticeId = 0;
			String title = "";
			try {
				JSONObject jsonObj = new JSONObject(jp);
				JSONObject myJp = jsonObj.getJSONObject("Data");

				noticeType = myJp.getInt("NoticeType");

				title = myJp.getString("Title");
				if (noticeType == 7) {
				} else {
					pushTime = myJp.getInt("PushTime");
					isRead = myJp.getInt("IsRead");
					noticeId = myJp.getInt("NoticeId");
				}

				// UserId is read only for types 3 and 9, the two that pass it to
				// UserMsgListActivity. If it is absent it stays -1 and is sent as the string "-1".
				if (noticeType == 3 || noticeType == 9) {
					userId = myJp.getInt("UserId");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// When the user is not logged in, opening a notification starts no activity.
			boolean isLogin = SharedUtil.getBoolean(context, "isLogin", false);// 判断是否已登陆

			if (isLogin) {
				// Types 3 and 9 require Type "1", and types 4, 5, 6 and 8 require Type "2". Types
				// 1, 2 and 7 open for any Type.
				String type = SharedUtil.getString(context, "Type", "");// 用户类型

				if (noticeType == 1 || noticeType == 2) {// 消息类
					Intent intent1 = new Intent();
					intent1.putExtra("from", "receiver");
					intent1.setClass(context, NotifyActivity.class);
					// The flag is needed because a BroadcastReceiver's context is not an activity,
					// so a new task must be allowed for startActivity.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
				}
				if (noticeType == 3 && "1".equals(type)) {// 工资（客户）
					Intent i = new Intent();
					i.putExtra("from", "receiver");
					i.putExtra("userId", userId + "");
					i.setClass(context, UserMsgListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if (noticeType == 4 && "2".equals(type)) {// 客户申请入驻（客服）
					Intent i = new Intent();
					i.putExtra("from", "receiver");
					i.setClass(context, IssueActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if (noticeType == 5 && "2".equals(type)) {// 申请创建合作
					Intent i = new Intent();
					i.putExtra("from", "receiver");
					i.setClass(context, CooperInfoActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if (noticeType == 6 && "2".equals(type)) {// 加好友请求
					Intent i = new Intent();
					i.putExtra("from", "receiver");
					i.setClass(context, ContactXiaoyouActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if (noticeType == 7) {// 异地登录
					Intent i = new Intent();
					i.putExtra("from", "MyReceiver");
					i.setClass(context, CancelLoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				// Type 8 opens the same activity as type 6 but passes "from" = "receiverPT", which
				// lets that screen tell the two cases apart.
				if (noticeType == 8 && "2".equals(type)) {// 叫号（客服）
					Intent i = new Intent();
					i.putExtra("from", "receiverPT");
					i.setClass(context, ContactXiaoyouActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				if (noticeType == 9 && "1".equals(type)) {// 学员业绩
					Intent i = new Intent();
					i.putExtra("from", "receiver");
					i.putExtra("userId", userId + "");
					i.setClass(context, UserMsgListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		}
	}

	/**
	 * Set notification pendingIntent
	 * 
	 * @param context
	 * @param title
	 * @param content
	 */
	private void setPendingIntent(Context context, String title, String content) {
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
		// and its extras are replaced by those of notiIntent. The title and content arguments are
		// not read.
		pendingIntent = PendingIntent.getActivity(context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		LogUtil.e("setPendingIntent", "bbbb");
	}

	/**
	 * Receiving notification
	 * 
	 * @param context
	 * @param bundle
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		// Reads the notification title, alert text and extra JSON from the bundle into locals.
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String content = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
	}

}
