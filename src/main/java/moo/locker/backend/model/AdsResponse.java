/*
 * Gson deserializer that builds an AdsResponse from a JSON object, reading the success and message
 * fields it inherits from Response plus an optional reason, then turning each element of the ads
 * array into an Ad. A payload that is not a JSON object is handed straight to a plain Gson parse
 * instead.
 */
package moo.locker.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdsResponse extends Response {
    public Ad[] ads;
    public boolean no_offer;
    public String reason = "";

    public static class Deserializer implements JsonDeserializer<AdsResponse> {

        @Override
        public AdsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A plain Gson has no custom adapters registered, so parsing each Ad does not pass
            // back through this deserializer.
            Gson gson = new Gson();
            JsonObject jsonObject;

            try {
                // A non-object payload falls back to Gson's plain field parsing instead of the
                // field-by-field path.
                jsonObject = (JsonObject) json;
            } catch (ClassCastException ex) {
                return gson.fromJson(json, AdsResponse.class);
            }

            AdsResponse res = new AdsResponse();
            // success and message must be present, since get returns null for a missing key and
            // the following getAs call then throws a NullPointerException.
            res.success = jsonObject.get("success").getAsBoolean();
            res.message = jsonObject.get("message").getAsString();

            // When the key is absent, reason keeps its default empty string.
            if (jsonObject.get("reason") != null) {
                res.reason = jsonObject.get("reason").getAsString();
            }

            List rawAds = new ArrayList<Ad>();

            JsonElement rawAdsEl = jsonObject.get("ads");
            // A missing or non-array ads value leaves ads as an empty array rather than null.
            if (rawAdsEl != null && rawAdsEl.isJsonArray()) {
                for (JsonElement el : rawAdsEl.getAsJsonArray()) {
                    // Each entry is cast to JsonObject, so a non-object element throws
                    // ClassCastException.
                    rawAds.add((Ad) gson.fromJson((JsonObject) el, Ad.class));
                }
            }

            res.ads = (Ad[]) rawAds.toArray(new Ad[rawAds.size()]);

            return res;
        }
    }
}
