/*
 * Stand-in for the app's GCM listener service (MyGcmListenerService in the manifest), which
 * receives push messages from Google Cloud Messaging through Play services; GCM and Play services
 * are served by no registry here. It does what the app expects of that service: a message
 * received is delivered, becomes the pending push (CDadosCarregados.pendingPushFrom, pendingPushData,
 * pushMessagePending) and is announced with the local broadcast "GCM_Message_Received"; the app's
 * PushReceiver then saves it (saveLostMessage) and/or delivers it to the page (deliverMessage).
 * Saved messages can be read, listed and deleted by id.
 *
 * There is no GCM here: a message arrives only when a run or a test starts this service with the
 * GCM receive intent (extras "from" and the message data) or calls onMessageReceived; the
 * stand-in makes no message up.
 */
package com.milerel.kclientlibv40;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class MyGcmListenerService extends Service
{
	/** The action GCM starts the listener with. */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** A saved message: its id, sender and data. */
	private static final class SavedMessage
	{
		final String id;
		final String from;
		final Bundle data;

		SavedMessage(String id, String from, Bundle data)
		{
			this.id = id;
			this.from = from;
			this.data = data;
		}
	}

	private static final List<SavedMessage> saved = new ArrayList<SavedMessage>();
	private static long nextId = 1;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
			String from = data.getString("from", "");
			data.remove("from");
			onMessageReceived(this, from, data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * A push message arrived: it is delivered at once (readNotificationMessage reads it, also in
	 * the page's S_(13) actions that its announcement runs), becomes the pending push and is
	 * announced to the app.
	 */
	public static void onMessageReceived(Context context, String from, Bundle data)
	{
		deliverMessage(CDadosCarregados.currentForm, from, data);
		CDadosCarregados.pendingPushFrom = from;
		CDadosCarregados.pendingPushData = data;
		CDadosCarregados.pushMessagePending = true;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("GCM_Message_Received"));
	}

	/** Hands a message to the page: it becomes the notification message readNotificationMessage reads. */
	static void deliverMessage(CMyFormDlg dlg, String from, Bundle data)
	{
		CDadosCarregados.pushMessagePending = false;
		if (data == null)
			return;
		CDadosCarregados.notificationMessage = data.getString("message", "");
		CDadosCarregados.notificationExtras = data;
	}

	/** Keeps a message so that it can be read later. */
	static void saveLostMessage(Context context, String from, Bundle data)
	{
		if (data == null)
			return;
		synchronized (saved)
		{
			saved.add(new SavedMessage(Long.toString(nextId++), from, data));
		}
	}

	static void clearSavedMessages()
	{
		synchronized (saved)
		{
			saved.clear();
		}
	}

	/**
	 * The saved message with the given id, or the oldest one when id is empty: its body ("message"),
	 * key ("key") and value ("value") go into the holders, and its data is returned. Null when no
	 * message matches.
	 */
	static Bundle getMessage(String id, StringHolder body, StringHolder key, StringHolder value)
	{
		SavedMessage m = find(id);
		if (m == null)
			return null;
		body.value = m.data.getString("message", "");
		key.value = m.data.getString("key", "");
		value.value = m.data.getString("value", "");
		return m.data;
	}

	/** Deletes the saved message with the given id, or the oldest one when id is empty. */
	static void deleteMessage(String id)
	{
		synchronized (saved)
		{
			SavedMessage m = find(id);
			if (m != null)
				saved.remove(m);
		}
	}

	static void deleteAllMessages()
	{
		clearSavedMessages();
	}

	/** The ids of the saved messages, oldest first, separated by delim; returns their number. */
	static int listMessages(StringHolder result, String delim)
	{
		StringBuilder b = new StringBuilder();
		synchronized (saved)
		{
			for (int i = 0; i < saved.size(); i++)
			{
				if (i > 0)
					b.append(delim);
				b.append(saved.get(i).id);
			}
			result.value = b.toString();
			return saved.size();
		}
	}

	private static SavedMessage find(String id)
	{
		synchronized (saved)
		{
			if (id.equals(""))
				return saved.isEmpty() ? null : saved.get(0);
			for (SavedMessage m : saved)
			{
				if (m.id.equals(id))
					return m;
			}
			return null;
		}
	}
}
