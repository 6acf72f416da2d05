/*
 * Stand-in for GoogleApiClient of Google Play services (play-services-base), which no registry
 * here serves. Only the members the project calls: build a client for some APIs and connect it.
 * The client is connected only when Play services are present (GoogleApiAvailability, which a run
 * or a test declares).
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public static class Builder
	{
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder addApi(Api api)
		{
			apis.add(api);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, apis);
		}
	}

	private final Context context;
	private final List<Api> apis;
	private volatile boolean connected = false;

	private GoogleApiClient(Context context, List<Api> apis)
	{
		this.context = context;
		this.apis = new ArrayList<Api>(apis);
	}

	public void connect()
	{
		connected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
				== GoogleApiAvailability.SUCCESS;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
