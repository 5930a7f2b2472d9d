package com.synevik.library;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather WeatherProvider read for a place: current conditions and five days of forecast.
 * Temperatures are in the unit the provider was set to.
 */
public class WeatherInfo {
    private String title;
    private String description;
    private String language;
    private String lastBuildDate;
    private String city;
    private String region;
    private String country;
    private String chill;
    private String windDirection;
    private String windSpeed;
    private String humidity;
    private String visibility;
    private String pressure;
    private String rising;
    private String sunrise;
    private String sunset;
    private String link;
    private String latitude;
    private String longitude;
    private String conditionText;
    private String date;
    private String feelsLike;
    private int conditionCode;
    private int temperature;
    // Not part of the cached JSON; kept for the caller only.
    private transient Address address;
    private final List<Forecast> forecasts = new ArrayList<>();

    public WeatherInfo() {
        for (int i = 0; i < 5; i++) {
            forecasts.add(new Forecast());
        }
    }

    public int getConditionCode() {
        return conditionCode;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastBuildDate(String lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setChill(String chill) {
        this.chill = chill;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setRising(String rising) {
        this.rising = rising;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setConditionCode(int conditionCode) {
        this.conditionCode = conditionCode;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public static class Forecast {
        private String text;
        private String date;
        private String day;
        private String feelsLike;
        private int code;
        private int high;
        private int low;

        public int getHigh() {
            return high;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setFeelsLike(String feelsLike) {
            this.feelsLike = feelsLike;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setHigh(int high) {
            this.high = high;
        }

        public void setLow(int low) {
            this.low = low;
        }
    }
}
