/*
 * Lists nearby BLE devices whose names contain an underscore, each MAC only once. A tap stores the
 * chosen device as a bound row in Room, restarts the application's scan and finishes. The scan
 * callback adds to bleDevices and to the adapter in the same step, so a list position indexes
 * both, and the click handler relies on that to find the device.
 */
package com.ixlevex.sinks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.ixlevex.sinks.application.MyApplication;
import com.ixlevex.sinks.entity.BleListItem;
import com.ixlevex.sinks.room.AppDatabase;
import com.ixlevex.sinks.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class BleActivity extends AppCompatActivity {

    final List<BleDevice> bleDevices = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        ListView lvBle = findViewById(R.id.lv_ble);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvBle.setAdapter(adapter);

        lvBle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BleDevice bleDevice = bleDevices.get(position);
                // A name like "Black_M" splits into color "Black" and size "M", and later parts
                // are dropped. Scan-record byte 13 picks the side: 2 gives right, and any other
                // value gives left.
                String[] name = bleDevice.getName().split("_");
                AppDatabase.getInstance(getApplicationContext()).bleDao().insert(new BleListItem(bleDevice.getMac(), 1,
                        name[0], name[1], ByteUtil.byteToLocation(getApplicationContext(), bleDevice.getScanRecord()[13]), 1));
                // MyApplication's scan connects any scanned device that now has a database row, so
                // the newly bound device gets connected after this activity closes.
                MyApplication.getInstance().startScan();
                finish();
            }
        });

        MyApplication.getInstance().bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                // Unnamed devices and names without an underscore are skipped, since the click
                // handler splits on it and reads two parts.
                if (bleDevice.getName() == null || !bleDevice.getName().contains("_")) {
                    return;
                }
                // A linear search by MAC keeps repeated advertisements of one device from adding
                // duplicate rows.
                for (BleDevice found : bleDevices) {
                    if (found.getMac().equals(bleDevice.getMac())) {
                        return;
                    }
                }
                bleDevices.add(bleDevice);
                adapter.add(bleDevice.getName() + " " + ByteUtil.byteToLocation(getApplicationContext(), bleDevice.getScanRecord()[13]));
            }
        });
    }
}
