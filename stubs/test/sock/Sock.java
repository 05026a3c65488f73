// Stand-in for a heated sock (a device, for tests and the start run): advertises to the running LE scans,
// accepts a connection and plays the sock protocol of shared/NOTES.md through Robolectric's Bluetooth shadows.
package sock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.ixlevex.sinks.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Imitates a sock over Robolectric's Bluetooth shadows: advertise hands each registered LE scan
 * callback a 62-byte record carrying location and firmware, and a GATT connection goes through
 * accept, which adds the write and notify characteristics, wraps the app's callback and posts the
 * connect notice to the main looper. Every written frame is kept in frames. One whose byte 4
 * matches location updates enable, temp and mode, or countdown, chosen by byte 1, and status then
 * notifies back. off disconnects, which clears gatt.
 */
public class Sock {

    public final BluetoothDevice device;
    public final byte location;
    public final List<byte[]> frames = new ArrayList<>();
    public int enable, temp = 30, countdown = 0XFFFF, mode, battery = 80;
    private final byte firmware;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Sock(String mac, String name, int location, int firmware) {
        this.location = (byte) location;
        this.firmware = (byte) firmware;
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    public void advertise() {
        byte[] record = new byte[62];
        record[13] = location;
        record[14] = firmware;
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    private void accept(final BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(MyApplication.SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(MyApplication.WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(UUID.fromString(MyApplication.NOTIFY), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt = null;
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                apply(characteristic.getValue());
            }
        });
        gatt = newGatt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void off() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void apply(byte[] frame) {
        frames.add(frame);
        if (frame[4] != location) {
            return;
        }
        if (frame[1] == 1) {
            enable = frame[5];
        } else if (frame[1] == 2) {
            temp = frame[5];
            mode = frame[6];
        } else if (frame[1] == 3) {
            countdown = (frame[5] & 0XFF) << 8 | frame[6] & 0XFF;
        }
        status();
    }

    // a sock that is off reports no battery
    public void status() {
        byte[] value = {(byte) 0XBC, (byte) 0X04, (byte) 0X0C, (byte) 0X01, location, (byte) enable, (byte) temp,
                (byte) (countdown >> 8), (byte) countdown, (byte) mode, (byte) (enable == 1 ? battery : 0), (byte) 0XBB};
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify, value);
    }
}
