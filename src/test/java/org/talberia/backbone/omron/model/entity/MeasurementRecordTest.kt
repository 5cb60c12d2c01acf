/*
 * Checks that MeasurementRecord parses its day-month-year timestamp, sorts newest first and gives
 * a null date for an unparseable stamp.
 */
package org.talberia.backbone.omron.model.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class MeasurementRecordTest {
    private fun record(timeStamp: String) = MeasurementRecord(timeStamp, BigDecimal(120), BigDecimal(80), BigDecimal(60))

    @Test
    fun parsesTimeStampAndSortsNewestFirst() {
        val sorted = listOf("01-1-2024 10:00:00", "15-6-2024 09:30:00", "02-1-2024 11:00:00").map(::record).sorted()
        assertEquals(listOf("15-6-2024 09:30:00", "02-1-2024 11:00:00", "01-1-2024 10:00:00"), sorted.map { it.timeStamp })
        // GregorianCalendar months count from zero, so 5 is June.
        assertEquals(GregorianCalendar(2024, 5, 15, 9, 30).time, sorted[0].measurementDate)
        // Slashes do not match the dash format, so no date results.
        assertNull(record("15/06/2024").measurementDate)
    }
}
