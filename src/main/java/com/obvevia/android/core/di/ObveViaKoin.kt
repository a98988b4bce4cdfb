package com.obvevia.android.core.di

import com.obvevia.android.core.util.RBApplication
import kotlin.jvm.JvmStatic
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * Starts Koin for the application. Does nothing if Koin is already started.
 */
object ObveViaKoin {
    @JvmStatic
    fun start(application: RBApplication) {
        if (GlobalContext.getOrNull() != null) return
        startKoin {
            androidContext(application)
            modules(obveViaModules(application))
        }
    }
}
