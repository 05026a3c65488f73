/*
 * Drives MainActivity's controls with zero, one or two bound socks and checks view state and the
 * exact frames each sock receives, compared as hex strings.
 */
package com.ixlevex.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ixlevex.sinks.application.MyApplication;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppCase {

    @Test
    public void opensInFahrenheitAndSwitchesUnits() {
        open();
        // With no socks, the unit group starts on Fahrenheit (position 1), so the 30..70 range
        // reads 86..158℉. The first kind is checked, and the side checkboxes cannot be clicked.
        assertEquals(1, activity.sbgTempUnit.getPosition());
        assertEquals("86℉", activity.tvTempMin.getText().toString());
        assertEquals("158℉", activity.tvTempMax.getText().toString());
        assertEquals("86℉", activity.tvTemp.getText().toString());
        assertTrue(activity.cbKind1.isChecked());
        assertEquals(View.VISIBLE, activity.llBindSocks.getVisibility());
        assertFalse(activity.cbItemLeft.isClickable());
        assertFalse(activity.cbItemRight.isClickable());

        // Button 0 selects Celsius, so the same values show in ℃.
        tap(activity.sbgTempUnit.getButton(0));
        assertEquals("30℃", activity.tvTempMin.getText().toString());
        assertEquals("70℃", activity.tvTempMax.getText().toString());
        assertEquals("30℃", activity.tvTemp.getText().toString());
    }

    @Test
    public void temperatureReleaseWritesToEachCheckedSock() {
        open(left, right);
        // The drag shows 131℉ and at once writes 0x37 = 55 at index 5 to the left sock. The right
        // sock's frame arrives only 120 ms later, so writes to the two socks are staggered.
        drag(activity.sbTemp, 55);
        assertEquals("131℉", activity.tvTemp.getText().toString());
        assertEquals(55, MyApplication.getInstance().temp);
        assertEquals(List.of("BC 02 08 01 01 37 00 BB"), frames(left));
        assertEquals(List.of(), frames(right));
        later(120);
        assertEquals(List.of("BC 02 08 01 02 37 00 BB"), frames(right));
    }

    @Test
    public void switchOnAndOff() {
        open(left, right);
        // Switching on gives each sock a frame with 01 at index 5, then a status request of the
        // sendGetMes form. After 1 s both battery icons are at level 4.
        tap(activity.sbgSwitch.getButton(0));
        later(1000);
        assertEquals(List.of("BC 01 08 01 01 01 00 BB", "BC 04 08 01 01 00 00 BB"), frames(left));
        assertEquals(List.of("BC 01 08 01 02 01 00 BB", "BC 04 08 01 02 00 00 BB"), frames(right));
        assertEquals(4, activity.ivEleLeft.getBackground().getLevel());
        assertEquals(4, activity.ivEleRight.getBackground().getLevel());

        // Switching off resets temperature to 30 and time to 0 and clears the left battery icon.
        // Each sock then gets one frame with 00 at index 5.
        activity.sbTemp.setProgress(50);
        activity.sbTime.setProgress(10);
        tap(activity.sbgSwitch.getButton(1));
        later(150);
        assertEquals(30, activity.sbTemp.getProgress());
        assertEquals(0, activity.sbTime.getProgress());
        assertEquals(0, activity.ivEleLeft.getBackground().getLevel());
        assertEquals(List.of("BC 01 08 01 01 00 00 BB"), frames(left));
        assertEquals(List.of("BC 01 08 01 02 00 00 BB"), frames(right));
    }

    @Test
    public void countdownWritesSecondsThenTemperature() {
        open(left);
        // Dragging time to 10 checks cbTime. Within 950 ms the sock gets 0x0258 = 600 seconds,
        // then temperature 0x1E = 30.
        drag(activity.sbTime, 10);
        assertTrue(activity.cbTime.isChecked());
        later(950);
        assertEquals(List.of("BC 03 08 01 01 02 58 BB", "BC 02 08 01 01 1E 00 BB"), frames(left));

        // Unchecking cbTime sends FF FF in place of the seconds and zeroes the time bar. A second
        // tap neither checks the box nor leaves it clickable.
        tap(activity.cbTime);
        later(950);
        assertEquals(List.of("BC 03 08 01 01 FF FF BB", "BC 02 08 01 01 1E 00 BB"), frames(left));
        assertEquals(0, activity.sbTime.getProgress());

        tap(activity.cbTime);
        assertFalse(activity.cbTime.isChecked());
        assertFalse(activity.cbTime.isClickable());
    }

    /**
     * Opens the super-heat popup and clicks the item at position directly on its ListView, then
     * lets 150 ms pass for the writes.
     */
    private void chooseSuperHeat(int position) {
        tap(activity.ibSh);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
        later(150);
    }

    @Test
    public void superHeatMenuItems() {
        open(left, right);
        tap(activity.sbgSwitch.getButton(0));
        later(1000);
        frames(left);
        frames(right);
        // Item 0 moves the bar to 70, shows the plus form 158+℉ and sends 0x64 = 100 as
        // temperature. The plus survives switching units both ways.
        chooseSuperHeat(0);
        assertEquals(70, activity.sbTemp.getProgress());
        assertEquals(R.drawable.ic_sh_on, shadowOf(activity.ibSh.getBackground()).getCreatedFromResId());
        assertEquals("158+℉", activity.tvTemp.getText().toString());
        assertEquals(List.of("BC 02 08 01 01 64 00 BB"), frames(left));
        assertEquals(List.of("BC 02 08 01 02 64 00 BB"), frames(right));
        tap(activity.sbgTempUnit.getButton(0));
        assertEquals("70+℃", activity.tvTemp.getText().toString());
        tap(activity.sbgTempUnit.getButton(1));
        assertEquals("158+℉", activity.tvTemp.getText().toString());

        // Item 1 keeps 100 as temperature but changes index 6 from 00 to 05.
        chooseSuperHeat(1);
        assertEquals(List.of("BC 02 08 01 01 64 05 BB"), frames(left));
        assertEquals(List.of("BC 02 08 01 02 64 05 BB"), frames(right));
    }

    @Test
    public void kindsExcludeEachOtherAndLockGuardsTheSocks() {
        open();
        // The three kind checkboxes exclude each other, and only kind 1 shows the bound-sock row.
        tap(activity.cbKind2);
        assertFalse(activity.cbKind1.isChecked());
        assertEquals(View.INVISIBLE, activity.llBindSocks.getVisibility());
        tap(activity.cbKind3);
        assertFalse(activity.cbKind2.isChecked());
        tap(activity.cbKind1);
        assertFalse(activity.cbKind3.isChecked());
        assertEquals(View.VISIBLE, activity.llBindSocks.getVisibility());

        // cbLock toggles whether the kind checkboxes can be clicked: the first tap unlocks them
        // and the second locks them again.
        tap(activity.cbLock);
        assertTrue(activity.cbKind1.isClickable());
        tap(activity.cbLock);
        assertFalse(activity.cbKind1.isClickable());
    }

    @Test
    public void sockCheckboxAsksTheSocksForStatusLeftFirst() {
        open(left, right);
        // Checking a side sends a status request to the left sock at once and to the right sock
        // 200 ms later.
        tap(activity.cbItemLeft);
        assertEquals(List.of("BC 04 08 01 01 00 00 BB"), frames(left));
        assertEquals(List.of(), frames(right));
        later(200);
        assertEquals(List.of("BC 04 08 01 02 00 00 BB"), frames(right));
    }

    @Test
    public void statusSyncsTheScreenButNotRightAfterAUserAction() {
        open(left);
        // A status report with enable 1, temperature 100 and countdown 600 switches the screen on,
        // shows super heat at bar 70 and sets the timer to 10.
        left.enable = 1;
        left.temp = 100;
        left.countdown = 600;
        left.status();
        assertEquals(0, activity.sbgSwitch.getPosition());
        assertEquals(70, activity.sbTemp.getProgress());
        assertEquals("158+℉", activity.tvTemp.getText().toString());
        assertEquals(R.drawable.ic_sh_on, shadowOf(activity.ibSh.getBackground()).getCreatedFromResId());
        assertEquals(10, activity.sbTime.getProgress());
        assertTrue(activity.cbTime.isChecked());

        // A status report arriving right after a drag is ignored. Once 3 s have passed, the next
        // report applies 60, unchecks the timer for countdown 0xFFFF and turns the super-heat icon
        // off.
        drag(activity.sbTemp, 40);
        left.temp = 60;
        left.countdown = 0XFFFF;
        left.status();
        assertEquals(40, activity.sbTemp.getProgress());
        later(3000);
        left.status();
        assertEquals(60, activity.sbTemp.getProgress());
        assertFalse(activity.cbTime.isChecked());
        assertEquals(R.drawable.ic_super_heat_off, shadowOf(activity.ibSh.getBackground()).getCreatedFromResId());
    }

    @Test
    public void versionsShowTheirSetButton() {
        open(left);
        // The set button shown follows the version event of the most recently connected sock:
        // connecting right swaps ibSet for ibSetNew.
        assertEquals(View.VISIBLE, activity.ibSet.getVisibility());
        assertEquals(View.INVISIBLE, activity.ibSetNew.getVisibility());
        bind(right);
        connect(right);
        assertEquals(View.INVISIBLE, activity.ibSet.getVisibility());
        assertEquals(View.VISIBLE, activity.ibSetNew.getVisibility());
    }

    @Test
    public void closingDisconnectsEverySock() {
        open(left, right);
        // Destroying the activity must disconnect both socks and unregister it from EventBus;
        // AppCase.close then skips its own teardown.
        controller.pause().stop().destroy();
        assertFalse(left.isConnected());
        assertFalse(right.isConnected());
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
