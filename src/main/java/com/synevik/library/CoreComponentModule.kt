/*
 * Registers one shared CoreComponent in a Koin module on invoke; provideCoreComponent itself
 * builds a fresh instance per call.
 */
package com.synevik.library

import org.koin.core.module.Module

internal object CoreComponentModule : (Module) -> Unit {
    private fun buildCoreComponent(): CoreComponent = CoreComponent()

    fun provideCoreComponent(): CoreComponent = buildCoreComponent()

    override fun invoke(module: Module) {
        module.single { provideCoreComponent() }
    }
}
