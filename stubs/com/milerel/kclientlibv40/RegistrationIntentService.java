/*
 * Stand-in for the app's GCM registration service (RegistrationIntentService in the manifest),
 * which registers the device with Google Cloud Messaging through Play services' InstanceID; GCM
 * and Play services are served by no registry here. It does what the app expects of that
 * service: it records the outcome in the "KClient" preferences, GMC_REGISTERED 1 with the token
 * in GMC_REGISTER_TOKEN, or -1 with the reason in GMC_REGISTER_TOKEN_ERROR.
 *
 * There is no GCM here: the registration succeeds only when Play services are declared present
 * (GoogleApiAvailability.setAvailable) and a run or a test has handed the token GCM would issue
 * to feedToken(); the stand-in makes no token up.
 */
package com.milerel.kclientlibv40;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;

public class RegistrationIntentService extends IntentService
{
	private static volatile String fedToken = null;

	/** The token GCM issues to this device in a run or test; null for none. */
	public static void feedToken(String token)
	{
		fedToken = token;
	}

	public RegistrationIntentService()
	{
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		register(this);
	}

	/** Registers the device and records the outcome in the "KClient" preferences. */
	static void register(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("KClient", 0).edit();
		String token = fedToken;
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != GoogleApiAvailability.SUCCESS)
		{
			editor.putString("GMC_REGISTER_TOKEN_ERROR", "Google Play Services are not available on this device!");
			editor.putInt("GMC_REGISTERED", -1);
		}
		else if (token == null)
		{
			editor.putString("GMC_REGISTER_TOKEN_ERROR", "No registration token received from GCM!");
			editor.putInt("GMC_REGISTERED", -1);
		}
		else
		{
			editor.putString("GMC_REGISTER_TOKEN", token);
			editor.putString("GMC_REGISTER_TOKEN_ERROR", "");
			editor.putInt("GMC_REGISTERED", 1);
		}
		editor.commit();
	}
}
