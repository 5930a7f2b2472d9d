package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.goodayapps.widget.AvatarView;
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView;

/** View binding of R.layout.item_hc_chat (a chats list row), written by hand like the generated ones. */
public final class ItemHcChatBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final HCOnlineView hcOnlineStatus;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView unread;

    @NonNull
    public final TextView status;

    private ItemHcChatBinding(@NonNull RelativeLayout rootView, @NonNull AvatarView avatarView,
            @NonNull HCOnlineView hcOnlineStatus, @NonNull TextView nameText, @NonNull TextView timeText,
            @NonNull TextView messageText, @NonNull TextView unread, @NonNull TextView status) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.hcOnlineStatus = hcOnlineStatus;
        this.nameText = nameText;
        this.timeText = timeText;
        this.messageText = messageText;
        this.unread = unread;
        this.status = status;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHcChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_hc_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first child view the layout lacks. */
    @NonNull
    public static ItemHcChatBinding bind(@NonNull View rootView) {
        AvatarView avatarView = find(rootView, R.id.avatarView);
        HCOnlineView hcOnlineStatus = find(rootView, R.id.hcOnlineStatus);
        TextView nameText = find(rootView, R.id.nameText);
        TextView timeText = find(rootView, R.id.timeText);
        TextView messageText = find(rootView, R.id.messageText);
        TextView unread = find(rootView, R.id.unread);
        TextView status = find(rootView, R.id.status);
        return new ItemHcChatBinding((RelativeLayout) rootView, avatarView, hcOnlineStatus, nameText, timeText,
                messageText, unread, status);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = ViewFinder.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
