/*
 * Shows a splash screen with a spinning logo and a version label, then opens HomeActivity after a
 * delay, at once after a tap, or not at all after back is pressed. onCreate builds the version
 * text in a coroutine and, unless restored state says a wait was already scheduled, calls
 * scheduleSplashFinish to post a delayed runnable on the main handler. The touch and back handlers
 * set the companion flags interrupted and cancelled, which the runnable and the delay choice read
 * later. onDestroy removes the pending runnable and cancels the version job.
 */
package com.obvevia.android.core.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.SplashBinding
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : AppCompatActivity() {

    private var version: String? = null
    private lateinit var versionField: TextView

    /**
     * Set to true once a finish has been scheduled. It is restored from saved state, so a
     * recreated activity does not schedule again from onCreate.
     */
    private var waitingThreadWasStarted = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private var splashTimeoutRunnable: Runnable? = null
    private var versionLoadJob: Job? = null
    /**
     * Bundle key for saving and restoring waitingThreadWasStarted.
     */
    private val THREAD_RUNNING = "Splash_thread_running"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
        }

        val binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = application as RBApplication
        AnalyticsHelper.logScreenOpened(this, app, javaClass.simpleName)

        // The companion flags outlive the activity, so they are reset only on a fresh start and
        // are kept when the activity is restored.
        if (savedInstanceState != null) {
            waitingThreadWasStarted = savedInstanceState.getBoolean(THREAD_RUNNING)
        } else {
            waitingThreadWasStarted = false
            cancelled = false
            interrupted = false
        }

        val splashLogo = binding.splashLogo
        versionField = binding.version

        val rotate =
            AnimationUtils.loadAnimation(this, R.anim.rotate)
        splashLogo.startAnimation(rotate)

        versionLoadJob?.cancel()
        // The text is built on Dispatchers.Default and then rendered back on the main thread.
        // Scheduling runs only after that, so if anything throws, the error is logged and no
        // finish is scheduled.
        versionLoadJob = lifecycleScope.launch {
            try {
                version = withContext(Dispatchers.Default) {
                    getString(R.string.version) + ": " + (application as RBApplication).versionName
                }
                renderVersion()

                if (!waitingThreadWasStarted) {
                    Logger.d("Start waiting thread")
                    scheduleSplashFinish()
                } else {
                    Logger.d("Waiting thread has been started already")
                }
            } catch (e: Throwable) {
                Logger.e(Log.getStackTraceString(e))
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AnalyticsHelper.logUiAction(
                    this@SplashScreenActivity,
                    app,
                    this@SplashScreenActivity.javaClass.simpleName,
                    "splash_back_cancel"
                )
                // Because this is set before finish(), a runnable that still fires returns without
                // starting HomeActivity.
                cancelled = true
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val app = application as RBApplication
            AnalyticsHelper.logUiAction(this, app, javaClass.simpleName, "splash_tap_skip")
            interrupted = true
            // A tap reschedules only when a timer already exists. A tap before the version load
            // ends only sets interrupted, so the later schedule uses a 0 ms delay.
            if (waitingThreadWasStarted && !cancelled) {
                scheduleSplashFinish(forceFinish = true)
            }
        }
        // Every touch event is consumed, not only ACTION_DOWN.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(THREAD_RUNNING, waitingThreadWasStarted)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Removing the pending runnable keeps it from starting HomeActivity after this activity is
        // gone.
        splashTimeoutRunnable?.let(mainHandler::removeCallbacks)
        splashTimeoutRunnable = null
        versionLoadJob?.cancel()
        versionLoadJob = null
        super.onDestroy()
    }

    private fun renderVersion() {
        versionField.text = version ?: ""
    }

    private fun scheduleSplashFinish(forceFinish: Boolean = false) {
        // At most one runnable is left pending. For example, a tap during the 2000 ms wait
        // replaces the pending post with a 0 ms one.
        splashTimeoutRunnable?.let(mainHandler::removeCallbacks)
        waitingThreadWasStarted = true

        splashTimeoutRunnable = Runnable {
            if (cancelled) return@Runnable

            val app = application as RBApplication
            AnalyticsHelper.logUiAction(
                this,
                app,
                javaClass.simpleName,
                "splash_navigate_home",
                if (forceFinish || interrupted) "immediate" else "timeout"
            )

            // The intent names HomeActivity explicitly and also carries a custom action string.
            val intent = Intent(this, HomeActivity::class.java).apply {
                action = "com.obvevia.android.action.HOME"
            }
            startActivity(intent)
            finish()
        }

        // The delay is 0 when forced or interrupted, otherwise TIMEOUT_MS, which defaults to 2 *
        // 1000 = 2000 ms.
        val delayMs = if (forceFinish || interrupted) 0L else TIMEOUT_MS.toLong()
        mainHandler.postDelayed(splashTimeoutRunnable!!, delayMs)
    }

    companion object {
        private var interrupted = false
        private var cancelled = false
        /**
         * The value is mutable and exposed as a static field, and it is read again each time a
         * finish is scheduled.
         */
        @JvmField
        var TIMEOUT_MS = 2*1000
    }
}
