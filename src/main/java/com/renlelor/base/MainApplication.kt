package com.renlelor.base

import android.app.Application
import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.mindorks.kotnetworking.KotNetworking
import java.io.File

class MainApplication : Application() {

    init {
        // The instance is set when the object is constructed, before onCreate runs, so
        // applicationContext() works from then on; if it is called before any instance exists, the
        // !! throws a NullPointerException.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        AudienceNetworkAds.initialize(this)
        KotNetworking.initialize(this)
    }

    var mediaFileList = ArrayList<File>()
    companion object{

        private var instance: MainApplication? = null

        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }
}
