/*
 * Fetches current weather and a five-day forecast from the Yahoo weather query service, caching
 * the raw XML reply in shared preferences. requestWeather checks the network and the cache. A
 * fresh cached reply is parsed on a CachedWeatherTask; otherwise LocationFinder calls
 * onLocationFound, which starts a LatLonWeatherTask to geocode the position, query by place name
 * and cache the reply. Both tasks deliver through the callback stored by requestWeather, then
 * clear the stored context. Context and callback are fields of one shared instance, so overlapping
 * requests overwrite each other's.
 */
package com.synevik.library;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import moo.locker.core.Http;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Class which provides all weather-related info
 */

public class WeatherProvider implements LocationFinder.Listener {

    /**
     * Joins locality, admin area and country with a space after each part that is present. The
     * result is empty when all three are null and otherwise ends in a space: locality
     * "Springfield", no admin area and country "Canada" give "Springfield Canada ".
     */
    public static String formatAddress(Address deviceAddress) {
        String target = "";

        if (deviceAddress.getLocality() != null) {
            target = target + deviceAddress.getLocality();
            target = target + " ";
        }

        if (deviceAddress.getAdminArea() != null) {
            target = target + deviceAddress.getAdminArea();
            target = target + " ";
        }

        if (deviceAddress.getCountryName() != null) {
            target = target + deviceAddress.getCountryName();
            target = target + " ";
        }

        return target;
    }

    //-----Yahoo query related
    private Context context;
    /**
     * When set, a feels-like value is derived from the current temperature and from each forecast
     * high.
     */
    private boolean extraInfoEnabled;
    private QueryType queryType;
    /**
     * Celsius converts every parsed temperature; Fahrenheit keeps the numbers as read from the
     * reply, which the conversion treats as Fahrenheit.
     */
    private TemperatureUnit temperatureUnit = TemperatureUnit.CELSIUS;

    //-----Deliver the weather info when finished querying
    private WeatherCallback callback;
    //-----Notified when something went wrong
    private WeatherListener listener;


    /**
     * Single shared instance returned by configure; its fields persist between requests.
     */
    private static WeatherProvider INSTANCE = new WeatherProvider();

    /**
     * Cache lifetime in seconds, 86400 (one day) until configure changes it; both cache-freshness
     * checks read it.
     */
    private static int cacheExpirySeconds = 86400;

    /**
     * Pushes the debug, refresh and expiry settings into WeatherLog and WeatherSettings, and keeps
     * the expiry here for the cache checks; returns the shared instance.
     */
    public static WeatherProvider configure(final int refreshIntervalSeconds,
                                            final int expirationSeconds,
                                            final boolean isDebugMode) {
        WeatherLog.setDebugEnabled(isDebugMode);
        WeatherSettings.getInstance().setRefreshInterval(refreshIntervalSeconds);
        WeatherSettings.getInstance().setCacheExpiry(expirationSeconds);
        cacheExpirySeconds = expirationSeconds;
        return INSTANCE;
    }

