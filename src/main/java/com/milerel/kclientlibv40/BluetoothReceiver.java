/*
 * Reacts to system Bluetooth broadcasts by updating shared state in CDadosCarregados. A disconnect
 * closes each stored Bluetooth socket whose remote device has the departing device's address.
 * Found and finished discovery broadcasts go to the active discovery object, and bond-state
 * changes set the pairing object's bondResult. Each branch does nothing when its target in
 * CDadosCarregados is null.
 */
package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothReceiver extends BroadcastReceiver
{
    final CMyFormDlg dlg;

    BluetoothReceiver(CMyFormDlg dlg)
    {
        this.dlg = dlg;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = null;
            int index;
            // Scans the 10 connection slots, and checks sockets only in slots whose connection
            // type is 3.
            for (index = 0; index < 10; index++) {
                // type 3 marks a Bluetooth connection
                if (CDadosCarregados.connectionTypes [index] == 3) {
                    if (CDadosCarregados.bluetoothSockets [index] != null) {
                        // The device extra is read on the first slot that holds a socket and
                        // reused for the remaining slots.
                        if (device == null) {
                            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        }
                        try {
                            // The address comparison ignores case. Any exception from the lookup
                            // or the close is swallowed, so the remaining slots are still scanned.
                            if (CDadosCarregados.bluetoothSockets[index].getRemoteDevice().getAddress().equalsIgnoreCase(device.getAddress())) {
                                CDadosCarregados.bluetoothSockets [index].close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (CDadosCarregados.bluetoothDiscovery != null) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    CDadosCarregados.bluetoothDiscovery.sendDeviceFound(device);
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // takeStaleFinished runs before the null check, so it is called on every finished
            // broadcast. When it returns true, the broadcast is not forwarded.
            if (!BluetoothController.takeStaleFinished() && CDadosCarregados.bluetoothDiscovery != null) {
                CDadosCarregados.bluetoothDiscovery.sendDiscoveryFinished();
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            if (CDadosCarregados.bluetoothPairing != null) {
                if (CDadosCarregados.bluetoothPairing.bondResult != null) {
                    // A missing bond state defaults to BOND_NONE and counts as failure.
                    // BOND_BONDING is an intermediate state and leaves bondResult unchanged.
                    if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
                        CDadosCarregados.bluetoothPairing.bondResult.set (1); // success
                    } else if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) != BluetoothDevice.BOND_BONDING) {
                        CDadosCarregados.bluetoothPairing.bondResult.set (-1); // failed
                    }
                }
            }
        }
    }

}
