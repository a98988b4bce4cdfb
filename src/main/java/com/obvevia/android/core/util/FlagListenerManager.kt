/*
 * Keeps a thread-safe registry of value listeners in registration order, keyed by increasing
 * integer ids. register pushes the current value to a new listener at once and returns its id for
 * unregister. notify delivers a value to a copy of the registry, and clear empties it and restarts
 * ids.
 */
package com.obvevia.android.core.util

internal class FlagListenerManager<T> {
    private val lock = Any()
    private val listeners = linkedMapOf<Int, (T) -> Unit>()

    private var nextListenerId = 1

    /**
     * The first delivery runs inside the lock, so a listener that calls back into this manager
     * then does so while the lock is held.
     */
    fun register(currentValueProvider: () -> T, listener: (T) -> Unit): Int = synchronized(lock) {
        val listenerId = nextListenerId
        nextListenerId += 1
        listeners[listenerId] = listener
        // A throwing listener is swallowed here, so registration still succeeds and returns its
        // id.
        runCatching {
            listener.invoke(currentValueProvider.invoke())
        }
        listenerId
    }

    fun unregister(listenerId: Int) {
        synchronized(lock) {
            listeners.remove(listenerId)
        }
    }

    fun notify(value: T) {
        // Copying under the lock lets listeners run outside it and unregister themselves during
        // notify without disturbing the loop.
        val listenerSnapshot = synchronized(lock) {
            listeners.values.toList()
        }
        listenerSnapshot.forEach { listener ->
            runCatching {
                listener.invoke(value)
            }
        }
    }

    fun clear() = synchronized(lock) {
        listeners.clear()
        // Ids restart at 1, so an id kept from before clear can match a listener registered
        // afterwards.
        nextListenerId = 1
    }
}
