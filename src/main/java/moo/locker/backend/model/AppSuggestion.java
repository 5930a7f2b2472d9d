/*
 * Search suggestion for the floating search view, holding an id, a display title, a JSON string
 * and a history flag, with getBody supplying the text that is shown. It is Parcelable:
 * writeToParcel and the Parcel constructor must use the same field order (long, string, string,
 * byte), and CREATOR rebuilds instances through that constructor.
 */
package moo.locker.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class AppSuggestion implements SearchSuggestion {

    private Long id;
    private String title;
    private String json;
    private boolean isHistory;

    public AppSuggestion(Long id, String title, String json, boolean isHistory) {
        this.id = id;
        this.title = title;
        this.json = json;
        this.isHistory = isHistory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed id is unboxed here, so parceling a suggestion whose id is null throws a
        // NullPointerException.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.json);
        // The flag is stored as byte 1 or 0, and reading it back treats any non-zero byte as true.
        dest.writeByte((byte) (this.isHistory ? 1 : 0));
    }

    public AppSuggestion(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.json = in.readString();
        this.isHistory = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AppSuggestion> CREATOR = new Parcelable.Creator<AppSuggestion>() {
        @Override
        public AppSuggestion createFromParcel(Parcel source) {
            return new AppSuggestion(source);
        }

        @Override
        public AppSuggestion[] newArray(int size) {
            return new AppSuggestion[size];
        }
    };

    @Override
    public String getBody() {
        return this.title;
    }

    public Long getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public boolean isHistory() {
        return isHistory;
    }
}
