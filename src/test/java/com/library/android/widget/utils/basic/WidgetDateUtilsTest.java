package com.library.android.widget.utils.basic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.Instant;
import java.util.Date;

public class WidgetDateUtilsTest {

    /** A date read with an offset (8 for UTC+8, -5 for UTC-5) is read in that zone. */
    @Test
    public void aDateIsReadInTheOffsetsZone() {
        // 10:00 at UTC+8 is 02:00 UTC and 10:00 at UTC-5 is 15:00 UTC, so the offset counts whole
        // hours east of UTC.
        assertEquals(Date.from(Instant.parse("2024-05-01T02:00:00Z")), WidgetDateUtils.getDateFromStr("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", 8));
        assertEquals(Date.from(Instant.parse("2024-05-01T15:00:00Z")), WidgetDateUtils.getDateFromStr("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", -5));
    }
}
