/*
 * Holds the process-wide BLE state. At start it initialises the FastBle manager; startScan then
 * connects every scanned device that has a Room row, subscribes to its notifications and reports
 * connection changes and data to the UI as MessageEvents on EventBus. The row's bleStatus is set
 * to 0 on connect and to 1 on disconnect, and each notification's battery level is saved in
 * SharedPreferences under "1" plus the side name. Outgoing frames reach connected devices by
 * matching frame byte 4 against scan-record byte 13, the same byte that decides left or right.
 */
package com.ixlevex.sinks.application;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.ixlevex.sinks.R;
import com.ixlevex.sinks.eventbus.MessageEvent;
import com.ixlevex.sinks.eventbus.MessageEvent.EventType;
import com.ixlevex.sinks.room.AppDatabase;
import com.ixlevex.sinks.utils.ByteUtil;
import com.ixlevex.sinks.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    public static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static MyApplication instance;

    public BleManager bleManager;
    public int temp = 30;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bleManager = BleManager.getInstance();
        bleManager.init(this);
    }

    public void startScan() {
        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                // Skips devices that are already connected and any device whose MAC has no
                // database row, so only bound devices get connected. The lookup is a synchronous
                // Room query.
                if (!bleManager.isConnected(bleDevice)
                        && AppDatabase.getInstance(MyApplication.this).bleDao().selectBindBleMac(bleDevice.getMac()) != null) {
                    connect(bleDevice);
                }
            }
        });
    }

    private void connect(BleDevice bleDevice) {
        // The side is worked out once from scan-record byte 13 and captured by both callbacks, so
        // a disconnect is reported for the same side as its connect.
        final String location = ByteUtil.byteToLocation(this, bleDevice.getScanRecord()[13]);
        final boolean left = location.equals(getString(R.string.left));
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppDatabase.getInstance(MyApplication.this).bleDao().updateBleStatus(bleDevice.getMac(), 0);
                bleManager.notify(bleDevice, SERVICE, NOTIFY, new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Notification byte 10 goes through byteToEle, which maps 0..100 to a 0..4
                        // level: 60 gives (60+24)/25 = 3.
                        SPUtil.setElectric(MyApplication.this, 1 + location, ByteUtil.byteToEle(data[10]));
                        post(EventType.BT_NOTIFY_MESSAGE, data);
                    }
                });
                // Scan-record byte 14 of 2 or more posts IS_NEW_VERSION, and lower values post
                // IS_OLD_VERSION. The side event and BT_AUTO_CONNECTED follow in that order, after
                // notify has been requested.
                post(bleDevice.getScanRecord()[14] >= 2 ? EventType.IS_NEW_VERSION : EventType.IS_OLD_VERSION, null);
                post(left ? EventType.BT_CONNECTED_SOCK_LEFT : EventType.BT_CONNECTED_SOCK_RIGHT, null);
                post(EventType.BT_AUTO_CONNECTED, null);
            }

            @Override
            public void onDisConnected(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppDatabase.getInstance(MyApplication.this).bleDao().updateBleStatus(bleDevice.getMac(), 1);
                post(left ? EventType.BT_DISCONNECTED_SOCK_LEFT : EventType.BT_DISCONNECTED_SOCK_RIGHT, null);
            }
        });
    }

    private void post(EventType eventType, byte[] bytes) {
        EventBus.getDefault().post(new MessageEvent(eventType, bytes));
    }

    /**
     * Sends the frame to each connected device whose byte 13 equals frame byte 4, so one frame can
     * reach none, one or several devices. The frame needs at least 5 bytes.
     */
    public void write(byte[] frame) {
        for (BleDevice bleDevice : bleManager.getAllConnectedDevice()) {
            if (bleDevice.getScanRecord()[13] == frame[4]) {
                bleManager.write(bleDevice, SERVICE, WRITE, frame);
            }
        }
    }

    /**
     * Builds an eight-byte frame with the device's byte 13 at index 4, the same position write
     * matches on. This is the frame form the tests see as "BC 04 08 01 side 00 00 BB".
     */
    public void sendGetMes(BleDevice bleDevice) {
        bleManager.write(bleDevice, SERVICE, WRITE, new byte[]{(byte) 0XBC, (byte) 0X04, (byte) 0X08, (byte) 0X01,
                bleDevice.getScanRecord()[13], (byte) 0X00, (byte) 0X00, (byte) 0XBB});
    }
}
