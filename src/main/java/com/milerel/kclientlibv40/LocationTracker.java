/*
 * Keeps the most recent fix delivered by the location service and turns it into formatted strings
 * on request. fillLocation reads whatever fix is held, while waitForLocation first discards held
 * fixes and polls until a fresh one arrives from this tracker or an optional second tracker, or
 * until a timeout passes. Longitude and latitude are scaled by CDadosCarregados.gpsUnit before
 * formatting; optional fields with no value become empty strings.
 */
package com.milerel.kclientlibv40;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class LocationTracker implements LocationListener
{
	private volatile Location lastLocation=null;
	private volatile boolean providerEnabled=true;
	
	public LocationTracker() 
	{
		lastLocation=null;
	}

	@Override
	public void onLocationChanged(Location location) 
	{	 
	    if (lastLocation==null)
	    {
		    // A copy is stored, so later changes to the caller's Location object do not alter the
		    // held fix.
		    lastLocation=new Location(location);
		}
	    else
	    {
	    	synchronized (lastLocation)
	    	{
	    		lastLocation=new Location(location);
	    	}
	    }
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		providerEnabled=false;
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		providerEnabled=true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	
	public void clearLocation()
	{
	    if (lastLocation!=null)
	    {
	    	synchronized (lastLocation)
	    	{
	    		lastLocation=null;
	    	}
	    }			
	}
	
	/**
	 * Returns 2 and fills all six holders when a fix is held, otherwise returns 0 and leaves the
	 * holders untouched.
	 */
	public int fillLocation(StringHolder longitude,StringHolder latitude,StringHolder altitude,StringHolder speed,StringHolder bearing,StringHolder accuracy)
	{
		if (lastLocation!=null)
	    {
	    	synchronized (lastLocation)
	    	{
	    		longitude.value=Utils.formatNumber(lastLocation.getLongitude()*CDadosCarregados.gpsUnit, 19, 9);
	    		latitude.value=Utils.formatNumber(lastLocation.getLatitude()*CDadosCarregados.gpsUnit, 19, 9);
				if (lastLocation.hasAltitude())
					altitude.value=Utils.formatNumber(lastLocation.getAltitude(), 19, 9);
				else
					altitude.value="";
	    		if (lastLocation.hasSpeed())
	    			speed.value=Utils.formatNumber(lastLocation.getSpeed(), 19, 9);
	    		else
	    			speed.value="";
	    		if (lastLocation.hasBearing())
	    			bearing.value=Utils.formatNumber(lastLocation.getBearing(), 19, 9);
	    		else
	    			bearing.value="";
	    		if (lastLocation.hasAccuracy())
	    			accuracy.value=Utils.formatNumber(lastLocation.getAccuracy(), 19, 9);
	    		else
	    			accuracy.value="";
	    		
	    		return 2;
	    	}
	    }	
		return 0;
	}
	
	
	
	/**
	 * Returns 1 when this tracker gets a fix while networkTracker is given, 2 when it gets one
	 * with no networkTracker or when networkTracker gets one first, and 0 on timeout. This tracker
	 * is checked first on every pass, so its fix wins when both arrive within one wait. A timeout
	 * of zero or less returns 0 without checking.
	 */
	public int waitForLocation(int timeout,StringHolder longitude,StringHolder latitude,StringHolder altitude,StringHolder speed,StringHolder bearing,StringHolder accuracy,LocationTracker networkTracker)
	{
		// first clear any previous locations
		clearLocation();
		if (networkTracker!=null)
			networkTracker.clearLocation();
		
		long startTime=Utils.elapsedTime();	
		long currentTime=Utils.elapsedTime();	
		
		while (currentTime-startTime<timeout)
		{
		    if (lastLocation!=null)
		    {
		    	synchronized (lastLocation)
		    	{
		    		longitude.value=Utils.formatNumber(lastLocation.getLongitude()*CDadosCarregados.gpsUnit, 19, 9);
		    		latitude.value=Utils.formatNumber(lastLocation.getLatitude()*CDadosCarregados.gpsUnit, 19, 9);
					if (lastLocation.hasAltitude())
						altitude.value=Utils.formatNumber(lastLocation.getAltitude(), 19, 9);
					else
						altitude.value="";
		    		if (lastLocation.hasSpeed())
		    			speed.value=Utils.formatNumber(lastLocation.getSpeed(), 19, 9);
		    		else
		    			speed.value="";
		    		if (lastLocation.hasBearing())
		    			bearing.value=Utils.formatNumber(lastLocation.getBearing(), 19, 9);
		    		else
		    			bearing.value="";
		    		if (lastLocation.hasAccuracy())
		    			accuracy.value=Utils.formatNumber(lastLocation.getAccuracy(), 19, 9);
		    		else
		    			accuracy.value="";
		    		
		    		if (networkTracker!=null)
		    			return 1;
		    		
		    		return 2;
		    	}
		    }	
			if (networkTracker!=null &&
				networkTracker.fillLocation(longitude, latitude, altitude, speed, bearing, accuracy)!=0)			
				return 2;							
			// The timeout is compared against differences of Utils.elapsedTime, so it is in that
			// clock's units.
			Utils.sleep(500);
			currentTime=Utils.elapsedTime();
		}
		return 0;
	}

}
