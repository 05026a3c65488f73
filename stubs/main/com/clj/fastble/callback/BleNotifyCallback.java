// Stand-in for FastBle's notification callback (the library is not served here).
package com.clj.fastble.callback;

public abstract class BleNotifyCallback {

    public abstract void onCharacteristicChanged(byte[] data);
}
