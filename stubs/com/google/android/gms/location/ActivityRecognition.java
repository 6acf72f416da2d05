/*
 * Stand-in for ActivityRecognition of Google Play services (play-services-location), which no
 * registry here serves: the API name a GoogleApiClient is built with, and ActivityRecognitionApi,
 * which sends the detected activities to a PendingIntent at the requested interval.
 *
 * Nothing detects activities here: a result reaches the PendingIntents only when a run or a test
 * hands one to ActivityRecognitionApi.deliver(); the stand-in makes none up.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognition
{
	public static final Api API = new Api("ActivityRecognition.API");

	public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

	public static class ActivityRecognitionApi
	{
		private final List<PendingIntent> requests = new ArrayList<PendingIntent>();

		/** Asks for the detected activities every intervalMillis, sent to callbackIntent. */
		public synchronized void requestActivityUpdates(GoogleApiClient client, long intervalMillis, PendingIntent callbackIntent)
		{
			if (!client.isConnected())
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			if (!requests.contains(callbackIntent))
				requests.add(callbackIntent);
		}

		public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent)
		{
			requests.remove(callbackIntent);
		}

		/**
		 * Sends a result that a run or a test detected to every requested PendingIntent, as the API
		 * does.
		 *
		 * @return The number of PendingIntents it was sent to.
		 */
		public int deliver(Context context, ActivityRecognitionResult result)
		{
			List<PendingIntent> targets;
			synchronized (this)
			{
				targets = new ArrayList<PendingIntent>(requests);
			}
			int sent = 0;
			for (PendingIntent p : targets)
			{
				Intent fillIn = new Intent();
				fillIn.putExtra(ActivityRecognitionResult.EXTRA, result);
				try
				{
					p.send(context, 0, fillIn);
					sent++;
				}
				catch (PendingIntent.CanceledException e)
				{
					synchronized (this)
					{
						requests.remove(p);
					}
				}
			}
			return sent;
		}
	}
}