    /**
     * Builds a YQL statement that resolves the place name to a woeid and selects its forecast,
     * sends it, and returns the body, or an empty string when the request fails. The body is
     * re-read by encoding it as ISO-8859-1 and decoding those bytes as UTF-8. If that conversion
     * throws, the empty string is returned.
     */
    private String queryYahooWeather(final Context context, final String deviceAddress) {
        WeatherLog.log("query yahoo weather with placeName : " + deviceAddress);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("query.yahooapis.com")
                .path("/v1/public/yql");

        // The place name goes inside double quotes in the statement text, and appendQueryParameter
        // URL-encodes the whole statement.
        builder.appendQueryParameter("q", "select * from weather.forecast where woeid in"
                + "(select woeid from geo.places(1) where text=\"" + deviceAddress + "\")");
        String fullUrl = builder.build().toString();
        WeatherLog.log("query url : " + fullUrl);

        moo.locker.core.Result result = Http.request()
                .url(fullUrl)
                .send();

        String resultString = "";
        if (result.isSuccess()) {
            try {
                byte[] data = result.getResult().toString().getBytes("ISO-8859-1");
                resultString = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return resultString;
    }

    /**
     * Parses the XML using the platform default charset for getBytes. Any configuration, SAX or
     * I/O error is logged, passed to onFailParsing when a listener is set, and returned as null.
     * parseWeather then fails on that null, reports it as well, and returns null.
     */
    private Document parseDocument(final Context context,
                                   final String sourceString) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            final InputStream sourceStream = new ByteArrayInputStream(sourceString.getBytes());
            Document document = builder.parse(sourceStream);
            return document;
        } catch (ParserConfigurationException e) {
            WeatherLog.logError(e);
            if (listener != null) {
                listener.onFailParsing(e);
            }
        } catch (SAXException e) {
            WeatherLog.logError(e);
            if (listener != null) {
                listener.onFailParsing(e);
            }
        } catch (IOException e) {
            WeatherLog.logError(e);
            if (listener != null) {
                listener.onFailParsing(e);
            }
        }

        return null;
    }

    /**
     * Fills forecast i from the i-th yweather:forecast element. High and low are read as
     * Fahrenheit and converted unless the unit is FAHRENHEIT, so a high of 50 becomes 10. The
     * feels-like value is derived from the stored high, so it follows the chosen unit.
     */
    private void fillForecast(WeatherInfo.Forecast forecast, Document document, int i) {
        //----------Forecast data
        Node node = document.getElementsByTagName("yweather:forecast").item(i);

        forecast.setCode(
                Integer.parseInt(
                        node.getAttributes().getNamedItem("code").getNodeValue()));
        forecast.setText(node.getAttributes().getNamedItem("text").getNodeValue());
        forecast.setDate(node.getAttributes().getNamedItem("date").getNodeValue());
        forecast.setDay(node.getAttributes().getNamedItem("day").getNodeValue());

        int degree = Integer.parseInt(node.getAttributes().getNamedItem("high").getNodeValue());
        int celsius = fahrenheitToCelsius(degree);

        int result = (temperatureUnit == TemperatureUnit.CELSIUS) ? celsius : degree;
        forecast.setHigh(result);

        degree = Integer.parseInt(node.getAttributes().getNamedItem("low").getNodeValue());
        celsius = fahrenheitToCelsius(degree);

        result = (temperatureUnit == TemperatureUnit.CELSIUS) ? celsius : degree;
        forecast.setLow(result);

        // Add feels-like temperature value
        if (extraInfoEnabled) {
            forecast.setFeelsLike(WeatherUtils.toFeelsLike(forecast.getHigh()));
        }
    }

