/*
 * Checks StringUtil's conversion of play timestamps to clock text and of comma-separated RGB
 * strings to colour ints.
 */
package com.allemex.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void playTimesReadAsHoursAndMinutesWithAmOrPm() {
        // In UTC each value counts seconds from the epoch: 32700 = 9*3600 + 300 gives 09:05 AM,
        // 43500 = 12*3600 + 300 gives 12:05 PM, and 300 gives 00:05 AM, because midnight shows as
        // 00 rather than 12.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("09:05 AM", StringUtil.convertTimeStampToDateFormattedInHourMinute("32700"));
        assertEquals("12:05 PM", StringUtil.convertTimeStampToDateFormattedInHourMinute("43500"));
        assertEquals("00:05 AM", StringUtil.convertTimeStampToDateFormattedInHourMinute("300"));
        assertEquals("11:59 PM", StringUtil.convertTimeStampToDateFormattedInHourMinute("86340"));
    }

    @Test
    public void themeColoursConvertFromRedGreenBlue() {
        assertEquals(Color.rgb(255, 236, 179), StringUtil.stringColorToIntColor("255,236,179"));
        // A string with only two parts yields opaque black, 0xFF000000, and null yields 0.
        assertEquals(0xFF000000, StringUtil.stringColorToIntColor("255,0"));
        assertEquals(0, StringUtil.stringColorToIntColor(null));
    }
}
