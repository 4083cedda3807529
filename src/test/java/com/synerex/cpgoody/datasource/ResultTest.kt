/*
 * Checks Result's success rule and how ApiUrl derives the image URL from the base URL.
 */
package com.synerex.cpgoody.datasource

import com.synerex.cpgoody.datasource.remote.ApiUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultTest {

    @Test
    fun onlyExactly200IsSuccess() {
        // Only code 200 counts as success; a Result built with 201 and a 404 error both fail.
        assertTrue(Result.success("x").isSuccessful())
        assertNull(Result.success("x").message)
        assertFalse(Result<String>(201).isSuccessful())
        assertFalse(Result.error<String>(404, "gone").isSuccessful())
    }

    @Test
    fun imagesAreServedUnderTheLastBaseUrlSet() {
        // Two assignments check that imageUrl follows the later one: that base URL plus uploads/.
        ApiUrl.baseUrl = "http://a/"
        ApiUrl.baseUrl = "http://localhost:8931/"
        assertEquals("http://localhost:8931/uploads/", ApiUrl.imageUrl)
    }
}
