/*
 * Receives the scanner service's broadcasts and routes each decoded barcode by action.
 * Soft-trigger data is taken only while the session is waiting; pass-through data goes to the
 * waiter if there is one, otherwise straight to the shared barcode listener. A service-connected
 * broadcast sets the static service state to 1. Each delivered scan is counted through countRead.
 */
package com.milerel.kclientlibv40;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScannerReceiver extends BroadcastReceiver {

    final ScannerSession session;

    ScannerReceiver(ScannerSession session) {
        this.session = session;
    }

    public void onReceive(Context cont, Intent i) {
        if (i.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
            // Soft-trigger data that arrives while nobody is waiting is dropped without being
            // counted.
            if (session.waitingForScan) {
                session.scanData = i.getStringExtra("Decoder_Data");
                session.scanType = "";
                // Split the prefix before ':' from the scanned data
                int k2 = session.scanData.indexOf(':');
                if (k2 >= 0) {
                    session.scanType = Utils.left(session.scanData, k2);
                    session.scanData = Utils.substringFrom(session.scanData, k2 + 1);
                }
                session.countRead();
                // The flag is set before notify so a waiter that checks scanReceived after waking,
                // or before it starts to wait, still sees the scan.
                session.scanReceived.set(true);
                synchronized (session.scanLock) {
                    session.scanLock.notify();
                }
            }
        } else if (i.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
            // Same hand-off as the soft-trigger branch when a reader is blocked waiting for a
            // scan.
            if (session.waitingForScan) {
                session.scanData = i.getStringExtra("Decoder_Data");
                session.scanType = "";
                int k2 = session.scanData.indexOf(':');
                if (k2 >= 0) {
                    session.scanType = Utils.left(session.scanData, k2);
                    session.scanData = Utils.substringFrom(session.scanData, k2 + 1);
                }
                session.countRead();
                session.scanReceived.set(true);
                synchronized (session.scanLock) {
                    session.scanLock.notify();
                }
            } else {
                // When no one is waiting, the scan goes straight to the barcode listener with this
                // session's fields.
                String data = i.getStringExtra("Decoder_Data");
                String barCodeType = "";
                int k2 = data.indexOf(':');
                if (k2 >= 0) {
                    barCodeType = Utils.left(data, k2);
                    data = Utils.substringFrom(data, k2 + 1);
                }
                session.countRead();
                // The barcode type prefix is mapped to a symbology number and formatted before
                // being passed on with the session's data and type fields.
                CDadosCarregados.barcodeListener.onBarcodeRead(session.dataField, data, session.typeField, Utils.formatNumber(session.mapSymbology(barCodeType)));
            }
        } else if (i.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
            // Static, so every session sees that the scanner service has connected.
            ScannerSession.serviceState = 1;
        }
    }
}
