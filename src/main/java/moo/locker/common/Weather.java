/*
 * Requests current weather by GPS location once, at construction, and on success caches the result
 * as JSON with a timestamp in the default shared preferences before passing it and a mapped icon
 * id to the Listener. The same object is the callback for that request and the provider's listener
 * for failures, which are only logged. destroy detaches both listeners and drops the context,
 * after which late results are ignored.
 */
package moo.locker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.synevik.library.WeatherCallback;
import com.synevik.library.WeatherInfo;
import com.synevik.library.WeatherListener;
import com.synevik.library.WeatherProvider;

import moo.locker.core.App;
import moo.locker.core.Logger;
import moo.locker.util.Utils;

public class Weather implements WeatherCallback, WeatherListener {
    private static final String PREF_WEATHER_TIMESTAMP = "weather_timestamp";
    private static final String PREF_WEATHER_RESPONSE = "weather_response";
    
    private Context mContext;
    private WeatherProvider mYahooWeather;
    private SharedPreferences mPref;
    private Listener mListener;

    public Weather(Context context, Listener listener) {
        // The application context is kept instead of the caller's, so a short-lived context is not
        // held across the asynchronous request.
        mContext = context.getApplicationContext();
        mListener = listener;

        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        mYahooWeather = WeatherProvider.configure(5 * 1000, 5 * 1000, true);
        mYahooWeather.setListener(this);
        mYahooWeather.setExtraInfoEnabled(true);
        mYahooWeather.setTemperatureUnit(WeatherProvider.TemperatureUnit.CELSIUS);
        mYahooWeather.setQueryType(WeatherProvider.QueryType.GPS);
        // The request starts inside the constructor, so a result can arrive at any time after
        // construction.
        mYahooWeather.requestWeather(mContext, this);
    }

    public void destroy() {
        mYahooWeather.setListener(null);
        mListener = null;
        mContext = null;
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weather) {
        // After destroy the listener is null, so a late result is neither cached nor delivered.
        if (mListener == null) {
            return;
        }

        if (weather != null) {
            // The icon id is worked out before caching; for example, condition code 32 maps to
            // "1".
            String customWeatherId = customWeatherIconId(weather.getConditionCode());
            String json = App.gson().toJson(weather);

            SharedPreferences p;

            // The listener is called only inside this branch, so it is notified only when the
            // preferences reference is non-null.
            if ((p = mPref) != null) {
                p
                    .edit()
                    .putString(PREF_WEATHER_RESPONSE, json)
                    .putInt(PREF_WEATHER_TIMESTAMP, Utils.nowTimestamp())
                    .apply();

                // apply writes in the background, so the cached entry may not be on disk yet when
                // the listener runs.
                mListener.onWeatherComplete(weather, customWeatherId);
            }
        }
    }

    // Maps a weather condition code to the id of its weather icon
    private String customWeatherIconId(int yahooWeatherId) {
        // Several codes share one icon; for example, 19 to 22 all give "b", and both 0 to 2 and 23
        // to 24 give "0".
        switch (yahooWeatherId) {
            case 0:
            case 1:
            case 2:
                return "0";

            case 3:
            case 4:
            case 45:
            case 47:
                return "9";

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 25:
            case 41:
            case 42:
            case 43:
            case 46:
                return "a";

            case 11:
            case 12:
            case 40:
                return "7";

            case 19:
            case 20:
            case 21:
            case 22:
                return "b";

            case 23:
            case 24:
                return "0";

            case 26:
            case 27:
            case 28:
                return "5";

            case 29:
            case 44:
                return "4";

            case 30:
                return "2";

            case 31:
            case 33:
                return "3";

            case 32:
            case 34:
            case 36:
                return "1";

            case 35:
                return "6";

            case 37:
            case 38:
            case 39:
                return "8";
        }

        // Any code not listed, such as -1, returns the text "Not Available" instead of an icon id,
        // and that string is still passed on to the listener.
        return "Not Available";
    }

    @Override
    public void onFailConnection(Exception e) {
        // Failures are only logged, so the listener gets no call when a request fails.
        Logger.d("Weather onFailConnection, e=" + e.getMessage());
    }

    @Override
    public void onFailFindLocation(Exception e) {
        Logger.d("Weather onFailFindLocation, e=" + e.getMessage());
    }

    @Override
    public void onFailParsing(Exception e) {
        Logger.d("Weather onFailParsing, e=" + e.getMessage());
    }

    /**
     * Receives the weather and the id from customWeatherIconId once for each successful result
     * that arrives before destroy.
     */
    public interface Listener {
        void onWeatherComplete(WeatherInfo weather, String weatherIconId);
    }
}
