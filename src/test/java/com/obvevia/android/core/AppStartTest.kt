package com.obvevia.android.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.util.RBApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the app from its launcher activity to Home, as Android runs it.
 * It prints what Home shows and saves a PNG of the window (-Dstart.png, default target/start.png).
 * With -Dstart.link, that share link ({stream} standing for the stream stand-in) is then opened in the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    @Test
    fun startsFromTheLauncherToHome() {
        val app = Host.app
        assertEquals(RBApplication::class.java, app.javaClass)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup()

        assertTrue(Host.run(5000) { shadowOf(splash.get()).peekNextStartedActivity() != null })
        val home = Host.launchNext(splash.get(), HomeActivity::class.java)
        Host.run(300)

        val screen = Host.describe(home.get())
        println(screen)
        System.getProperty("start.link")?.let { link ->
            home.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("{stream}", Host.servers.stream.baseUrl()))))
            Host.run(20000) { EcoPlayerService.currentActionState == EcoPlayerService.ACTION_PLAYER_IS_PLAYING }
            Host.run(300)
            println(Host.describe(home.get()))
        }
        Host.screenshot(home.get(), File(System.getProperty("start.png", "target/start.png")))
        assertTrue(splash.get().isFinishing)
        assertTrue(screen, screen.contains("Lite"))
    }
}
