/*
 * Fetches a notice document from a fixed URL, caches its raw JSON and fetch time in shared
 * preferences, and rebuilds it from that cache later. Network and parse failures become Result
 * objects carrying an error kind, never exceptions. It also offers a static numeric comparison of
 * dotted version strings.
 */
package moo.locker.backend;

import com.google.gson.JsonSyntaxException;

import moo.locker.backend.model.NoticeResponse;
import moo.locker.core.App;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

public class NoticeBackend {

    private static final int EXPIRY = 60 * 60;
    private static final int GET_NOTICE = 1;
    private static final String PREF_UPDATE_TIMESTAMP = "update_timestamp";
    public static final String PREF_UPDATE_RESPONSE = "update_response";

    /**
     * Compares numerically part by part and returns at the first difference. Examples: "1.2" to
     * "1.10" compares 2 < 10 and gives true; "1.2" to "1.2.1" reads old part 2 as 0 against 1 and
     * gives true; equal strings or a null newVersion give false.
     */
    public static boolean hasNewVersion(final String oldVersion, final String newVersion) {
        String[] newNumbers;
        String[] oldNumbers;

        // start comparing versions
        if (newVersion != null && !newVersion.equals(oldVersion)) {
            newNumbers = newVersion.split("\\.");
            oldNumbers = oldVersion.split("\\.");

            final int maxIndex = Math.max(oldNumbers.length, newNumbers.length);

            for (int i = 0; i < maxIndex; i++) {
                int newVersionPart = 0;
                int oldVersionPart;
                try {
                    newVersionPart = Integer.parseInt(newNumbers[i]);
                    oldVersionPart = Integer.parseInt(oldNumbers[i]);
                } catch (final IndexOutOfBoundsException e) {
                    oldVersionPart = 0;
                }

                if (newVersionPart > oldVersionPart) {
                    return true;
                }

                if (newVersionPart < oldVersionPart) {
                    return false;
                }
            }
        }

        return false;
    }

    private static Result processNotice(final NoticeResponse response) {

        return new Result(null, response);
    }

    public static NoticeResponse getNoticeResponse() {
        // Gson returns null for null JSON, so a missing cache entry ends in a null result just
        // like malformed JSON.
        String json = new SharedPreferencesUtil(App.getInstance()).getStringValue(PREF_UPDATE_RESPONSE, null);
        NoticeResponse response = null;
        try {
            response = App.gson().fromJson(json, NoticeResponse.class);
        } catch (JsonSyntaxException ignored) {

        }
        if (response != null) {
            Result result = processNotice(response);
            return (NoticeResponse) result.getResult();
        } else {
            return null;
        }
    }

    /**
     * Returns OFFLINE without a connection, NETWORK on a failed request or null body, and DATA on
     * JSON that cannot be parsed.
     */
    public Result getItem() {
        SharedPreferencesUtil sharedPref = new SharedPreferencesUtil(App.getInstance());
        if (Utils.isOnline()) {
            Result response = Http.request().url(Link.NOTICE_URL).tag(getTag(GET_NOTICE)).send();
            if (response.isSuccess()) {
                String json = (String) response.getResult();
                if (json != null) {
                    NoticeResponse noticeResponse = null;
                    try {
                        noticeResponse = App.gson().fromJson(json, NoticeResponse.class);
                    } catch (JsonSyntaxException ignored) {

                    }
                    if (noticeResponse != null) {
                        // Only a body that parses is cached, so getNoticeResponse never reads back
                        // a payload that failed to parse here.
                        sharedPref.putStringValue(PREF_UPDATE_RESPONSE, json);
                        sharedPref.putIntValue(PREF_UPDATE_TIMESTAMP, Utils.nowTimestamp());

                        return processNotice(noticeResponse);
                    } else {
                        return new Result(moo.locker.core.Error.DATA);
                    }
                }
            }

            return new Result(moo.locker.core.Error.NETWORK);
        }

        return new Result(moo.locker.core.Error.OFFLINE);
    }

    /**
     * Only GET_NOTICE gets a suffix; any other value gives just "NoticeBackend.".
     */
    private String getTag(int which) {
        String tag = "NoticeBackend.";
        switch (which) {
            case GET_NOTICE:
                tag += "get.tag";
                break;
            default:
                break;
        }

        return tag;
    }
}
