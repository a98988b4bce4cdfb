/*
 * Covers the splash screen, Home and the main menus through Robolectric activity controllers and
 * the application's shadow. Most tests click a real view or menu item, idle the main looper, then
 * check the next started intent, an open dialog or a toast. SplashScreenActivity.TIMEOUT_MS is a
 * shared static that splash() raises. tearDown sets it back to 2000, so a failed test cannot leave
 * it raised for the next one.
 */
package com.obvevia.android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obvevia.android.core.activity.AboutActivity
import com.obvevia.android.core.activity.AddStationActivity
import com.obvevia.android.core.activity.EditWakeUpAlarmActivity
import com.obvevia.android.core.activity.HomeActivity
import com.obvevia.android.core.activity.SearchShoutcastActivity
import com.obvevia.android.core.activity.SettingsActivity
import com.obvevia.android.core.activity.SleepTimerActivity
import com.obvevia.android.core.activity.SplashScreenActivity
import com.obvevia.android.core.util.SystemUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 3: splash, Home's parts, the main menu, About and the notification warning. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() {
        SplashScreenActivity.TIMEOUT_MS = 2000
        Host.tearDown()
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * nextStartedActivity removes the intent it returns, so each call sees the following one, and
     * null once none are left.
     */
    private fun next(): Intent? = shadowOf(Host.app).nextStartedActivity
    /**
     * Builds Home up to resume and idles, so dialogs and views posted during start-up are in
     * place.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }
    private fun Activity.view(id: Int) = requireViewById<View>(id)

    /**
     * Waits in real time (the version is read off the main thread). The logo's animation moves the clock while
     * the splash is set up, so the timeout is made long enough that only a tap or Back can decide.
     */
    private fun splash(): SplashScreenActivity {
        SplashScreenActivity.TIMEOUT_MS = 60_000
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5000
        // Drains the looper and sleeps 5 ms until the version text arrives or 5 s of wall time
        // pass. It returns either way and leaves the check to the assertion.
        while ((splash.view(R.id.version) as TextView).text.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return splash
    }

    /** The bottom bar's menu button opens the main menu as a popup; its item ids. */
    private fun bottomMenu(screen: Activity): ListView {
        screen.view(R.id.menu_button_menu).performClick()
        idle()
        // latestPopupWindow is the last popup the app showed; its content is the menu's ListView.
        return shadowOf(Host.app).latestPopupWindow.contentView as ListView
    }
    /**
     * Each adapter item is a MenuItem, so its itemId can be compared with R.id values.
     */
    private fun ListView.ids() = (0 until adapter.count).map { (adapter.getItem(it) as android.view.MenuItem).itemId }

    @Test
    fun splashShowsVersionAndATapOpensHomeAtOnce() {
        val splash = splash()
        assertEquals("Version: 3.2.0", (splash.view(R.id.version) as TextView).text.toString())
        assertTrue(splash.view(R.id.splashLogo).animation is RotateAnimation)
        // Nothing has started before the tap, which shows that the raised timeout holds.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // A single ACTION_DOWN is enough to skip the wait.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = next()!!
        assertEquals(HomeActivity::class.java.name, intent.component?.className)
        assertEquals("com.obvevia.android.action.HOME", intent.action)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backOnTheSplashCancelsHome() {
        val splash = splash()
        // Back before the timeout finishes the splash; 3 s of looper time then pass without Home
        // being started.
        splash.onBackPressedDispatcher.onBackPressed()
        idle(3000)
        assertTrue(splash.isFinishing)
        assertNull(next())
    }

    @Test
    fun homeShowsItsPartsAndTheNoFavouritesPanelAndFabLeadToSearch() {
        val home = home()
        // The failure message names the resource entry of the view that is not shown.
        for (id in listOf(R.id.toolbar, R.id.header_layout, R.id.play_icon, R.id.player_status, R.id.search_stations_fab,
                R.id.menu_button_back, R.id.menu_button_menu, R.id.no_favorites_layout)) {
            assertTrue(home.resources.getResourceEntryName(id), home.view(id).isShown)
        }
        assertEquals("Lite", (home.view(R.id.header_version_type) as TextView).text.toString())
        // With no favourites, the list and the current-station card stay hidden and the empty
        // panel shows instead.
        assertFalse(home.view(R.id.favorites_list).isShown)
        assertFalse(home.view(R.id.current_station_layout).isShown)

        home.view(R.id.no_favorites_layout).performClick()
        assertEquals(SearchShoutcastActivity::class.java.name, next()?.component?.className)
        home.view(R.id.search_stations_fab).performClick()
        assertEquals(SearchShoutcastActivity::class.java.name, next()?.component?.className)
        home.view(R.id.menu_button_back).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun feedbackOpensTheFormOrToastsWhenNothingCanOpenIt() {
        val home = home()
        home.view(R.id.header_button_feedback).performClick()
        assertEquals("https://forms.example/feedback", next()?.dataString)
        // sendEmail returns true when it has started the ACTION_SEND intent.
        assertTrue(SystemUtil.sendEmail(home, "Hello", "Feedback", "team@example.com"))
        assertEquals(Intent.ACTION_SEND, next()?.action)

        // checkActivities(true) makes the shadow refuse intents that no activity resolves, so the
        // feedback click now fails: nothing starts and the failure toast shows.
        shadowOf(Host.app).checkActivities(true)
        home.view(R.id.header_button_feedback).performClick()
        assertNull(next())
        assertEquals(home.getString(R.string.feedback_open_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainMenuItemsOpenWhatTheySay() {
        val home = home()
        val menu = (home.view(R.id.toolbar) as Toolbar).menu
        val screens = mapOf(
            R.id.menu_about to AboutActivity::class.java, R.id.menu_add_station to AddStationActivity::class.java,
            R.id.menu_settings to SettingsActivity::class.java, R.id.menu_sleep_timer to SleepTimerActivity::class.java,
            R.id.menu_wake_up_alarm to EditWakeUpAlarmActivity::class.java,
        )
        for ((id, screen) in screens) {
            // Each item must report that it was handled and must start its own screen.
            assertTrue(menu.performIdentifierAction(id, 0))
            assertEquals(screen.name, next()?.component?.className)
        }
        assertTrue(menu.performIdentifierAction(R.id.menu_get_more_apps, 0))
        assertEquals("market://search?q=pub:Example Publisher", next()?.dataString)

        // Lite: extend favourites asks, then opens the store's page; the limit stays.
        assertTrue(menu.performIdentifierAction(R.id.menu_extend_favorites, 0))
        val dialog = Host.openDialog() as AlertDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains(home.getString(R.string.please_purchase_obvevia_pro)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = next()!!
        assertEquals("market://details?id=com.obvevia.android.pro", store.dataString)
        // The store redirect leaves the limit at 5.
        assertEquals(5, home.app.getGlobalTO().maxFavorites)
    }

    @Test
    fun theBottomMenuOnEachScreenHidesItsOwnItem() {
        val home = home()
        val homeMenu = bottomMenu(home)
        val all = homeMenu.ids()
        // Home's menu holds every screen's own item plus extend-favourites and get-more-apps,
        // seven ids in all.
        assertEquals(screensAndOwnItem.values.toSet() + R.id.menu_extend_favorites + R.id.menu_get_more_apps, all.toSet())
        // The view argument is null; only the position selects the item.
        homeMenu.performItemClick(null, all.indexOf(R.id.menu_about), 0)
        assertEquals(AboutActivity::class.java.name, next()?.component?.className)

        for ((screen, own) in screensAndOwnItem) {
            val ids = bottomMenu(Robolectric.buildActivity(screen).setup().get()).ids()
            // Every other screen shows exactly one item fewer, and the missing one is its own.
            assertEquals(screen.simpleName, all.size - 1, ids.size)
            assertFalse(screen.simpleName, own in ids)
        }
    }

    /**
     * This property is initialized when the test instance is built, so the test method above it
     * can already use it.
     */
    private val screensAndOwnItem = mapOf(
        AboutActivity::class.java to R.id.menu_about, AddStationActivity::class.java to R.id.menu_add_station,
        SettingsActivity::class.java to R.id.menu_settings, SleepTimerActivity::class.java to R.id.menu_sleep_timer,
        EditWakeUpAlarmActivity::class.java to R.id.menu_wake_up_alarm,
    )

    @Test
    fun aboutShowsTheLimitAndTheVersionAndOpensTheSocialPage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val texts = Host.texts(about.window.decorView)
        // The stated limit of 5 matches maxFavorites as checked in the menu test.
        assertTrue(texts.toString(), texts.contains("Currently max favorites: 5"))
        assertTrue(texts.toString(), texts.any { it.startsWith("Version:") && it.contains("3.2.0 Lite") })
        about.view(R.id.facebook).performClick()
        assertEquals("http://social.example/pages/app", next()?.dataString)
    }

    @Test
    fun homeWarnsWhenNotificationsAreOffAndYesOpensTheirSettings() {
        // Notifications are disabled before Home is built, so the warning appears during start-up.
        shadowOf(Host.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val home = home()
        val dialog = Host.openDialog() as AlertDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains(home.getString(R.string.notification_warning_title)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val settings = next()!!
        // Yes opens the app's notification settings and names the package through the APP_PACKAGE
        // extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(home.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }
}
