/*
 * Subscribes to location updates according to CDadosCarregados.locationMode: mode 1 uses the GPS
 * provider plus an NMEA listener, mode 2 the network provider, mode 3 both. Each subscription asks
 * for updates every 100 ms with no minimum distance. On failure it reports an error with the
 * params' code and removes what it added; on success it stores the manager, trackers and listener
 * in CDadosCarregados and reports success.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.location.LocationManager;

class StartLocationUpdatesAction implements Task {
    final ActionRunner host;
    final ActionParams params;

    StartLocationUpdatesAction(ActionRunner host, ActionParams params) {
        this.host = host;
        this.params = params;
    }

    @Override
    public void execute() {
        LocationManager locMgr = (LocationManager) host.activity.getSystemService(Activity.LOCATION_SERVICE);
        if (locMgr == null) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "LOCATION_SERVICE service not found!", "1.553", params.code);
            return;
        }

        LocationTracker gpsTracker = null;
        LocationTracker netTracker = null;
        NmeaListener nmeaCallback = null;

        // Any mode other than 1, 2 or 3 skips both blocks and still stores the manager with null
        // trackers and reports success.
        if (CDadosCarregados.locationMode == 1 || CDadosCarregados.locationMode == 3) {
            gpsTracker = new LocationTracker();
            nmeaCallback = new NmeaListener();

            try {
                locMgr.addNmeaListener(nmeaCallback);
                locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100L, 0.0f, gpsTracker);
                // A disabled GPS provider is an error only in mode 1; mode 3 checks it together
                // with the network provider below.
                if (CDadosCarregados.locationMode == 1 && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "GPS is disabled!", "1.554", params.code);
                    release(locMgr, gpsTracker, null, nmeaCallback);
                    return;
                }
            } catch (Exception ex) {
                CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error connecting to GPS procider!\r\n" + ex.getMessage(), "1.555", params.code);
                release(locMgr, gpsTracker, null, nmeaCallback);
                return;
            }
        }

        if (CDadosCarregados.locationMode == 2 || CDadosCarregados.locationMode == 3) {
            netTracker = new LocationTracker();
            try {
                locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100L, 0.0f, netTracker);
                if (CDadosCarregados.locationMode == 2 && !locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Network location is disabled!", "1.2021", params.code);
                    release(locMgr, null, netTracker, null);
                    return;
                }
            } catch (Exception ex) {
                CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "Error connecting to GPS procider!\r\n" + ex.getMessage(), "1.555", params.code);
                // In mode 3 this also undoes the GPS subscription and NMEA listener added above.
                release(locMgr, gpsTracker, netTracker, nmeaCallback);
                return;
            }
        }

        // Mode 3 fails only when both providers are disabled; with one enabled, both subscriptions
        // are kept.
        if (CDadosCarregados.locationMode == 3 && !locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            CDadosCarregados.reportError(host.activity.getItemStyle(params), -1, "GPS and network location are disabled!", "1.2022", params.code);
            release(locMgr, gpsTracker, netTracker, nmeaCallback);
            return;
        }

        // The statics are written only after every check passes, so a failed start leaves their
        // previous values untouched.
        CDadosCarregados.locationManager = locMgr;
        CDadosCarregados.gpsTracker = gpsTracker;
        CDadosCarregados.networkTracker = netTracker;
        CDadosCarregados.nmeaListener = nmeaCallback;

        CDadosCarregados.reportSuccess(host.activity.getItemStyle(params));
    }

    /**
     * Removes only the non-null registrations, so callers pass null for whatever they did not
     * register.
     */
    private static void release(LocationManager locMgr, LocationTracker gps, LocationTracker net, NmeaListener nmea) {
        if (gps != null) locMgr.removeUpdates(gps);
        if (net != null) locMgr.removeUpdates(net);
        if (nmea != null) locMgr.removeNmeaListener(nmea);
    }
}
