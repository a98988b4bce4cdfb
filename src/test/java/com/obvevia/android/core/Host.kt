package com.obvevia.android.core

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.standin.StandInServers
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part under Robolectric, which only records what a phone would do: it runs the services that
 * the app starts, fires due alarms, gives the device an audio decoder and starts the stand-in servers.
 */
object Host {
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var startId = 0

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The stand-in servers, started once for each Robolectric sandbox (each has its own copy of these classes);
     * setUp points the app's base-URL settings at the current sandbox's servers.
     */
    val servers: StandInServers by lazy { StandInServers.start() }

    /** Fresh host state for a test: the services of a former application are dropped. */
    fun setUp() {
        services.clear()
        servers.pointAppHere()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        addAudioDecoder()
    }

    fun tearDown() {
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
        stopKoin()
        // A new application is a new process: the former one's local-broadcast receivers and player state go with it.
        ReflectionHelpers.setStaticField(EcoPlayerService::class.java, "currentActionState", null)
        ReflectionHelpers.setStaticField(EcoPlayerService::class.java, "currentStationStream", null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** A phone has an MP3 decoder; Robolectric's device has none. This one hands ExoPlayer silent PCM. */
    private fun addAudioDecoder() {
        val name = "host.audio.mpeg.decoder"
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).build()
            ).build()
        )
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
            input.position(input.limit())
            val pcm = minOf(output.remaining(), 4608)
            output.put(ByteArray(pcm))
        })
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /** Runs each service that the app started or stopped since the last call, as Android would. */
    fun runServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()
        }
        services.entries.removeAll { (_, controller) ->
            shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
        }
    }

    fun <T : Service> service(cls: Class<T>): T? = cls.cast(services[cls.name]?.get())

    /** Fires the alarms that are due by the given wall-clock time. */
    fun fireDueAlarms(now: Long = System.currentTimeMillis()) {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.scheduledAlarms.filter { it.triggerAtMs <= now }.forEach { alarms.fireAlarm(it) }
    }

    /** Lets the main looper and the real threads run for up to ms of real time, or until the condition holds. */
    fun run(ms: Long, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            runServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (until()) return true
            Thread.sleep(5)
        }
        runServices()
        return until()
    }

    /** Starts the activity that the given one asked for, as the system would. */
    fun <T : Activity> launchNext(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        check(intent.component?.className == cls.name) { "started ${intent.component} instead of ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The visible texts of a window, in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Prints what the screen shows. */
    fun describe(activity: Activity): String = buildString {
        appendLine("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { appendLine("  | $it") }
        openDialog()?.let { d -> appendLine("Dialog:"); texts(d.window!!.decorView).forEach { appendLine("  | $it") } }
    }

    /** Draws the window into a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

}
