/*
 * Base activity that screens extend to get a shared window setup, a bottom playback bar, a main
 * menu popup, and dialog, toast and share helpers. Player state reaches the bar two ways: onStart
 * reads the service's current action state once, and a local broadcast receiver registered in
 * onStart and removed in onStop pushes each later change through updateBottomPlaybackUi and then
 * the onPlayerStateChanged hook. The bar's views are looked up in onStart, so their fields stay
 * null on screens whose layout has no menu_layout, and every later use goes through safe calls.
 * Progress dialogs share one progressDialog field plus the rendered-state fields, which
 * dismissDialog resets together. Every setContentView variant also pads the layout root for
 * edge-to-edge insets unless a subclass turns that off.
 */
package com.obvevia.android.core.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneNumberUtils
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.MenuButtonsBinding
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.inf.ShoutcastCallback
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.DeepLinkUtil
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.MenuUtil
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.SystemUtil

/**
 * Implements ShoutcastCallback with no-op methods, so a subclass overrides only the player events
 * it needs.
 */
open class BaseActivity : AppCompatActivity(), ShoutcastCallback {

    private companion object {
        private const val FEEDBACK_FORM_URL = "https://forms.example/feedback"
        private const val ANALYTICS_TARGET_FEEDBACK_HEADER = "header_feedback_button"
        private const val ANALYTICS_SOURCE_BOTTOM_PLAY = "bottom_play_button"
        private const val ANALYTICS_SOURCE_BOTTOM_STOP = "bottom_stop_button"
    }

    /**
     * Created when the activity is constructed, so it posts to the looper of the thread that built
     * the activity, normally the main thread.
     */
    protected val mHandler = Handler()
    protected var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    protected var hideMenu: Boolean = false
    /**
     * Item ids a subclass asked to hide through hideMenuItem; prepareMainMenu removes them from
     * both the options menu and the popup. Being a set, hiding the same id twice has no extra
     * effect.
     */
    private val hiddenMenuItemIds = mutableSetOf<Int>()
    @JvmField
    var app: RBApplication = RBApplication.app!!

    protected var menuButtonsView: View? = null
    protected var buttonMenuMenu: View? = null
    protected var buttonMenuPlay: View? = null
    protected var buttonMenuStop: View? = null
    protected var buttonMenuShare: View? = null
    protected var menuPlaybackStatus: TextView? = null

    protected var buttonMenuBack: View? = null
    protected var buttonHeaderFeedback: View? = null

    protected var adView: View? = null

    /**
     * Message resource and cancelability of the progress dialog last shown by
     * renderManagedProgressDialog; -1 means nothing is rendered, which lets that method skip
     * redundant redraws.
     */
    private var renderedProgressMessageResId: Int = -1
    private var renderedProgressCancelable: Boolean = false
    /**
     * Cancel callback for the current progress dialog; cleared whenever the dialog is replaced,
     * dismissed or cancelled, so it runs at most once.
     */
    private var currentCancelAction: Runnable? = null

