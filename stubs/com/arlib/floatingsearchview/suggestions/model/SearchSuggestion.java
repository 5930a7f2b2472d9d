package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

/**
 * Replacement for FloatingSearchView's suggestion type (the library is not served by a
 * registry): a parcelable entry of the search bar's suggestion list, shown by its body text.
 */
public interface SearchSuggestion extends Parcelable {
    String getBody();
}
