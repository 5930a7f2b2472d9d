package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.synevik.library.utils.cancel_popup.HcBottomPopupView;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer;
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer;
import com.synevik.library.utils.views.debug.DebugView;
import com.synevik.library.utils.views.input.HcInputView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/** View binding of R.layout.fragment_hc_chat, written by hand like the generated ones. */
public final class FragmentChatBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout chatContainer;

    @NonNull
    public final HCToolbarView toolbarView;

    @NonNull
    public final RecyclerView messagesList;

    @NonNull
    public final PlaceholderView placeholder;

    @NonNull
    public final HCBrandingView brandingView;

    @NonNull
    public final ScrollDownButton fabDown;

    @NonNull
    public final HcBottomPopupView popupView;

    @NonNull
    public final FrameLayout childFragments;

    @NonNull
    public final AdditionalChatContainer additionalChatContainer;

    @NonNull
    public final HcInputView inputView;

    @NonNull
    public final UnderKeyboardAdditionalChatContainer underKeyboardChatContainer;

    @NonNull
    public final DebugView debugView;

    @NonNull
    public final ChatSheetBinding bottomSheetContainer;

    private FragmentChatBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout chatContainer, @NonNull HCToolbarView toolbarView, @NonNull RecyclerView messagesList, @NonNull PlaceholderView placeholder, @NonNull HCBrandingView brandingView, @NonNull ScrollDownButton fabDown, @NonNull HcBottomPopupView popupView, @NonNull FrameLayout childFragments, @NonNull AdditionalChatContainer additionalChatContainer, @NonNull HcInputView inputView, @NonNull UnderKeyboardAdditionalChatContainer underKeyboardChatContainer, @NonNull DebugView debugView, @NonNull ChatSheetBinding bottomSheetContainer) {
        this.rootView = rootView;
        this.chatContainer = chatContainer;
        this.toolbarView = toolbarView;
        this.messagesList = messagesList;
        this.placeholder = placeholder;
        this.brandingView = brandingView;
        this.fabDown = fabDown;
        this.popupView = popupView;
        this.childFragments = childFragments;
        this.additionalChatContainer = additionalChatContainer;
        this.inputView = inputView;
        this.underKeyboardChatContainer = underKeyboardChatContainer;
        this.debugView = debugView;
        this.bottomSheetContainer = bottomSheetContainer;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_hc_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static FragmentChatBinding bind(@NonNull View rootView) {
        LinearLayout chatContainer = ViewFinder.findChildViewById(rootView, R.id.chatContainer);
        if (chatContainer == null) {
            throw missing(rootView, R.id.chatContainer);
        }
        HCToolbarView toolbarView = ViewFinder.findChildViewById(rootView, R.id.toolbarView);
        if (toolbarView == null) {
            throw missing(rootView, R.id.toolbarView);
        }
        RecyclerView messagesList = ViewFinder.findChildViewById(rootView, R.id.messagesList);
        if (messagesList == null) {
            throw missing(rootView, R.id.messagesList);
        }
        PlaceholderView placeholder = ViewFinder.findChildViewById(rootView, R.id.placeholder);
        if (placeholder == null) {
            throw missing(rootView, R.id.placeholder);
        }
        HCBrandingView brandingView = ViewFinder.findChildViewById(rootView, R.id.brandingView);
        if (brandingView == null) {
            throw missing(rootView, R.id.brandingView);
        }
        ScrollDownButton fabDown = ViewFinder.findChildViewById(rootView, R.id.fabDown);
        if (fabDown == null) {
            throw missing(rootView, R.id.fabDown);
        }
        HcBottomPopupView popupView = ViewFinder.findChildViewById(rootView, R.id.popupView);
        if (popupView == null) {
            throw missing(rootView, R.id.popupView);
        }
        FrameLayout childFragments = ViewFinder.findChildViewById(rootView, R.id.child_fragments);
        if (childFragments == null) {
            throw missing(rootView, R.id.child_fragments);
        }
        AdditionalChatContainer additionalChatContainer = ViewFinder.findChildViewById(rootView, R.id.additionalChatContainer);
        if (additionalChatContainer == null) {
            throw missing(rootView, R.id.additionalChatContainer);
        }
        HcInputView inputView = ViewFinder.findChildViewById(rootView, R.id.inputView);
        if (inputView == null) {
            throw missing(rootView, R.id.inputView);
        }
        UnderKeyboardAdditionalChatContainer underKeyboardChatContainer = ViewFinder.findChildViewById(rootView, R.id.underKeyboardChatContainer);
        if (underKeyboardChatContainer == null) {
            throw missing(rootView, R.id.underKeyboardChatContainer);
        }
        DebugView debugView = ViewFinder.findChildViewById(rootView, R.id.debugView);
        if (debugView == null) {
            throw missing(rootView, R.id.debugView);
        }
        View bottomSheetContainer = ViewFinder.findChildViewById(rootView, R.id.bottomSheetContainer);
        if (bottomSheetContainer == null) {
            throw missing(rootView, R.id.bottomSheetContainer);
        }
        return new FragmentChatBinding((CoordinatorLayout) rootView, chatContainer, toolbarView, messagesList, placeholder, brandingView, fabDown, popupView, childFragments, additionalChatContainer, inputView, underKeyboardChatContainer, debugView, ChatSheetBinding.bind(bottomSheetContainer));
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
