// Replacement for FloatingSearchView's search bar (com.arlib.floatingsearchview, which no registry
// serves): a query field over a list of suggestion rows. Only what the lock screen's search bar
// (moo.locker.activity.LockScreenActivity) uses; child 0 is the query field, child 1 the rows.
// Each row is the layout search_suggestion_item, which the app defines with the ids left_icon and
// body, looked up by name as a library's resources would be after the app overrides them.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.List;

public class FloatingSearchView extends LinearLayout {

    private final EditText mQueryField;
    private final LinearLayout mSuggestions;
    private String mOldQuery = "";
    private OnQueryChangeListener mQueryListener;
    private OnSearchListener mSearchListener;
    private OnBindSuggestionCallback mBindCallback;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mQueryField = new EditText(context);
        mQueryField.setSingleLine(true);
        mQueryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSuggestions = new LinearLayout(context);
        mSuggestions.setOrientation(VERTICAL);
        addView(mQueryField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSuggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mQueryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (mQueryListener != null && !newQuery.equals(mOldQuery)) {
                    mQueryListener.onSearchTextChanged(mOldQuery, newQuery);
                }
                mOldQuery = newQuery;
            }
        });
        mQueryField.setOnEditorActionListener((v, actionId, event) -> {
            if (mSearchListener != null) {
                mSearchListener.onSearchAction(getQuery());
            }
            return true;
        });
    }

    public String getQuery() {
        return mQueryField.getText().toString();
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mQueryListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mSearchListener = listener;
    }

    public void setOnBindSuggestionCallback(OnBindSuggestionCallback callback) {
        mBindCallback = callback;
    }

    /**
     * Replaces the shown rows with one row per suggestion, in list order.
     */
    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        mSuggestions.removeAllViews();
        Context context = getContext();
        String pkg = context.getPackageName();
        int layout = getResources().getIdentifier("search_suggestion_item", "layout", pkg);
        int iconId = getResources().getIdentifier("left_icon", "id", pkg);
        int bodyId = getResources().getIdentifier("body", "id", pkg);
        for (int i = 0; i < suggestions.size(); i++) {
            final SearchSuggestion item = suggestions.get(i);
            View row = LayoutInflater.from(context).inflate(layout, mSuggestions, false);
            TextView body = row.findViewById(bodyId);
            body.setText(item.getBody());
            if (mBindCallback != null) {
                mBindCallback.onBindSuggestion(row, (ImageView) row.findViewById(iconId), body, item, i);
            }
            row.setOnClickListener(v -> {
                if (mSearchListener != null) {
                    mSearchListener.onSuggestionClicked(item);
                }
            });
            mSuggestions.addView(row);
        }
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnBindSuggestionCallback {
        void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition);
    }
}
