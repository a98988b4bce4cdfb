/*
 * Supplies the standard kotlinx Dispatchers for each role; main needs a platform main dispatcher,
 * such as Android's, to be present at runtime.
 */
package com.obvevia.android.core.presentation.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DefaultCoroutineDispatcherProvider : CoroutineDispatcherProvider {
    override val main: CoroutineDispatcher = Dispatchers.Main
    override val io = Dispatchers.IO
    override val default = Dispatchers.Default
}
