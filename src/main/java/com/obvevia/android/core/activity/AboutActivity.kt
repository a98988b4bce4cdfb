/*
 * Shows the about screen, using view binding for its views. It fills one text with the global
 * favorites limit and another with a version line. That version line joins the app's version name
 * with the name of the version the version controller currently reports. In debuggable mode the
 * line also gains a debug marker and the package name. A tap on the facebook view logs an
 * analytics UI action and then opens an external page.
 */
package com.obvevia.android.core.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.AboutBinding
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.SystemUtil

class AboutActivity : BaseActivity() {

    private lateinit var versionField: TextView
    private lateinit var maxFavoritesField: TextView
    private lateinit var twitter: View
    private lateinit var facebook: View
    private lateinit var youtube: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        versionField = binding.version
        facebook = binding.facebook
        youtube = binding.youtube
        twitter = binding.twitter
        maxFavoritesField = binding.maxFavorites

        // The limit comes from the app's global transfer object and is appended directly after the
        // localized label, with no separator.
        maxFavoritesField.text = getString(R.string.currently_max_favorites) + app.getGlobalTO().maxFavorites
        val version = resources.getString(R.string.version) + ": "
        // The label already ends in a space, so the text reads "Version:  <app version> <current
        // version name>", with two spaces after the colon.
        var versionInfo = version + " " + app.versionName +
                " " + app.versionController.currentVersion.versionName
        // In debuggable mode the text gains ", Debug mode" and then a line break and the package
        // name.
        if (isDebugableModeOn()) {
            versionInfo += ", Debug mode"
            versionInfo += "\n$packageName"
        }
        versionField.text = versionInfo

        facebook.setOnClickListener {
            AnalyticsHelper.logUiAction(
                this,
                app,
                javaClass.simpleName,
                "about_social_link_open",
                "facebook"
            )
            SystemUtil.launchUrl(this, "http://social.example/pages/app")
        }

        // Asks the base activity to hide the menu entry that leads to this same screen.
        hideMenuItem(R.id.menu_about)
    }
}
