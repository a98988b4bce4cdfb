/*
 * Handles main-menu selections shared by activities. Every click is first logged through
 * AnalyticsHelper, and then the item id picks an activity to start, a purchase flow or a market
 * search link. The method returns true when it handles the id and false otherwise, so callers can
 * fall back to their own menu handling.
 */
package com.obvevia.android.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import com.obvevia.android.core.R
import com.obvevia.android.core.activity.AboutActivity
import com.obvevia.android.core.activity.AddStationActivity
import com.obvevia.android.core.activity.BaseActivity
import com.obvevia.android.core.activity.EditWakeUpAlarmActivity
import com.obvevia.android.core.activity.SettingsActivity
import com.obvevia.android.core.activity.SleepTimerActivity

object MenuUtil {
    @JvmStatic
    fun mainMenuActions(source: Activity, ctx: Context, item: MenuItem): Boolean {
        // The cast requires the caller to be a BaseActivity; any other Activity throws
        // ClassCastException before the click is logged.
        val source = source as BaseActivity
        AnalyticsHelper.logMenuClick(source, source.app, item.itemId, source.javaClass.simpleName)
        if (item.itemId == R.id.menu_about) {
            val intent = Intent()
            // Only the about screen is started with FLAG_ACTIVITY_NEW_TASK and by class name in
            // ctx's package; the other screens use an explicit Intent built from ctx.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName(ctx.packageName, AboutActivity::class.java.name)
            source.startActivity(intent)
            return true
        } else if (item.itemId == R.id.menu_add_station) {
            source.startActivity(Intent(ctx, AddStationActivity::class.java))
            return true
        } else if (item.itemId == R.id.menu_settings) {
            source.startActivity(Intent(ctx, SettingsActivity::class.java))
            return true
        } else if (item.itemId == R.id.menu_sleep_timer) {
            source.startActivity(Intent(ctx, SleepTimerActivity::class.java))
            return true
        } else if (item.itemId == R.id.menu_wake_up_alarm) {
            source.startActivity(Intent(ctx, EditWakeUpAlarmActivity::class.java))
            return true
        } else if (item.itemId == R.id.menu_extend_favorites) {
            SystemUtil.startPurchase(source, "menu_extend_favorites")
            return true
        } else if (item.itemId == R.id.menu_get_more_apps) {
            SystemUtil.launchUrl(source, (source.application as RBApplication).versionController.currentVersion.marketSearchUrl)
            return true
        }
        return false
    }
}