    /**
     * Maps the three player actions, compared case-insensitively, to state constants; any other
     * action is logged and ignored without touching the UI. The bar is redrawn before the subclass
     * hook runs, and an exception from either is logged instead of escaping onReceive.
     */
    private val ecoPlayerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, data: Intent?) {
            if (data == null) {
                Logger.e("ecoPlayerReceiver: incoming intent is null")
                return
            }
            Logger.i("ecoPlayerReceiver :  intent = " + data.action)

            val action = data.action.orEmpty()
            // player states: 9 playing, 7 stopped, 8 tuning
            var playerState = 0
            try {
                if (action.equals(EcoPlayerService.ACTION_PLAYER_IS_PLAYING, ignoreCase = true)) {
                    playerState = RbConstants.PLAYER_PLAYING
                } else if (action.equals(EcoPlayerService.ACTION_PLAYER_IS_STOPPED, ignoreCase = true)) {
                    playerState = RbConstants.PLAYER_STOPPED
                } else if (action.equals(EcoPlayerService.ACTION_PLAYER_IS_TUNING, ignoreCase = true)) {
                    playerState = RbConstants.PLAYER_PREPARING
                } else {
                    Logger.e("onReceive action error : $action")
                    return
                }

                updateBottomPlaybackUi(playerState)
                onPlayerStateChanged(playerState)
            } catch (e: Exception) {
                Logger.e(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach the receiver; paired with disableReceiver in onStop.
     */
    private fun enableReceiver() {
        val filter = IntentFilter()
        filter.addAction(EcoPlayerService.ACTION_PLAYER_IS_PLAYING)
        filter.addAction(EcoPlayerService.ACTION_PLAYER_IS_STOPPED)
        filter.addAction(EcoPlayerService.ACTION_PLAYER_IS_TUNING)
        LocalBroadcastManager.getInstance(this).registerReceiver(ecoPlayerReceiver, filter)
        Logger.d("base ecoPlayerReceiver enabled")
    }

    /**
     * Wrapped in try so an unregister call that throws is only logged.
     */
    private fun disableReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ecoPlayerReceiver)
        } catch (e: Exception) {
            Logger.e(Log.getStackTraceString(e))
        }
        Logger.d("stopecoPlayerReceiver disabled")
    }

    override fun onPlayerStateChanged(state: Int) {
    }

    override fun onPlayerError(err: Int) {
    }

    override fun onMetadata(metadata: String) {
    }

    override fun onTestPlayTimeout(media: String) {
    }

    /**
     * The decor-fits flag and the no-title feature are set before super.onCreate, since window
     * features must be requested before any content is added. The soft keyboard starts hidden on
     * every screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, !isEdgeToEdgeEnabled())
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        app = application as RBApplication
    }

    /**
     * Returning false keeps the system's own window fitting and skips the inset padding below.
     */
    protected open fun isEdgeToEdgeEnabled(): Boolean = true

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        applyDefaultWindowInsetsHandling()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        applyDefaultWindowInsetsHandling()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        applyDefaultWindowInsetsHandling()
    }

    /**
     * Pads the layout root by the system-bar and cut-out insets plus its original padding, which
     * is read once before the listener is set so repeated inset passes don't add up. The larger
     * side inset is used on both sides to keep content centred: with left 0, right 48 and original
     * padding 16, left and right padding both become 64. The returned insets have system bars and
     * cut-out zeroed, so child views don't pad for them again.
     */
    private fun applyDefaultWindowInsetsHandling() {
        if (!isEdgeToEdgeEnabled()) {
            return
        }

        // Returns without changes if there is no content view yet or it has no child.
        val contentRoot = findViewById<ViewGroup?>(android.R.id.content) ?: return
        val rootContent = contentRoot.getChildAt(0) ?: return
        val initialPaddingLeft = rootContent.paddingLeft
        val initialPaddingRight = rootContent.paddingRight
        val initialPaddingTop = rootContent.paddingTop
        val initialPaddingBottom = rootContent.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(rootContent) { v, windowInsets ->
            val safeInsets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
            )
            val horizontalInset = maxOf(safeInsets.left, safeInsets.right)
            v.setPadding(
                initialPaddingLeft + horizontalInset,
                initialPaddingTop + safeInsets.top,
                initialPaddingRight + horizontalInset,
                initialPaddingBottom + safeInsets.bottom,
            )

            WindowInsetsCompat.Builder(windowInsets)
                .setInsets(WindowInsetsCompat.Type.systemBars(), androidx.core.graphics.Insets.NONE)
                .setInsets(WindowInsetsCompat.Type.displayCutout(), androidx.core.graphics.Insets.NONE)
                .build()
        }
        // Asks for a fresh inset pass so the padding is applied without waiting for the next
        // layout change.
        ViewCompat.requestApplyInsets(rootContent)
    }

    /**
     * Invalidating makes the framework rebuild the options menu, running onCreateOptionsMenu and
     * prepareMainMenu again.
     */
    private fun refreshMenu() {
        invalidateOptionsMenu()
    }

    /**
     * Shared by the options menu and the popup, so both hide the same items: ids from
     * hideMenuItem, plus the extend-favourites item whenever the current version doesn't enable
     * buying favourites.
     */
    private fun prepareMainMenu(menu: Menu) {
        hiddenMenuItemIds.forEach { itemId -> menu.removeItem(itemId) }
        if (!app.versionController.currentVersion.isBuyFavoritesEnabled()) {
            menu.removeItem(R.id.menu_extend_favorites)
        }
    }

    /**
     * Anchors the popup to the header, else the toolbar, else the content root, else the clicked
     * view, aligned to the end edge. Item clicks go through onOptionsItemSelected, so the popup
     * and the options menu act the same.
     */
    @Suppress("DEPRECATION")
    private fun showMainMenuPopup(anchor: View) {
        val popupAnchor = window.decorView.findViewById<View>(R.id.header_layout)
            ?: window.decorView.findViewById<View>(R.id.toolbar)
            ?: window.decorView.findViewById<View>(android.R.id.content)
            ?: anchor
        val popupMenu = PopupMenu(this, popupAnchor, Gravity.END, 0, R.style.Widget_ObveVia_PopupMenu)
        menuInflater.inflate(R.menu.main_menu, popupMenu.menu)
        prepareMainMenu(popupMenu.menu)
        applyPopupMenuTextColor(popupMenu.menu, ContextCompat.getColor(this, R.color.white))
        popupMenu.setOnMenuItemClickListener { menuItem ->
            onOptionsItemSelected(menuItem)
        }
        popupMenu.show()
    }

    /**
     * Colours each titled item over its full length and recurses into submenus; items without a
     * title are skipped.
     */
    private fun applyPopupMenuTextColor(menu: Menu, textColor: Int) {
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            val title = item.title ?: continue
            val coloredTitle = SpannableString(title)
            coloredTitle.setSpan(
                ForegroundColorSpan(textColor),
                0,
                coloredTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE,
            )
            item.title = coloredTitle
            item.subMenu?.let { subMenu ->
                applyPopupMenuTextColor(subMenu, textColor)
            }
        }
    }

    /**
     * Registers the receiver, then binds the bottom bar from menu_layout if the layout has one and
     * wires its buttons. Everything after registration sits in a catch-all so a missing or broken
     * view only gets logged.
     */
    @Suppress("deprecation")
    override fun onStart() {
        super.onStart()
        enableReceiver()

        try {
            // Reset on each start; nothing in this class assigns it again.
            adView = null
            var binding: MenuButtonsBinding?
            try {
                // requireViewById throws when the id is absent; the catch turns that into a null
                // bar so the rest of the method skips it.
                menuButtonsView = ActivityCompat.requireViewById<View>(this, R.id.menu_layout)
                binding = MenuButtonsBinding.bind(menuButtonsView!!)
            } catch (e: Exception) {
                Logger.e(Log.getStackTraceString(e))
                menuButtonsView = null
                binding = null
            }

            // Looked up on its own, so the feedback button works on screens without the bottom
            // bar. Its appearance is logged once per onStart, then each click logs the click and
            // whether the form opened, with a toast on failure.
            buttonHeaderFeedback = this.findViewById(R.id.header_button_feedback)
            if (buttonHeaderFeedback != null) {
                AnalyticsHelper.logUiAction(
                    context = this,
                    app = app,
                    screen = javaClass.simpleName,
                    action = "feedback_button_shown",
                    target = ANALYTICS_TARGET_FEEDBACK_HEADER,
                )
                buttonHeaderFeedback?.setOnClickListener {
                    AnalyticsHelper.logUiAction(
                        context = this,
                        app = app,
                        screen = javaClass.simpleName,
                        action = "feedback_button_click",
                        target = ANALYTICS_TARGET_FEEDBACK_HEADER,
                    )
                    val feedbackOpened = SystemUtil.launchUrl(this, FEEDBACK_FORM_URL)
                    AnalyticsHelper.logUiAction(
                        context = this,
                        app = app,
                        screen = javaClass.simpleName,
                        action = if (feedbackOpened) {
                            "feedback_open_success"
                        } else {
                            "feedback_open_failure"
                        },
                        target = ANALYTICS_TARGET_FEEDBACK_HEADER,
                    )
                    if (!feedbackOpened) {
                        makeShortToast(getString(R.string.feedback_open_failed))
                    }
                }
            }

            if (menuButtonsView != null) {
                Logger.d("setting menu visible")
                menuButtonsView?.visibility = View.VISIBLE

                buttonMenuMenu = binding?.menuButtonMenu
                buttonMenuPlay = binding?.menuButtonPlay
                buttonMenuStop = binding?.menuButtonStop
                buttonMenuShare = binding?.menuButtonShare
                buttonMenuBack = binding?.menuButtonBack
                menuPlaybackStatus = binding?.menuPlaybackStatus

                buttonMenuMenu?.setOnClickListener { clickedView ->
                    Logger.d("menu button clicked")
                    AnalyticsHelper.logUiAction(
                        context = this,
                        app = app,
                        screen = javaClass.simpleName,
                        action = "bottom_menu_open",
                    )
                    showMainMenuPopup(clickedView)
                }

                buttonMenuPlay?.setOnClickListener {
                    // With no playable station the bar is redrawn as stopped, which hides this
                    // button. Otherwise playback is requested and the bar switches to tuning at
                    // once, before any broadcast from the service confirms it.
                    val playableStation = getDefaultPlayableStation()
                    if (playableStation == null) {
                        updateBottomPlaybackUi(RbConstants.PLAYER_STOPPED)
                    } else {
                        AnalyticsHelper.logUiAction(
                            context = this,
                            app = app,
                            screen = javaClass.simpleName,
                            action = "bottom_play_click",
                            target = displayNameOrUrl(playableStation),
                        )
                        AnalyticsHelper.logPlaybackRequested(
                            context = this,
                            app = app,
                            source = ANALYTICS_SOURCE_BOTTOM_PLAY,
                            stationName = displayNameOrUrl(playableStation),
                            stationUrl = playableStation.streamingUrl,
                        )
                        app.startPlayer(playableStation, ANALYTICS_SOURCE_BOTTOM_PLAY)
                        updateBottomPlaybackUi(RbConstants.PLAYER_PREPARING)
                    }
                }

                // The bar is not redrawn here; it changes only when ecoPlayerReceiver gets a state
                // action or the next onStart reads the state.
                buttonMenuStop?.setOnClickListener {
                    AnalyticsHelper.logUiAction(
                        context = this,
                        app = app,
                        screen = javaClass.simpleName,
                        action = "bottom_stop_click",
                    )
                    AnalyticsHelper.logPlaybackStateChanged(
                        context = this,
                        app = app,
                        source = ANALYTICS_SOURCE_BOTTOM_STOP,
                        state = "stop_requested",
                    )
                    app.killPlayer()
                }

                buttonMenuShare?.setOnClickListener {
                    shareCurrentStationLink()
                }

                // Rebuilds the options menu before finishing the activity.
                buttonMenuBack?.setOnClickListener {
                    AnalyticsHelper.logUiAction(
                        context = this,
                        app = app,
                        screen = javaClass.simpleName,
                        action = "bottom_back_click",
                    )
                    refreshMenu()
                    finish()
                }

                // Draws the bar from the state the service already holds, since broadcasts sent
                // while the activity was stopped were not received.
                updateBottomPlaybackUi(resolveCurrentPlayerState())
            }
        } catch (ex: Throwable) {
            Logger.e(Log.getStackTraceString(ex))
        }

        // Placed after the try so the menu button stays hidden even if wiring failed partway.
        if (hideMenu && buttonMenuMenu != null) {
            buttonMenuMenu?.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        disableReceiver()
    }

    /**
     * Logs a screen view each time the activity returns to the foreground, under the subclass's
     * simple class name.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsHelper.logScreenOpened(this, app, javaClass.simpleName)
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo; a lookup failure is logged
     * and counts as not debuggable.
     */
    fun isDebugableModeOn(): Boolean {
        return try {
            val flags = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).flags
            (flags and ApplicationInfo.FLAG_DEBUGGABLE) > 0
        } catch (e: Exception) {
            Logger.e(Log.getStackTraceString(e))
            false
        }
    }

    /**
     * With hideMenu set, returns true without inflating, so the menu has no items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (hideMenu) {
            return true
        }
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.main_menu, menu)
        prepareMainMenu(menu)
        return true
    }

    /**
     * Both the options menu and the popup end up here, and MenuUtil.mainMenuActions decides; its
     * result tells the framework whether the item was consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return MenuUtil.mainMenuActions(this, applicationContext, item)
    }

    /**
     * Builds a new indeterminate dialog on each call and drops any cancel action from an earlier
     * one; when cancelable, cancelling only clears that action.
     */
    @Suppress("deprecation")
    fun showProgressDialog(title: String, message: Int, canCancel: Boolean) {
        currentCancelAction = null
        progressDialog = ProgressDialog(this@BaseActivity)
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(canCancel)
        progressDialog?.setTitle(title)
        progressDialog?.setMessage(getText(message).toString())
        if (canCancel) {
            progressDialog?.setOnCancelListener {
                currentCancelAction = null
            }
        }
        progressDialog?.show()
    }

    /**
     * The older screens' form: the task is left running when the dialog is cancelled.
     */
    fun showProgressDialog(title: String, message: Int, task: AsyncTask<*, *, *>?, canCancel: Boolean) {
        showProgressDialog(title, message, canCancel)
    }

    /**
     * Like showProgressDialog but keeps onCancelAction, which runs once if the user cancels. When
     * canCancel is false no cancel listener is set, so the action never runs from this dialog.
     */
    @Suppress("deprecation")
    fun showProgressDialogWithCancelAction(title: String, message: Int, onCancelAction: Runnable, canCancel: Boolean) {
        currentCancelAction = onCancelAction
        progressDialog = ProgressDialog(this@BaseActivity)
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(canCancel)
        progressDialog?.setTitle(title)
        progressDialog?.setMessage(getText(message).toString())
        if (canCancel) {
            progressDialog?.setOnCancelListener {
                currentCancelAction?.run()
                currentCancelAction = null
            }
        }
        progressDialog?.show()
    }

    /**
     * Resets the rendered state even when no dialog exists, so the next
     * renderManagedProgressDialog call always builds a fresh dialog. The field keeps its
     * reference, but isShowing turns false.
     */
    fun dismissDialog() {
        progressDialog?.dismiss()
        renderedProgressMessageResId = -1
        renderedProgressCancelable = false
        currentCancelAction = null
    }

    /**
     * Callers pass the wanted state and the dialog is made to match it. A null message dismisses;
     * the same message and cancelability while showing is a no-op. Example: rendering one message
     * id non-cancelable twice shows one dialog; rendering it again as cancelable with a listener
     * dismisses and reopens with that cancel action. Cancelable without a listener gives a
     * cancelable dialog with no action.
     */
    protected fun renderManagedProgressDialog(messageResId: Int?, cancelable: Boolean, cancelListener: Runnable?) {
        if (messageResId == null) {
            dismissDialog()
            return
        }

        if (
            progressDialog?.isShowing == true &&
            renderedProgressMessageResId == messageResId &&
            renderedProgressCancelable == cancelable
        ) {
            return
        }

        // dismissDialog clears the rendered fields, so they are set only after it.
        dismissDialog()
        renderedProgressMessageResId = messageResId
        renderedProgressCancelable = cancelable

        if (cancelable && cancelListener != null) {
            showProgressDialogWithCancelAction("", messageResId, cancelListener, true)
        } else {
            showProgressDialog("", messageResId, cancelable)
        }
    }

    /**
     * Closes both kinds of dialog so none outlives the destroyed activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
        alertDialog?.dismiss()
        currentCancelAction = null
    }

    fun handleTechnicalException(errorMessage: String, error: Throwable?) {
        handleTechnicalException(errorMessage, error, null, null)
    }

    /**
     * Shows a single-button error dialog where both the button and cancelling finish the activity.
     */
    fun createDialogAndHandleTechnicalExceptionAndFinishActivity(errorMessage: String, error: Throwable?) {
        handleTechnicalException(errorMessage, error, { _, _ -> finish() }, { finish() })
    }

    /**
     * Two buttons appear only when negativeOnClickListener is non-null; otherwise one button,
     * labelled OK by default. The dialog is kept in alertDialog for onDestroy, and its dismiss
     * listener clears the field only if no newer dialog replaced it. Button colours are set after
     * show, since the buttons exist only once shown. Any exception is logged at debug level.
     */
    fun showDialog(
        title: String,
        message: String,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        negativeOnClickListener: DialogInterface.OnClickListener?,
        onCancelListener: DialogInterface.OnCancelListener?,
        positiveButtonTextResId: Int? = null,
        negativeButtonTextResId: Int? = null,
    ) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(message)
            if (null != negativeOnClickListener) {
                builder.setPositiveButton(positiveButtonTextResId ?: R.string.yes, positiveOnClickListener)
                    .setNegativeButton(negativeButtonTextResId ?: R.string.no, negativeOnClickListener)
            } else {
                builder.setPositiveButton(positiveButtonTextResId ?: R.string.ok, positiveOnClickListener)
            }
            onCancelListener?.let { builder.setOnCancelListener(it) }
            val dialog = builder.create()
            alertDialog = dialog
            dialog.setOnDismissListener {
                if (alertDialog === dialog) {
                    alertDialog = null
                }
            }
            dialog.show()
            val buttonTextColor = ContextCompat.getColor(this, R.color.colorAccent)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonTextColor)
            if (null != negativeOnClickListener) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonTextColor)
            }
        } catch (ex: Exception) {
            Logger.d(Log.getStackTraceString(ex))
        }
    }

    /**
     * Forwards with null label ids, so both default labels apply.
     */
    fun showDialog(
        title: String,
        message: String,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        negativeOnClickListener: DialogInterface.OnClickListener?,
        onCancelListener: DialogInterface.OnCancelListener?,
    ) {
        showDialog(title, message, positiveOnClickListener, negativeOnClickListener, onCancelListener, null, null)
    }

    /**
     * Custom positive label only; the negative label keeps its default.
     */
    fun showDialog(
        title: String,
        message: String,
        positiveOnClickListener: DialogInterface.OnClickListener?,
        negativeOnClickListener: DialogInterface.OnClickListener?,
        onCancelListener: DialogInterface.OnCancelListener?,
        positiveButtonTextResId: Int?,
    ) {
        showDialog(
            title,
            message,
            positiveOnClickListener,
            negativeOnClickListener,
            onCancelListener,
            positiveButtonTextResId,
            null,
        )
    }

    /**
     * Tapping an item calls listener with that item's index and closes the dialog.
     */
    fun showDialogWithItems(title: String, items: Array<String>, listener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setItems(items, listener)
        builder.create()
        builder.show()
    }

    /**
     * Appends the throwable's message, if any, to errorMessage: "Load failed" with an error whose
     * message is "timeout" shows "Load failed : timeout". No negative listener is passed, so the
     * dialog has a single OK button.
     */
    fun handleTechnicalException(
        errorMessage: String,
        error: Throwable?,
        onClickListener: DialogInterface.OnClickListener?,
        onCancelListener: DialogInterface.OnCancelListener?,
    ) {
        var errorDetail = ""
        if ((null != error) && (error.message != null)) {
            errorDetail = " : ${error.message}"
        }
        showDialog(getString(R.string.technical_error), errorMessage + errorDetail, onClickListener, null, onCancelListener)
    }

    /**
     * Walks up from the parent, not from v itself, and returns the first ancestor with that id;
     * returns null once the chain reaches a parent that isn't a View, at the top of the hierarchy.
     */
    fun findParentById(v: View, id: Int): View? {
        var view: View? = if (v.parent is View) v.parent as View else null
        while (null != view) {
            if (view.id == id) {
                return view
            } else {
                view = if (view.parent is View) view.parent as View else null
            }
        }
        return null
    }

    fun makeLongToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun makeShortToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Letters map to keypad digits, so "1-800-FLOWERS" becomes "1-800-3569377"; the result is
     * appended to the tel string resource and opened with ACTION_DIAL, which fills in the dialler
     * without placing the call. Failures such as no dialler app are logged.
     */
    protected fun call(number: String) {
        try {
            val num = PhoneNumberUtils.convertKeypadLettersToDigits(number)
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(getText(R.string.tel).toString() + num)
            startActivity(intent)
        } catch (ex: Exception) {
            Logger.e(Log.getStackTraceString(ex))
        }
    }

    /**
     * The flag is read only in onStart and onCreateOptionsMenu, so it must be set before those
     * run, for example in onCreate.
     */
    protected fun hideMenu() {
        hideMenu = true
    }

    /**
     * Takes effect the next time the options menu or the popup is built.
     */
    protected fun hideMenuItem(menuItemId: Int) {
        hiddenMenuItemIds.add(menuItemId)
    }

    /**
     * Prefers the service's last action string, matched case-insensitively; if it matches none of
     * the three, falls back to app.isPlayerPlaying, so the result is always playing, tuning or
     * stopped.
     */
    private fun resolveCurrentPlayerState(): Int {
        val actionState = EcoPlayerService.currentActionState
        return when {
            actionState.equals(EcoPlayerService.ACTION_PLAYER_IS_PLAYING, ignoreCase = true) -> {
                RbConstants.PLAYER_PLAYING
            }
            actionState.equals(EcoPlayerService.ACTION_PLAYER_IS_TUNING, ignoreCase = true) -> {
                RbConstants.PLAYER_PREPARING
            }
            actionState.equals(EcoPlayerService.ACTION_PLAYER_IS_STOPPED, ignoreCase = true) -> {
                RbConstants.PLAYER_STOPPED
            }
            app.isPlayerPlaying -> RbConstants.PLAYER_PLAYING
            else -> RbConstants.PLAYER_STOPPED
        }
    }

    /**
     * Stop shows while active, Play only while inactive with a playable station, Share only while
     * active with a non-empty URL. Example: tuning shows Stop and the tuning text; stopped with no
     * playable station hides all three buttons and the status line.
     */
    private fun updateBottomPlaybackUi(playerState: Int) {
        // 9 is playing and 8 is tuning; both count as active playback
        val isPlaying = playerState == RbConstants.PLAYER_PLAYING ||
            playerState == RbConstants.PLAYER_PREPARING
        // Skipped while active, so the favourites fallback and its write to app.lastStation happen
        // only when stopped.
        val playableStation = if (isPlaying) null else getDefaultPlayableStation()

        buttonMenuStop?.visibility = if (isPlaying) View.VISIBLE else View.GONE
        buttonMenuPlay?.visibility = if (!isPlaying && playableStation != null) View.VISIBLE else View.GONE
        val shareableStreamUrl = getCurrentStationShareableUrl()
        buttonMenuShare?.visibility = if (isPlaying && shareableStreamUrl.isNotEmpty()) View.VISIBLE else View.GONE

        if (isPlaying) {
            // While playing, the text is the playing string followed by the station name, or the
            // playing string alone when no name is known.
            val statusText = if (playerState == RbConstants.PLAYER_PREPARING) {
                getString(R.string.tuning)
            } else {
                val stationName = getCurrentStationDisplayName()
                if (stationName.isEmpty()) {
                    getString(R.string.playing)
                } else {
                    "${getString(R.string.playing)} $stationName"
                }
            }
            menuPlaybackStatus?.setText(statusText)
            menuPlaybackStatus?.visibility = View.VISIBLE
        } else {
            menuPlaybackStatus?.setText("")
            menuPlaybackStatus?.visibility = View.GONE
        }
    }

    /**
     * Stream title first, then the last station's name, then its URL; blanks count as missing, so
     * the result may be empty.
     */
    private fun getCurrentStationDisplayName(): String {
        val currentStationName = EcoPlayerService.currentStationStream?.title?.trim().orEmpty()
        if (currentStationName.isNotEmpty()) {
            return currentStationName
        }
        return displayNameOrUrl(app.lastStation)
    }

    /**
     * Current stream URL first, then the last station's streaming URL, both trimmed; empty when
     * neither is set.
     */
    private fun getCurrentStationShareableUrl(): String {
        val currentStationUrl = EcoPlayerService.currentStationStream?.url?.trim().orEmpty()
        if (currentStationUrl.isNotEmpty()) {
            return currentStationUrl
        }
        return app.lastStation.streamingUrl?.trim().orEmpty()
    }

    /**
     * Like the display name but without the URL fallback, so it returns null when both names are
     * blank.
     */
    private fun getCurrentStationShareableName(): String? {
        return EcoPlayerService.currentStationStream?.title?.trim()?.takeIf { streamTitle ->
            streamTitle.isNotEmpty()
        } ?: app.lastStation.name?.trim()?.takeIf { stationName ->
            stationName.isNotEmpty()
        }
    }

    /**
     * Each failure path logs a reason and shows a toast: no URL, a URL over 2,048 characters, a
     * built link over 8,192 characters, or a chooser that fails to start. The shared text is the
     * canonical link from DeepLinkUtil, offered through a chooser.
     */
    private fun shareCurrentStationLink() {
        val shareableStreamUrl = getCurrentStationShareableUrl()
        if (shareableStreamUrl.isEmpty()) {
            handleShareFailure("no_station_url")
            return
        }
        if (shareableStreamUrl.length > 2_048) {
            handleShareFailure("station_url_too_long")
            return
        }

        val shareableName = getCurrentStationShareableName()
        val sharableLink = DeepLinkUtil.buildCanonicalShareLink(
            stationUrl = shareableStreamUrl,
            stationName = shareableName,
        )
        if (sharableLink.length > 8_192) {
            handleShareFailure("share_link_too_long")
            return
        }
        val sendIntent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, sharableLink)

        AnalyticsHelper.logUiAction(
            context = this,
            app = app,
            screen = javaClass.simpleName,
            action = "share_station_click",
        )
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.select_program)))
            AnalyticsHelper.logUiAction(
                context = this,
                app = app,
                screen = javaClass.simpleName,
                action = "share_station_chooser_shown",
            )
        } catch (ex: Exception) {
            Logger.e(Log.getStackTraceString(ex))
            handleShareFailure("chooser_start_error")
        }
    }

    private fun handleShareFailure(reason: String) {
        AnalyticsHelper.logUiAction(
            context = this,
            app = app,
            screen = javaClass.simpleName,
            action = "share_station_failed",
            target = reason,
        )
        makeShortToast(getString(R.string.share_station_failed))
    }

    /**
     * Last station if it has a streaming URL; otherwise the first favourite, which is then also
     * stored as app.lastStation. Only the first favourite is tried, so with a blank first
     * favourite and a good second one the result is null.
     */
    private fun getDefaultPlayableStation(): StationTO? {
        val lastStation = app.lastStation
        if (isPlayableStation(lastStation)) {
            return lastStation
        }

        val favorites = app.favorites
        if (favorites.size > 0) {
            val firstFavorite = favorites[0]
            if (isPlayableStation(firstFavorite)) {
                app.lastStation = firstFavorite
                return firstFavorite
            }
        }
        return null
    }

    /**
     * A null station, a null URL and a whitespace-only URL are all unplayable: "  " trims to
     * empty.
     */
    private fun isPlayableStation(station: StationTO?): Boolean {
        return (station?.streamingUrl?.trim()?.isNotEmpty() == true)
    }

    /**
     * Name first, then URL, both trimmed; empty string for a null station.
     */
    private fun displayNameOrUrl(station: StationTO?): String {
        if (station == null) {
            return ""
        }
        val stationName = station.name?.trim().orEmpty()
        if (stationName.isNotEmpty()) {
            return stationName
        }
        return station.streamingUrl?.trim().orEmpty()
    }

}
