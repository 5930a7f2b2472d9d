package com.synevik.library;

/**
 * Helpers for WeatherProvider's extra info.
 */
public class WeatherUtils {

    /**
     * How a temperature in degrees Celsius feels.
     */
    public static String toFeelsLike(int celsius) {
        if (celsius >= 30) {
            return "Hot";
        } else if (celsius >= 20) {
            return "Warm";
        } else if (celsius >= 10) {
            return "Cool";
        } else if (celsius >= 0) {
            return "Cold";
        }
        return "Freezing";
    }
}
