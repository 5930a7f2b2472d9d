/*
 * Carries the outcome of a request: an Error, or null for success, plus a value, a message body or
 * a Bundle of extras. The two-argument constructor sorts its value by type, and getMessage prefers
 * a stored body over the error's localized text.
 */
package torvito.core;

import android.os.Bundle;

import moo.locker.util.ResourcesUtil;

import com.moo.cash.athena.R;

public class Result {
    private Error error;
    private String body;
    private Bundle extras;
    private Object value;

    public Result(Error error, Object value, Bundle extras) {
        this.error = error;
        this.value = value;
        // Extras is never null after construction, so callers can read it without a check.
        this.extras = extras != null ? extras : new Bundle();
    }

    public Result(Error error) {
        this(error, null, null);
    }

    /**
     * A Bundle goes to extras, and a String together with a non-null error becomes the message
     * body. Anything else, a String on success included, becomes value, so Http's new Result(null,
     * body) puts the body in value.
     */
    public Result(Error error, Object value) {
        this(error, null, null);

        if (value instanceof Bundle)
            this.extras = (Bundle) value;
        else if (error != null && value instanceof String)
            this.body = (String) value;
        else
            this.value = value;
    }

    /**
     * A null error gives an empty string, as does any constant that has no case here.
     */
    public static String errorMessage(Error error) {
        String message = "";
        if (error == null) {
            return message;
        }
        switch (error) {
            case DATA:
                message = ResourcesUtil.getString(R.string.data_problem);
                break;
            case NETWORK:
                message = ResourcesUtil.getString(R.string.connection_problem);
                break;
            case OFFLINE:
                message = ResourcesUtil.getString(R.string.no_internet_connection);
                break;
        }

        return message;
    }

    public Object getValue() {
        return value;
    }

    public Object getData() {
        return value;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return this.error == null;
    }

    public String getMessage() {
        if (body != null)
            return body;
        else
            return errorMessage(this.error);
    }
}
