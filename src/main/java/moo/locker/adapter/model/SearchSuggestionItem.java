package moo.locker.adapter.model;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.R;

import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.Search;
import moo.locker.core.App;

/**
 * Row for a history entry or a search result. History rows show the stored body; other rows show
 * the title with the query part highlighted.
 */
public class SearchSuggestionItem {

    public static final int LAYOUT_ID = R.layout.search_suggestion_item;

    private final Search mSearchSuggestion;
    private final AppSuggestion mAppSuggestion;
    private final String mQuery;
    private boolean mIsHistory = false;

    public SearchSuggestionItem(AppSuggestion suggestion, boolean isHistory, String query) {
        mSearchSuggestion = App.gson().fromJson(suggestion.getJson(), Search.class);
        mAppSuggestion = suggestion;
        mQuery = query;
        mIsHistory = isHistory;
    }

    public void bindViewHolder(ViewHolder holder, int position){
        String sugg = null;
        if(mIsHistory) {
            sugg = mAppSuggestion.getBody();
            App.picasso().load(R.drawable.ico_history).into(holder.icon);
        }
        else {
            // The icon depends only on the type: "web" and "offer" have their own icons, and any
            // other value gets the cashback icon.
            switch (mSearchSuggestion.type) {
                case "web":
                    App.picasso().load(R.drawable.ico_google).into(holder.icon);
                    break;
                case "offer":
                    App.picasso().load(R.drawable.ico_playstore).into(holder.icon);
                    break;
                default:
                    App.picasso().load(R.drawable.ico_cashback).into(holder.icon);
                    break;
            }
            // Highlight the part of the title matching the query
            sugg = mSearchSuggestion.title;
            int start = mSearchSuggestion.title.toUpperCase().indexOf(mQuery.toUpperCase());
            if (start >= 0) {
                String str1 = mSearchSuggestion.title.substring(start, start + mQuery.length());
                // replace() wraps every occurrence of that exact-case substring, not only the
                // first match.
                sugg = mSearchSuggestion.title.replace(str1, "<font color=\"#787878\">" +
                        str1 + "</font>");
            }
        }
        holder.title.setText(Html.fromHtml(sugg));

        // The position tag lets a click handler on the container map the view back to this row.
        holder.container.setTag(position);
    }

    public AppSuggestion getSuggestion() {
        return mAppSuggestion;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public View container;

        public ViewHolder(View root) {
            container = root.findViewById(R.id.content);
            title = (TextView) root.findViewById(R.id.body);
            icon = (ImageView) root.findViewById(R.id.left_icon);
        }
    }

}
