/*
 * A fragment that inflates ThemeBinding and shows the theme from PreChatController settings in
 * themeView. The binding is valid only between onCreateView and onDestroyView. The view model is
 * created lazily on first access.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ThemeFragment : BaseFragment() {

    private var _binding: ThemeBinding? = null

    private var listener: ThemeHost? = null

    /**
     * Throws a NullPointerException if used outside the view's lifetime.
     */
    private val binding: ThemeBinding
        get() = _binding!!

    private val viewModel: PreChatController by lazy(LazyThreadSafetyMode.NONE) {
        obtainViewModel(null, PreChatController::class, {
            // The cast to StoreOwner throws if the fragment is not one, while StateRegistryOwner
            // is optional through as?.
            StoreOwnerReference.create(this as StoreOwner, this as? StateRegistryOwner)
        }, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // listener is set only when the host implements ThemeHost; otherwise it stays null.
        if (context is ThemeHost) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ThemeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
    }

    override fun bindData() {
        binding.themeView.setTheme(viewModel.getSettings().theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops its views once the fragment's view is destroyed.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    interface ThemeHost {
    }

    companion object {
    }
}
