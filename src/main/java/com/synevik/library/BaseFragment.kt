/*
 * Base fragment that, once its view exists, runs onPreInit, initViews and bindData in that order.
 * Back presses go through one callback that pops the child fragment stack first and hands the
 * press to the activity when there is nothing left to pop.
 */
package com.synevik.library

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools

@Suppress("LeakingThis")
abstract class BaseFragment : Fragment(), KoinComponent {

    /**
     * Starts enabled. It disables itself before forwarding so that the activity's dispatcher skips
     * it instead of calling it again.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (hasBackStack()) {
                popBackStack()
            } else {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Resolved on first access, so the Koin container returned by getKoin must be ready by then.
     */
    protected val model: ThemeController by lazy(KoinPlatformTools.defaultLazyMode()) {
        // Resolve from the component's own scope if it has one, else from the root scope
        val component: KoinComponent = this
        if (component is KoinScopeComponent) {
            component.scope.get<ThemeController>()
        } else {
            component.getKoin().get<ThemeController>()
        }
    }

    open fun setBackPressEnabled(enabled: Boolean) {
        // Uses viewLifecycleOwner, so call this only between onCreateView and onDestroyView; the
        // callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
        backPressCallback.isEnabled = enabled
    }

    open fun postBackPressUpdate() {
        // Defers the check to a later main-thread message instead of reading the stack count right
        // away.
        Handler(Looper.getMainLooper()).post { backPressCallback.isEnabled = hasBackStack() }
    }

    open fun hasBackStack(): Boolean {
        // Requiring more than one entry keeps the root entry: with a count of 1 this returns false
        // and the back press goes to the activity.
        return childFragmentManager.backStackEntryCount > 1
    }

    open fun onBackStackEmpty() {
    }

    open fun popBackStack() {
        childFragmentManager.popBackStack()
        if (childFragmentManager.backStackEntryCount < 1) {
            onBackStackEmpty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onPreInit()
        initViews()
        bindData()
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = ViewModelExtrasFactory.create(this)

    override fun getKoin(): Koin {
        // Every fragment resolves from the SDK's own container.
        return KoinHolder.get()
    }

    protected open fun onPreInit() {
    }

    abstract fun initViews()

    abstract fun bindData()

    interface OnActionListener {
        fun onAction()
    }
}
