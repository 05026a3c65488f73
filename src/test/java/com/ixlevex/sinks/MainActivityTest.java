package com.ixlevex.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppCase {

    @Test
    public void opensInFahrenheitAndSwitchesUnits() {
        open();
        assertEquals(1, activity.sbgTempUnit.getPosition());
        assertEquals("86℉", activity.tvTempMin.getText().toString());
        assertEquals("158℉", activity.tvTempMax.getText().toString());
        assertEquals("86℉", activity.tvTemp.getText().toString());
        assertTrue(activity.cbKind1.isChecked());
        assertEquals(View.VISIBLE, activity.llBindSocks.getVisibility());
        assertFalse(activity.cbItemLeft.isClickable());
        assertFalse(activity.cbItemRight.isClickable());

        tap(activity.sbgTempUnit.getButton(0));
        assertEquals("30℃", activity.tvTempMin.getText().toString());
        assertEquals("70℃", activity.tvTempMax.getText().toString());
        assertEquals("30℃", activity.tvTemp.getText().toString());
    }
}
