/*
 * Adapts Firebase Remote Config's Task-based calls to the callback style of
 * TransitionRemoteConfigClient. Setting defaults, fetch-and-activate and activate each hand the
 * finished task's outcome to a Kotlin lambda, while getString reads synchronously from whatever
 * values are active at that moment. Only one real-time update listener is kept at a time, because
 * registering a new one first removes the previous registration.
 */
package com.obvevia.android.core.util

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

class FirebaseTransitionRemoteConfigClient(
    private val remoteConfig: FirebaseRemoteConfig =
        FirebaseRemoteConfig.getInstance()
) : TransitionRemoteConfigClient {
    /**
     * Null until the first addOnConfigUpdateListener call, then replaced by each later call; this
     * class never clears it.
     */
    private var listenerRegistration: ConfigUpdateListenerRegistration? = null

    override fun setDefaults(defaultsXmlResId: Int, onComplete: (Exception?) -> Unit) {
        // The callback gets null on success and the task's exception otherwise.
        remoteConfig.setDefaultsAsync(defaultsXmlResId)
            .addOnCompleteListener { task ->
                onComplete(task.exception)
            }
    }

    override fun fetchAndActivate(onComplete: (Boolean, Exception?) -> Unit) {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                // A failed task has no result; report false together with its exception
                onComplete(task.isSuccessful && (task.result ?: false), task.exception)
            }
    }

    override fun activate(onComplete: (Boolean, Exception?) -> Unit) {
        remoteConfig.activate()
            .addOnCompleteListener { task ->
                // A failed task has no result; report false together with its exception
                onComplete(task.isSuccessful && (task.result ?: false), task.exception)
            }
    }

    override fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    override fun addOnConfigUpdateListener(
        onUpdate: (Set<String>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Removing the old registration first keeps at most one Firebase listener attached, so
        // calling this repeatedly does not deliver each update several times.
        listenerRegistration?.remove()
        listenerRegistration =
            remoteConfig.addOnConfigUpdateListener(
                object : ConfigUpdateListener {
                    override fun onUpdate(configUpdate: ConfigUpdate) {
                        // Only the names of the changed keys are passed on; callers must still
                        // activate and read the values themselves.
                        onUpdate(configUpdate.updatedKeys)
                    }

                    override fun onError(error: FirebaseRemoteConfigException) {
                        onError(error)
                    }
                }
            )
    }
}
