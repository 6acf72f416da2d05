package com.milerel.kclientlibv40;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the registration of the device for push notifications. The registration runs in
 * RegistrationIntentService, which records its outcome in the "KClient" preferences
 * (GMC_REGISTERED: 0 pending, -1 failed, otherwise done; GMC_REGISTER_TOKEN and
 * GMC_REGISTER_TOKEN_ERROR); the caller waits for that outcome there.
 */
public class GcmRegistrar
	{
	final Context context;

	public GcmRegistrar(Context context)
		{
		this.context = context;
		}

	public void register()
		{
		// The outcome of an earlier registration must not end the caller's wait at once.
		context.getSharedPreferences("KClient", 0).edit().putInt("GMC_REGISTERED", 0).commit();
		context.startService(new Intent(context, RegistrationIntentService.class));
		}
	}
