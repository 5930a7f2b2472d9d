package moo.locker.core;

import android.os.Bundle;

import common.R;

import moo.locker.util.ResourcesUtil;

public class Result {
    private int mErrorId;
    private Bundle mArgs;
    private Error mError;
    private String mErrorMessage;
    private Object mResult;

    public Result(Error error, Object result, Bundle args) {
        mError = error;
        mResult = result;

        if (args == null)
            args = new Bundle();

        mArgs = args;
    }

    public Result(Error error) {
        this(error, null, null);
    }

    /**
     * A Bundle goes to getArgs(), a String with an error becomes the message, and anything else is
     * getResult(). For example, (null, "body") gives the result "body".
     */
    public Result(Error error, Object result) {
        this(error, null, null);
        if (result instanceof Bundle) {
            mArgs = (Bundle) result;
        } else if (error != null && result instanceof String) {
            mErrorMessage = (String) result;
        } else {
            mResult = result;
        }
    }

    /**
     * type must be non-null, since switching on null throws NullPointerException. Types without
     * text map to "".
     */
    public static String getErrorMessage(Error type) {
        String errorMessage;
        switch (type) {
            case NETWORK:
                errorMessage = ResourcesUtil.getString(R.string.connection_problem);
                break;
            case OFFLINE:
                errorMessage = ResourcesUtil.getString(R.string.no_internet_connection);
                break;
            case DATA:
                errorMessage = ResourcesUtil.getString(R.string.data_problem);
                break;
            default:
                errorMessage = "";
                break;
        }
        return errorMessage;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public Error getError() {
        return mError;
    }

    /**
     * An explicit message overrides the type's default text.
     */
    public String getErrorMessage() {
        if (mErrorMessage != null) {
            return mErrorMessage;
        }
        return mError == null ? "" : getErrorMessage(mError);
    }

    public Object getResult() {
        return mResult;
    }

    /**
     * Success means only that no error was set; the result may still be null.
     */
    public boolean isSuccess() {
        return mError == null;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
