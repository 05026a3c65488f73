/*
 * Base activity that, when a subclass opts in, asks at creation for any of the Bluetooth scan,
 * Bluetooth connect and fine-location permissions not yet granted. It then asks the user to turn
 * Bluetooth on if an adapter exists but is off.
 */
package com.ixlevex.blelib.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BleLibPermissionBtActivity extends AppCompatActivity {

    protected abstract boolean isEnableWorkBleLibBluetoothActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning false skips both requests; super.onCreate has already run, so the
        // activity still starts normally.
        if (!isEnableWorkBleLibBluetoothActivity()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Request codes 1 and 2 get no result handling in this class, and the enable prompt
            // below is started without waiting for the permission answer.
            requestPermissions(missing.toArray(new String[0]), 1);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives a null adapter and is left alone.
        if (adapter != null && !adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        }
    }
}
