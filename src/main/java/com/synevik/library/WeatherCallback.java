package com.synevik.library;

/**
 * Receives the weather that WeatherProvider.requestWeather found; null when none could be read.
 */
public interface WeatherCallback {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
