/*
 * Checks RecordValidation.isAllDataValid, which returns the string resource of the first failing
 * check, or R.string.ok when all pass. check() fills every argument with a valid default, so each
 * case changes only what it tests.
 */
package com.synerex.cpgoody.feature.activity.record

import android.net.Uri
import com.synerex.cpgoody.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordValidationTest {

    private val image = Uri.parse("file:///sdcard/run.jpg")
    private fun check(image: Uri? = this.image, type: Int = 1, date: String = "20200305", distance: String = "10", unit: Int = 1) =
        RecordValidation().isAllDataValid(image, type, date, distance, unit)

    @Test
    fun firstMissingFieldIsReported() {
        // Two fields are broken at once to show the order: image, then type, then date. A blank
        // date counts as missing; with the default unit 1 a non-number gives step_required, while
        // 0 with unit 3 gives distance_required.
        assertEquals(R.string.please_add_picture, check(image = null, type = 0))
        assertEquals(R.string.activity_type_required, check(type = 0, date = ""))
        assertEquals(R.string.select_your_date_required, check(date = " "))
        assertEquals(R.string.step_required, check(distance = "abc"))
        assertEquals(R.string.distance_required, check(distance = "0", unit = 3))
    }

    @Test
    fun eachUnitHasItsLimit() {
        // The limits are exclusive: 1000 km, 10000 m and 100000 steps fail, while 99999 steps and
        // 999.5 km pass.
        assertEquals(R.string.kilometer_input_limit_info, check(distance = "1000", unit = 3))
        assertEquals(R.string.metre_input_limit_info, check(distance = "10000", unit = 2))
        assertEquals(R.string.step_input_limit_info, check(distance = "100000", unit = 1))
        assertEquals(R.string.ok, check(distance = "99999", unit = 1))
        assertEquals(R.string.ok, check(distance = "999.5", unit = 3))
    }
}
