package moo.locker.adapter.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.R;

import moo.locker.backend.SearchBackend;
import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.Search;
import moo.locker.core.App;

/**
 * Wraps an AppSuggestion for list display. Its JSON payload is parsed once, at construction, into
 * a Search that every bind reuses.
 */
public class AppSuggestionItem {

    public static final int LAYOUT_ID = R.layout.app_suggestion_item;

    private final Search mAppSuggestion;
    private final AppSuggestion mSearchSuggestion;

    public AppSuggestionItem(AppSuggestion suggestion) {
        mSearchSuggestion = suggestion;
        mAppSuggestion = App.gson().fromJson(suggestion.getJson(), Search.class);
    }

    public void bindViewHolder(ViewHolder holder, int position){
        // A remote icon URL takes precedence. Without one, the icon comes from SearchBackend,
        // looked up by app id.
        if(mAppSuggestion.getIcon() != null) {
            App.picasso().load(mAppSuggestion.getIcon()).into(holder.icon);
        }
        else {
            holder.icon.setImageDrawable(SearchBackend.getAppIcon(mAppSuggestion.getApp_id()));
        }
        holder.title.setText(mAppSuggestion.getTitle());
        // The position tag lets a click handler on the container map the view back to this row.
        holder.container.setTag(position);
    }

    public AppSuggestion getSuggestion() {
        return mSearchSuggestion;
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
