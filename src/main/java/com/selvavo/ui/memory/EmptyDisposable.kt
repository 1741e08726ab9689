package com.selvavo.ui.memory

import androidx.compose.runtime.DisposableEffectResult

/** Disposal result that has nothing to clean up. */
internal class EmptyDisposable : DisposableEffectResult {
    /**
     * Disposing does nothing, so calling it more than once has no effect.
     */
    override fun dispose() = Unit
}
