/*
 * Expects 24.55f, whose stored value lies just below 24.55, to display as 24.6.
 */
package com.synerex.cpgoody.common

import org.junit.Assert.assertEquals
import org.junit.Test

class NumberTest {
    @Test
    fun floatRoundsItsOwnDecimalValue() = assertEquals("24.6", 24.55f.displayFormat())
}
