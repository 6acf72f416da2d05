/*
 * Receives activity recognition broadcasts and picks the most confident detected activity other
 * than ON_FOOT. It maps that activity to a numeric code string and writes the code and confidence
 * into the page found by flag "A_(10)", then runs that page's event. It is created by
 * SensorMonitor, which holds the field names it writes to. It also stores the last code and
 * confidence in lastActivity, where readActivity reads them.
 */
package com.milerel.kclientlibv40;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

class ActivityRecognitionReceiver extends BroadcastReceiver {
    final SensorMonitor owner;
    ActivityRecognitionReceiver (SensorMonitor owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onReceive (Context context, Intent intent) {
        intent.getAction();

        CMyFormDlg dlg;
        // The page is looked up before the result is read. When no page carries the flag, the
        // method returns after the loop without touching lastActivity or any field.
        dlg = CMyFormDlg.findFormByFlag("A_(10)");

        ActivityRecognitionResult results = ActivityRecognitionResult.extractResult(intent);
        if (results == null) {
            return;
        }
        // The strict greater-than keeps the first of equal confidences. For example, STILL 60,
        // ON_FOOT 80 and WALKING 70 end with WALKING and 70, which gives code "4". If ON_FOOT is
        // the only entry, confidence stays -1 and detected stays 0.
        int confidence = -1;
        int detected = 0;
        // keep the most confident activity, ignoring "on foot"
        for (DetectedActivity activity : results.getProbableActivities ()) {
            if (activity.getConfidence () > confidence) {
                if (activity.getType() != DetectedActivity.ON_FOOT) {
                    confidence = activity.getConfidence ();
                    detected = activity.getType ();
                }
            }
        }
        if (dlg == null) {
            return;
        }
        // map the detected activity type to the form's activity code
        String acode = "";
        switch (detected) {
            case DetectedActivity.IN_VEHICLE: acode = "6";
                break;
            case DetectedActivity.ON_BICYCLE: acode = "7";
                break;
            case DetectedActivity.RUNNING: acode = "5";
                break;
            case DetectedActivity.STILL: acode = "1";
                break;
            case DetectedActivity.TILTING: acode = "3";
                break;
            case DetectedActivity.UNKNOWN: acode = "0";
                break;
            case DetectedActivity.WALKING: acode = "4";
                break;
            default: acode = "0";
                break;
        }
        owner.lastActivity = new String[] {acode, Utils.formatNumber(confidence)};
        dlg.setFieldValue(owner.activityTypeLabel, acode, true, false, null);
        dlg.setFieldValue(owner.activityConfidenceLabel,Utils.formatNumber(confidence),true,false,null);
        new ActionRunner (new Handler (), dlg).runEvent(dlg.pageId, -2, "A_(10)");
    }
}