    /**
     * Copies a fixed set of channel elements of the reply into a WeatherInfo, and returns null
     * when the first title is the error title. A NullPointerException from any missing element or
     * attribute, or from a null document, is caught. It is then logged, passed to onFailParsing
     * and returned as null.
     */
    private WeatherInfo parseWeather(final Context context,
                                     final Document document) {
        WeatherInfo.Forecast forecast;
        WeatherInfo weatherInfo = new WeatherInfo();

        try {
            Node node = document.getElementsByTagName("title").item(0);
            //-----If this set, then is error
            if (node.getTextContent().equals("Yahoo! Weather - Error")) {
                return null;
            }

            weatherInfo.setTitle(node.getTextContent());
            weatherInfo.setDescription(
                    document.getElementsByTagName("description").item(0).getTextContent());
            weatherInfo.setLanguage(
                    document.getElementsByTagName("language").item(0).getTextContent());
            weatherInfo.setLastBuildDate(
                    document.getElementsByTagName("lastBuildDate").item(0).getTextContent());

            //------Location data
            node = document.getElementsByTagName("yweather:location").item(0);
            weatherInfo.setCity(node.getAttributes().getNamedItem("city").getNodeValue());
            weatherInfo.setRegion(
                    node.getAttributes().getNamedItem("region").getNodeValue());
            weatherInfo.setCountry(
                    node.getAttributes().getNamedItem("country").getNodeValue());

            //------Wind data
            node = document.getElementsByTagName("yweather:wind").item(0);
            weatherInfo.setChill(node.getAttributes().getNamedItem("chill").getNodeValue());
            weatherInfo.setWindDirection(
                    node.getAttributes().getNamedItem("direction").getNodeValue());
            weatherInfo.setWindSpeed(
                    node.getAttributes().getNamedItem("speed").getNodeValue());

            //------Atmosphere data
            node = document.getElementsByTagName("yweather:atmosphere").item(0);
            weatherInfo.setHumidity(
                    node.getAttributes().getNamedItem("humidity").getNodeValue());
            weatherInfo.setVisibility(
                    node.getAttributes().getNamedItem("visibility").getNodeValue());
            weatherInfo.setPressure(
                    node.getAttributes().getNamedItem("pressure").getNodeValue());
            weatherInfo.setRising(
                    node.getAttributes().getNamedItem("rising").getNodeValue());

            //------Solar data
            node = document.getElementsByTagName("yweather:astronomy").item(0);
            weatherInfo.setSunrise(
                    node.getAttributes().getNamedItem("sunrise").getNodeValue());
            weatherInfo.setSunset(
                    node.getAttributes().getNamedItem("sunset").getNodeValue());

            // The link is taken from the third title element in document order, not the first.
            weatherInfo.setLink(document.getElementsByTagName("title").item(2).getTextContent());

            node = document.getElementsByTagName("geo:lat").item(0);
            //-----Get latitude
            weatherInfo.setLatitude(node.getTextContent());


            node = document.getElementsByTagName("geo:long").item(0);
            //-----Get longitude
            weatherInfo.setLongitude(node.getTextContent());

            //-----Basic weather conditions
            node = document.getElementsByTagName("yweather:condition").item(0);
            weatherInfo.setConditionCode(
                    Integer.parseInt(
                            node.getAttributes().getNamedItem("code").getNodeValue()));
            weatherInfo.setConditionText(
                    node.getAttributes().getNamedItem("text").getNodeValue());

            int degree = Integer.parseInt(
                    node.getAttributes().getNamedItem("temp").getNodeValue());
            int celsius = fahrenheitToCelsius(degree);

            int result = (temperatureUnit == TemperatureUnit.CELSIUS) ? celsius : degree;
            weatherInfo.setTemperature(result);

            weatherInfo.setDate(
                    node.getAttributes().getNamedItem("date").getNodeValue());

            // Add feels-like temperature value
            if (extraInfoEnabled) {
                weatherInfo.setFeelsLike(WeatherUtils.toFeelsLike(weatherInfo.getTemperature()));
            }

            // Expects getForecasts to already hold at least five Forecast objects; each one is
            // filled in place from the matching forecast element.
            for (int i = 0; i < 5; i++) {
                forecast = (WeatherInfo.Forecast) weatherInfo.getForecasts().get(i);
                //-----Use i to index forecast
                fillForecast(forecast, document, i);
            }
        } catch (NullPointerException e) {
            WeatherLog.logError(e);

            if (listener != null) {
                listener.onFailParsing(e);
            }

            return null;
        }

        return weatherInfo;
    }

    /**
     * An async task used to query by Latlon
     */
    private class LatLonWeatherTask extends AsyncTask<Double, Void, WeatherInfo> {

