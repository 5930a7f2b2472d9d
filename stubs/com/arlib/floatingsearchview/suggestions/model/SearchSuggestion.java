// Replacement for FloatingSearchView's suggestion type (com.arlib.floatingsearchview, which no
// registry serves): a parcelable entry of the search bar's suggestion list, shown by its body text.
// Only what moo.locker.backend.model.AppSuggestion implements; the lock screen's search bar adds
// what else it uses.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
