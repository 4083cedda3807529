/*
 * Tests the date-time extension functions under a fixed US default locale, restoring the old
 * locale afterwards. They cover parsing text with a pattern into a Date, a Calendar or millis,
 * formatting millis back to text, and the fallbacks for blank, short or unparsable input.
 */
package com.ralvoro.android.core.datetime

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Locale
import kotlin.math.abs

class DateTimeConverterTest {

    /**
     * Captured when the test class is built, so tearDown can restore the machine's own locale.
     */
    private val defaultLocale = Locale.getDefault()

    /**
     * A fixed locale keeps parsing and formatting the same on every machine that runs the tests.
     */
    @Before
    fun setUp() = Locale.setDefault(Locale.US)

    @After
    fun tearDown() = Locale.setDefault(defaultLocale)

    @Test
    fun serverTimesParseAndFormatForDisplay() {
        // The server's "yyyy-MM-dd HH:mm:ss" (News, CommentItemShow), shown by the adapters
        val date = "2023-05-04 13:07:09".toDate("yyyy-MM-dd HH:mm:ss")!!
        assertEquals("04/05/2023 13:07:09", date.time.dateTimeFormat("dd/MM/yyyy HH:mm:ss"))
        assertEquals("13:07", date.time.dateTimeFormat("HH:mm"))
        // mont() is zero-based: it indexes the month-initials array
        assertEquals(listOf(2023, 4, 4), listOf(date.year(), date.mont(), date.dayOfMonth()))
    }

    @Test
    fun blankOrUnparsableTextGivesNoDateAndNoPositiveMillisGiveNoText() {
        // Both blank text and text that does not match the pattern give null instead of throwing.
        assertNull("".toDate("yyyy-MM-dd HH:mm:ss"))
        assertNull("04/05/2023".toDate("yyyy-MM-dd HH:mm:ss"))
        // Zero and negative millis both format to an empty string.
        assertEquals("", 0L.dateTimeFormat("HH:mm"))
        assertEquals("", (-1L).dateTimeFormat("HH:mm"))
    }

    @Test
    fun recordDatesRoundTripAndFallBack() {
        // AddRecordScreen reads and writes its record date as "yyyyMMdd"
        val calendar = "20230504".toCalendar("yyyyMMdd")
        // May gives 4 because mont() is zero-based.
        assertEquals(listOf(2023, 4, 4), listOf(calendar.year(), calendar.mont(), calendar.dayOfMonth()))
        assertEquals(calendar.timeInMillis, "20230504".toTimeMillis("yyyyMMdd"))
        assertEquals(0L, "".toTimeMillis("yyyyMMdd"))
        // A year alone does not fill the pattern, so it falls back to 0 just as empty text does.
        assertEquals(0L, "2023".toTimeMillis("yyyyMMdd"))
        // Unparsable text gives the current time
        assertTrue(abs("x".toCalendar("yyyyMMdd").timeInMillis - System.currentTimeMillis()) < 60_000)
    }
}