        /**
         * Runs off the main thread. It reuses a fresh cached reply when that parses. Otherwise it
         * reverse-geocodes the position to at most one address and queries by its formatted name.
         */
        @Override
        protected WeatherInfo doInBackground(final Double... params) {
            // Exactly two values are required, latitude then longitude; onLocationFound passes
            // both.
            if ((params == null) || (params.length != 2)) {
                throw new IllegalArgumentException("Parameter of WeatherQueryByLatLonTask is"
                        + " illegal.No Lat Lon exists.");
            }

            final Double latitude = params[0];
            final Double longitude = params[1];

            WeatherInfo weatherInfo = null;

            if (context != null) {
                SharedPreferencesUtil preferences = new SharedPreferencesUtil(context);
                String cachedWeatherInfo = preferences.getStringValue("weather_info", null);

                if (cachedWeatherInfo != null) {
                    // The cache counts as fresh while the current time is before the stored
                    // timestamp plus cacheExpirySeconds. A stale cached reply, or one that fails
                    // to parse, falls through to a new query.
                    long expiry = preferences.getIntValue("weather_info_expiry", 0);

                    Calendar calendarExpiry = Utils.timestampToCalendar((int) expiry);
                    calendarExpiry.add(Calendar.SECOND, cacheExpirySeconds);

                    if (Calendar.getInstance().before(calendarExpiry)) {
                        Document document = parseDocument(context, cachedWeatherInfo);
                        weatherInfo = parseWeather(context, document);
                        if (weatherInfo != null) {
                            return weatherInfo;
                        }
                    }
                }

                //-----Query new location info according to latlon
                if (context.getPackageName() != null) {
                    // Created with an English locale, so the address names put into the query come
                    // back in English.
                    Geocoder geoCoder = new Geocoder(context, Locale.ENGLISH);

                    try {
                        Iterator<Address> addresses = geoCoder.getFromLocation(
                                latitude, longitude, 1).iterator();
                        if (addresses.hasNext()) {
                            Address deviceAddressObject = addresses.next();

                            WeatherLog.log("latlon : " + latitude + ", " + longitude);

                            for (int i = 0; i < deviceAddressObject.getMaxAddressLineIndex(); i++) {
                                WeatherLog.log("address line : " + deviceAddressObject.getAddressLine(i));
                            }

                            WeatherLog.log("adminarea : " + deviceAddressObject.getAdminArea());
                            WeatherLog.log("subAdminArea : " + deviceAddressObject.getSubAdminArea());
                            WeatherLog.log("countryName : " + deviceAddressObject.getCountryName());

                            WeatherLog.log("feature name : " + deviceAddressObject.getFeatureName());
                            WeatherLog.log("locality : " + deviceAddressObject.getLocality());
                            WeatherLog.log("sublocality : " + deviceAddressObject.getSubLocality());

                            WeatherLog.log("postCode : " + deviceAddressObject.getPostalCode());
                            WeatherLog.log("premises : " + deviceAddressObject.getPremises());
                            WeatherLog.log("thoroughfare : " + deviceAddressObject.getThoroughfare());

                            String weatherInfoString = queryYahooWeather(context,
                                    formatAddress(deviceAddressObject));

                            Document document = parseDocument(context, weatherInfoString);
                            weatherInfo = parseWeather(context, document);
                            // Only a reply that parses is cached with the current timestamp, so a
                            // failed query never replaces the stored one.
                            if (weatherInfo != null) {
                                weatherInfo.setAddress(deviceAddressObject);
                                preferences.putStringValue("weather_info", weatherInfoString);
                                preferences.putIntValue("weather_info_expiry", Utils.nowTimestamp());
                            }
                        }
                    } catch (IOException e) {
                        // Geocoder I/O failures are reported as connection failures, and the task
                        // then returns null.
                        WeatherLog.logError(e);
                        if (listener != null) {
                            listener.onFailConnection(e);
                        }
                    }
                }
            }

            // Null when the context is missing, no address is found or parsing fails; the callback
            // still receives it.
            return weatherInfo;
        }

