/*
 * Base for chat activities: onCreate applies the chat theme and then calls the initViews hook that
 * subclasses override. vm lazily resolves a ThemeController from the activity's own scope or from
 * the SDK's Koin container.
 */
package com.synevik.library

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

abstract class BaseChatActivity : AppCompatActivity(), KoinComponent {
    private val viewModel: ThemeController by lazy(KoinPlatformTools.defaultLazyMode()) {
        when (this) {
            is KoinScopeComponent -> {
                this.scope.get()
            }
            else -> {
                getKoin().get()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initViews so that any views inflated there already use this theme.
        setTheme(R.style.SynevikChatsTheme)
        initViews()
    }

    protected open fun initViews() {}

    protected val vm: ThemeController
        get() = viewModel

    /**
     * Returns the SDK's own Koin container, which the lazy lookup above also uses.
     */
    override fun getKoin(): Koin {
        return KoinHolder.get()
    }
}
