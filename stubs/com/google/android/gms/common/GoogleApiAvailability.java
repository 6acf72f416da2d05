/*
 * Stand-in for GoogleApiAvailability of Google Play services (com.google.android.gms:
 * play-services-base), which no registry here serves. Only the members the project calls: whether
 * Play services can be used, whether an error can be resolved by the user, and the dialog that
 * explains an error.
 *
 * There are no Play services here: they count as present only when a run or a test declares them
 * with setAvailable(true); otherwise the answer is SERVICE_MISSING, which nobody can resolve on
 * this device.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
	private static volatile boolean available = false;

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	/** Declares (true) or removes (false) the Play services a run or test plays. */
	public static void setAvailable(boolean value)
	{
		available = value;
	}

	/** SUCCESS when Play services can be used, otherwise the error code. */
	public int isGooglePlayServicesAvailable(Context context)
	{
		return available ? SUCCESS : SERVICE_MISSING;
	}

	/** True when the user can resolve the error (installing or updating Play services). */
	public boolean isUserResolvableError(int errorCode)
	{
		return false;
	}

	/** A dialog that tells the user about the error. */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return new AlertDialog.Builder(activity)
				.setMessage(errorCode == SERVICE_MISSING
						? "Google Play services are missing on this device."
						: "Google Play services error " + errorCode + ".")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
