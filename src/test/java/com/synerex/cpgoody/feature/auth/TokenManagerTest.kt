/*
 * Checks TokenManager's in-memory session state. tearDown clears the token because TokenManager is
 * a shared object whose state would otherwise carry into the next test.
 */
package com.synerex.cpgoody.feature.auth

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenManagerTest {

    @After
    fun tearDown() = TokenManager.clearToken()

    @Test
    fun aliveOnlyWithBothTokenAndType() {
        // An empty token or an empty type each keeps isAlive false; accessToken joins the type and
        // the token with a space.
        TokenManager.updateToken(Token("abc", "", 0L))
        assertFalse(TokenManager.isAlive())
        TokenManager.updateToken(Token("", "Bearer", 0L))
        assertFalse(TokenManager.isAlive())
        TokenManager.updateToken(Token("abc", "Bearer", 60L))
        assertTrue(TokenManager.isAlive())
        assertEquals("Bearer abc", TokenManager.accessToken())
    }

    @Test
    fun clearTokenSignsOutAndMarksUnconfirmed() {
        TokenManager.updateToken(Token("abc", "Bearer", 60L))
        TokenManager.updateIsAdmin(true)
        // Confirmed is set to null before clearing, yet clearToken is expected to leave it false,
        // not null.
        TokenManager.updateIsConfirmed(null)
        TokenManager.clearToken()
        assertFalse(TokenManager.isAlive())
        assertFalse(TokenManager.isAdmin())
        assertEquals(false, TokenManager.isConfirmed())
    }
}
