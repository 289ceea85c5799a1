/*
 * Handles broadcasts from the JPush SDK. A custom message becomes a local notification, and
 * tapping it opens a web address read from the message extras. Opening a pushed notification
 * launches MainActivity. Registration and plain notification arrivals are received but do nothing.
 */
package com.rentelin.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.tj.telecom.R;
import com.rentelin.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Bundle bundles = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action))
		{
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action))
		{
			// 获取消息内容
			String message = bundles.getString(JPushInterface.EXTRA_EXTRA);
			// This is a fixed fallback, kept when the extras are not valid JSON or have no
			// "website" key; getString throws JSONException in both cases, which is caught below,
			// so the notification is still shown.
			String url = "http://www.baidu.com";
			try
			{
				JSONObject json = new JSONObject(message);
				url = json.getString("website");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle("悄悄告诉你一个好网站");
			builder.setContentText("千万不要告诉别人啊");
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setData(Uri.parse(url));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent1, 0);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 10 means each new message replaces the previous notification instead of
			// adding another.
			manager.notify(10, notification);
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action))
		{
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action))
		{
			Intent openIntent = new Intent(context, MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity task
			// to start into.
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
		}
	}

}
