/*
 * Checks two helpers whose output follows the language key saved in the app preferences:
 * toDisplayDate and getBmiIconId. Each test calls language() before the assertions it governs, so
 * every assertion runs under the key set last.
 */
package com.synerex.cpgoody.common

import org.robolectric.RuntimeEnvironment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.setLanguageKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageResourceTest {

    private val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

    private fun language(key: String) =
        RuntimeEnvironment.getApplication().getAppPreferences().setLanguageKey(key)

    @Test
    fun displayDateUsesBuddhistYearInThai() {
        language("en")
        assertEquals("05 Mar 2020", "2020-03-05".toDisplayDate("yyyy-MM-dd", months))
        language("th")
        // In Thai the year is expected in the Buddhist era, 2020 + 543 = 2563, while the month
        // name still comes from the passed array; unparseable or blank input gives an empty
        // string.
        assertEquals("05 Mar 2563", "2020-03-05".toDisplayDate("yyyy-MM-dd", months))
        assertEquals("", "not a date".toDisplayDate("yyyy-MM-dd", months))
        assertEquals("", " ".toDisplayDate("yyyy-MM-dd", months))
    }

    @Test
    fun bmiIconFollowsBandAndLanguage() {
        language("en")
        // Expected bands: 0 gives no icon, 18.4 under, 18.5 normal, 23 over, 29.9 obese and 30
        // extremely obese, so 18.5 and 30 each open the higher band.
        assertNull(0F.getBmiIconId())
        assertEquals(R.mipmap.ic_bmi_under_weight_en, 18.4F.getBmiIconId())
        assertEquals(R.mipmap.ic_bmi_normal_weight_en, 18.5F.getBmiIconId())
        language("th")
        assertEquals(R.mipmap.ic_bmi_over_weight_th, 23F.getBmiIconId())
        assertEquals(R.mipmap.ic_bmi_obese_th, 29.9F.getBmiIconId())
        assertEquals(R.mipmap.ic_bmi_extremely_obese_th, 30F.getBmiIconId())
    }
}
