/*
 * Shows the privacy policy in a web view below a toolbar titled app_privacy, with a primary-colour
 * status bar. The page address is ApiUrl.baseUrl followed by "policy" and is loaded each time the
 * view is created.
 */
package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDrawable
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.datasource.remote.ApiUrl
import com.synerex.cpgoody.ui.base.BaseScreen
import kotlinx.android.synthetic.main.screen_policy.*

class PolicyScreen : BaseScreen(){
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(getColor(R.color.colorPrimary))
        initialToolbar(toolbar,getString(R.string.app_privacy), android.R.color.white, getDrawable(R.drawable.ic_back))
        setupComponents()
    }
    /**
     * Configure ui components and set default setting on screen.
     */
    private fun setupComponents() {
        // clearCache(true) also deletes cached files on disk, so the page is fetched again rather
        // than shown from a stored copy.
        web_view.clearCache(true)
        web_view.settings.javaScriptEnabled = true
        web_view.loadUrl(ApiUrl.baseUrl + "policy")
    }
}
