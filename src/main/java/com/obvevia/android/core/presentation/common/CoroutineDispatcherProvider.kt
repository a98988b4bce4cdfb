/*
 * Exposes main, IO and default coroutine dispatchers through an interface instead of fixed
 * references.
 */
package com.obvevia.android.core.presentation.common

import kotlinx.coroutines.CoroutineDispatcher

interface CoroutineDispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}
