// Stand-in for FastBle's scan callback (the library is not served here).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanCallback {

    public abstract void onScanning(BleDevice bleDevice);
}
