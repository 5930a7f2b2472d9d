/*
 * A search suggestion that carries a display title, an id, a JSON payload and a history flag. It
 * can be sent through an Android Parcel: writeToParcel writes the fields, and CREATOR rebuilds
 * them through the Parcel constructor.
 */
package torvito.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class AppSuggestion implements SearchSuggestion {
    private String title;
    private Long id;
    private String json;
    private boolean isHistory;


    public AppSuggestion(Long id, String title, String json, boolean isHistory) {
        this.id = id;
        this.title = title;
        this.json = json;
        this.isHistory = isHistory;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, title, json, flag byte). Any change to
     * one order must be mirrored in the other, or the fields shift.
     */
    public AppSuggestion(Parcel source) {
        this.id = source.readLong();
        this.title = source.readString();
        this.json = source.readString();
        this.isHistory = source.readByte() != 0;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public String getJson() {
        return json;
    }

    /**
     * The search view shows this text, which is the title.
     */
    @Override
    public String getBody() {
        return title;
    }

    public Long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxes the Long id, so a null id throws NullPointerException here.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(json);
        // The boolean is stored as one byte, 1 or 0, and read back as nonzero → true.
        dest.writeByte((byte) (isHistory ? 1 : 0));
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
}
