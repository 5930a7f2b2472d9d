package com.synevik.library;

/**
 * Told by WeatherProvider why a weather request failed.
 */
public interface WeatherListener {
    void onFailConnection(Exception e);

    void onFailParsing(Exception e);

    void onFailFindLocation(Exception e);
}
