/*
 * Tests the sock connection lifecycle as MainActivity and BleActivity see it, plus ByteUtil's
 * conversions, using simulated socks.
 */
package com.ixlevex.sinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ListView;

import com.ixlevex.sinks.utils.ByteUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SocksTest extends AppCase {

    @Test
    public void boundSockConnectsAndShowsItsBattery() {
        // Starting the sock at 0 shows that 30 is written to it on connect. The battery icon stays
        // at 0 until a status report arrives.
        left.temp = 0;
        open(left);
        // The left connection icon turns into an animation once the link is up.
        waitFor(() -> activity.ivLeftCon.getBackground() instanceof AnimationDrawable);
        assertTrue(activity.cbItemLeft.isChecked());
        assertTrue(activity.cbItemLeft.isClickable());
        assertEquals(30, left.temp);
        assertEquals(0, activity.ivEleLeft.getBackground().getLevel());
        left.enable = 1;
        left.status();
        assertEquals(4, activity.ivEleLeft.getBackground().getLevel());
    }

    @Test
    public void bothSocksOffTurnTheSwitchOff() {
        open(left, right);
        left.enable = 1;
        left.temp = 50;
        left.status();
        right.enable = 1;
        right.status();
        assertEquals(0, activity.sbgSwitch.getPosition());
        // After 3.5 s, one sock reporting off leaves the switch on. Only when the second sock also
        // reports off does it turn off and reset the temperature bar to 30.
        later(3500);
        left.enable = 0;
        left.status();
        assertEquals(0, activity.sbgSwitch.getPosition());
        right.enable = 0;
        right.status();
        assertEquals(1, activity.sbgSwitch.getPosition());
        assertEquals(30, activity.sbTemp.getProgress());
    }

    @Test
    public void losingASockUnchecksIt() {
        open(left);
        // Losing the link unchecks the side and makes it unclickable, and the connection animation
        // is eventually replaced.
        left.off();
        assertFalse(activity.cbItemLeft.isChecked());
        assertFalse(activity.cbItemLeft.isClickable());
        waitFor(() -> !(activity.ivLeftCon.getBackground() instanceof AnimationDrawable));
    }

    @Test
    public void bindingASockInBleActivity() {
        open();
        tap(activity.ibSet);
        controller.pause();
        // Tapping ibSet starts BleActivity, and the started intent is used to build it while
        // MainActivity is paused.
        BleActivity bleActivity = Robolectric.buildActivity(BleActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        left.advertise();
        right.advertise();
        // Advertising left twice still lists two rows, showing BleActivity's MAC check; each row
        // reads name, then side.
        left.advertise();
        ListView lvBle = bleActivity.findViewById(R.id.lv_ble);
        assertEquals(2, lvBle.getCount());
        assertEquals("Black_M Left", lvBle.getItemAtPosition(0));
        // Tapping row 0 binds left and finishes. After resuming, connecting left labels kind 1
        // with the sock's name.
        lvBle.performItemClick(null, 0, 0);
        assertTrue(bleActivity.isFinishing());
        controller.resume();
        connect(left);
        waitFor(() -> activity.cbKind1.getText().toString().equals("Black_M"));
        assertTrue(activity.ivLeftCon.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void byteUtilConverts() {
        // 3600 is 0x0E10, 0xFFFF checks that byteToInt masks sign bits, and 1 giving level 1 shows
        // that byteToEle rounds up.
        assertArrayEquals(new byte[]{(byte) 0X0E, (byte) 0X10}, ByteUtil.intToByte(3600));
        assertEquals(3600, ByteUtil.byteToInt(new byte[]{(byte) 0X0E, (byte) 0X10}));
        assertEquals(0XFFFF, ByteUtil.byteToInt(new byte[]{(byte) 0XFF, (byte) 0XFF}));
        assertEquals(0, ByteUtil.byteToEle((byte) 0));
        assertEquals(1, ByteUtil.byteToEle((byte) 1));
        assertEquals(4, ByteUtil.byteToEle((byte) 100));
    }
}
