package com.synerex.cpgoody.ui.component

/**
 * Implemented by the host activity, which shows one progress dialog for all screens.
 */
interface ProgressInterface {
    fun showProgressDialog(message: String?, progressColor: Int)

    fun updateProgressDialog(message: String?, progressColor: Int)

    fun hideProgressDialog()
}
