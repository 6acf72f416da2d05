/*
 * Stand-in for Api of Google Play services (play-services-base), which no registry here serves:
 * the name of an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api
{
	private final String name;

	public Api(String name)
	{
		this.name = name;
	}
}
