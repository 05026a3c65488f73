// Stand-in for FastBle's connection callback (the library is not served here).
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class BleGattCallback {

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(BleDevice bleDevice, BluetoothGatt gatt, int status);
}
