package com.milerel.kclientlibv40;

import android.location.OnNmeaMessageListener;

/**
 * Receives the NMEA sentences of the GPS while location updates run (registered by
 * StartLocationUpdatesAction) and keeps the latest one with its time stamp.
 */
public class NmeaListener implements OnNmeaMessageListener
{
	/** The latest sentence, for example "$GPGGA,...", and its time in milliseconds. */
	volatile String lastMessage = "";
	volatile long lastTimestamp = 0L;

	@Override
	public void onNmeaMessage(String message, long timestamp)
	{
		lastTimestamp = timestamp;
		lastMessage = message;
	}
}
