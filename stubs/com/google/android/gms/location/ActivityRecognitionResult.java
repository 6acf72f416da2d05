/*
 * Stand-in for ActivityRecognitionResult of Google Play services' activity recognition
 * (play-services-location), which no registry here serves: the activities detected at one time,
 * as the API puts them into the PendingIntent it was given. Only the members the project uses.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable
{
	static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

	private final ArrayList<DetectedActivity> activities;
	private final long time;

	public ActivityRecognitionResult(List<DetectedActivity> activities, long time)
	{
		this.activities = new ArrayList<DetectedActivity>(activities);
		this.time = time;
	}

	public static boolean hasResult(Intent intent)
	{
		return intent != null && intent.hasExtra(EXTRA);
	}

	/** The result the intent carries, or null. */
	public static ActivityRecognitionResult extractResult(Intent intent)
	{
		if (!hasResult(intent))
			return null;
		return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA);
	}

	public List<DetectedActivity> getProbableActivities()
	{
		return activities;
	}
}
