// Stand-in for FastBle's BleManager (the library is not served here): scans, connects, notifies and writes
// through android.bluetooth, with the members this app calls.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager instance = new BleManager();

    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BleDevice> connected = new LinkedHashMap<>();
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private Application context;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
        gatts.clear();
        connected.clear();
        notifyCallbacks.clear();
        leScanCallback = null;
    }

    private void stopScan() {
        if (leScanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
        }
    }

    /**
     * Only onScanning is called, and the scan runs until the next scan or destroy; FastBle stops
     * at its scan timeout and reports start and finish.
     */
    public void scan(final BleScanCallback callback) {
        stopScan();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onScanning(new BleDevice(device, scanRecord));
            }
        };
        BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
    }

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        gatts.put(bleDevice.getMac(), bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatts.remove(bleDevice.getMac());
                    connected.remove(bleDevice.getMac());
                    gatt.close();
                    callback.onDisConnected(bleDevice, gatt, status);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                connected.put(bleDevice.getMac(), bleDevice);
                callback.onConnectSuccess(bleDevice, gatt, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(bleDevice.getMac());
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(characteristic.getValue());
                }
            }
        }));
    }

    public boolean isConnected(BleDevice bleDevice) {
        return connected.containsKey(bleDevice.getMac());
    }

    public List<BleDevice> getAllConnectedDevice() {
        return new ArrayList<>(connected.values());
    }

    /**
     * A device that is not connected, or that lacks the service, throws NullPointerException here,
     * where FastBle reports the failure through its callbacks.
     */
    private BluetoothGattCharacteristic characteristic(BleDevice bleDevice, String service, String characteristic) {
        return gatts.get(bleDevice.getMac()).getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
    }

    public void notify(BleDevice bleDevice, String service, String characteristic, BleNotifyCallback callback) {
        BluetoothGattCharacteristic notify = characteristic(bleDevice, service, characteristic);
        // One callback is kept per device, so a second notify replaces the first; FastBle keeps
        // them per characteristic.
        notifyCallbacks.put(bleDevice.getMac(), callback);
        gatts.get(bleDevice.getMac()).setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatts.get(bleDevice.getMac()).writeDescriptor(descriptor);
    }

    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data) {
        BluetoothGattCharacteristic write = characteristic(bleDevice, service, characteristic);
        // Sent as one write with no result callback; FastBle splits data into 20-byte packets by
        // default.
        write.setValue(data);
        gatts.get(bleDevice.getMac()).writeCharacteristic(write);
    }

    public void disconnectAllDevice() {
        for (BluetoothGatt gatt : new ArrayList<>(gatts.values())) {
            gatt.disconnect();
        }
    }

    public void destroy() {
        stopScan();
        disconnectAllDevice();
    }
}