        /**
         * Runs on the main thread. It calls the callback even with a null result, then drops the
         * stored context so the shared instance no longer holds it.
         */
        @Override
        protected void onPostExecute(final WeatherInfo result) {
            super.onPostExecute(result);
            callback.gotWeatherInfo(result);
            context = null;
        }
    }

    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherInfo> {

        @Override
        protected WeatherInfo doInBackground(String... params) {
            // params[0] is the cached XML handed over by requestWeather; its freshness was already
            // checked there and is not checked again.
            Document document = parseDocument(context, params[0]);
            WeatherInfo weatherInfo = parseWeather(context, document);
            return weatherInfo;
        }

        @Override
        protected void onPostExecute(final WeatherInfo result) {
            super.onPostExecute(result);
            callback.gotWeatherInfo(result);
            context = null;
        }
    }

    /**
     * LocationFinder calls this. A null location goes to onFailFindLocation and starts no task.
     */
    @Override
    public void onLocationFound(Location location) {
        if (location == null) {
            if (listener != null) {
                listener.onFailFindLocation(new Exception("Location cannot be found"));
            }
        } else {

            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();

            new LatLonWeatherTask().execute(latitude, longitude);
        }
    }

    /**
     * Retrieve the weather info
     *
     * @param context Activity context
     */
    public void requestWeather(final Context context, final WeatherCallback callback) {
        // Without a network nothing is stored and the callback is never called; only the listener,
        // if set, learns of it.
        if (!WeatherSettings.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFailConnection(new Exception("Network is not avaiable"));
            }

            return;
        }

        // Stored on the shared instance for the tasks and onLocationFound, so a request started
        // before an earlier one finishes replaces these.
        this.context = context;
        this.callback = callback;

        SharedPreferencesUtil sharedPreferences =
                new SharedPreferencesUtil(context);


        String cachedWeatherInfo = sharedPreferences.getStringValue("weather_info", null);

        if (cachedWeatherInfo != null) {
            long expiry = sharedPreferences.getIntValue("weather_info_expiry", 0);

            Calendar calendarExpiry = Utils.timestampToCalendar((int) expiry);
            calendarExpiry.add(Calendar.SECOND, cacheExpirySeconds);

            // A fresh cache skips location lookup entirely; only a missing or expired cache goes
            // through LocationFinder.
            if (Calendar.getInstance().before(calendarExpiry)) {
                new CachedWeatherTask().execute(cachedWeatherInfo);
                WeatherLog.log("cache query yahoo weather by gps");
                return;
            }
        }

        WeatherLog.log("query yahoo weather by gps");
        new LocationFinder().findLocation(context, this);
    }

    /**
     * Converts fahrenheit to celsius
     *
     * @return Celsius value
     */
    public static int fahrenheitToCelsius(final int fahrenheit) {
        // Uses float arithmetic and truncates toward zero: 212 gives 100, -40 gives -40, and 33
        // gives 0 rather than 0.56.
        return (int) ((fahrenheit - 32) * 5f / 9f);
    }

    /**
     * Set the listener for onfail
     */
    public void setListener(final WeatherListener listener) {
        // May stay null; every failure path checks for a listener before calling it.
        this.listener = listener;
    }

    /**
     * Enables the extra weather info
     *
     * @param extraInfo True to turn on extra weather info
     */
    public void setExtraInfoEnabled(final boolean extraInfo) {
        this.extraInfoEnabled = extraInfo;
    }

    public void setQueryType(final QueryType queryType) {
        this.queryType = queryType;
    }

    /**
     * Sets the desired temperature unit
     */
    public void setTemperatureUnit(final TemperatureUnit unit) {
        // Applies to every parse after this call, cache hits included, because the cache stores
        // raw XML that is parsed each time.
        this.temperatureUnit = unit;
    }

    public enum QueryType {
        GPS,
        PLACE_NAME
    }

    public enum TemperatureUnit {
        FAHRENHEIT,
        CELSIUS
    }
}
