package com.synevik.library;

import androidx.annotation.Nullable;

/**
 * An item a SelectableAdapter lists; its path says which selected paths it matches.
 */
public interface PathItem {
    @Nullable
    String getPath();
}
