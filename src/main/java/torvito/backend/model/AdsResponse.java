/*
 * Turns a JSON object into an AdsResponse by hand, reading the status fields and the optional
 * reason and ads keys. Anything that is not a JSON object skips this path and is mapped
 * reflectively instead. The ads field is always set and is an empty array when no usable list is
 * present.
 */
package torvito.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdsResponse extends Response {
    /* items */
    public Ad[] ads;
    public boolean no_offer;
    public String ads_reason = "";

    public static class Deserializer implements JsonDeserializer<AdsResponse> {
        @Override
        public AdsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson with no adapters registered, so the fallback and per-ad mapping cannot
            // re-enter this deserializer.
            Gson gson = new Gson();
            JsonObject jsonObject;
            // A non-object element, such as an array or a primitive, fails the cast and goes to
            // plain reflective mapping.
            try {
                jsonObject = (JsonObject) json;
            } catch (final ClassCastException ex) {
                return gson.fromJson(json, AdsResponse.class);
            }

            AdsResponse adsResponse = new AdsResponse();

            // Both keys are required here: if one is absent, get returns null and the chained call
            // throws NullPointerException.
            adsResponse.success = jsonObject.get("success").getAsBoolean();
            adsResponse.message = jsonObject.get("message").getAsString();

            /* parse ads_reason */
            if (jsonObject.get("reason") != null) {
                // The JSON key is "reason", not "ads_reason", so this field keeps its empty-string
                // default unless the server sends it.
                adsResponse.ads_reason = jsonObject.get("reason").getAsString();
            }

            /* ads is an array */
            List<Ad> adList = new ArrayList<Ad>();
            JsonElement ads = jsonObject.get("ads");

            if (ads != null && ads.isJsonArray()) {
                JsonArray elements = ads.getAsJsonArray();
                Iterator<JsonElement> iterator = elements.iterator();
                while (iterator.hasNext()) {
                    adList.add(gson.fromJson((JsonObject) iterator.next(), Ad.class));
                }
            }
            // no_offer is never read here, so it stays false on this path.
            adsResponse.ads = adList.toArray(new Ad[adList.size()]);

            return adsResponse;
        }
    }
}
