package com.synerex.cpgoody

import android.app.Application
import android.content.Context

class GoodyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
