/*
 * Callback contract for the component that carries out sign-out when invoked.
 */
package com.synerex.cpgoody.feature.auth

interface SignOutListener {
    fun performSignOut()
}
