/*
 * Builds an AffiliatesResponse from a JSON object whose required "affiliates" array is mapped
 * element by element into Affiliate objects. Non-object input falls back to reflective Gson
 * mapping. The inherited Response fields are not filled on the hand-built path.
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

public class AffiliatesResponse extends Response {
    /* items */
    public Affiliate[] affiliates;

    public static class Deserializer implements JsonDeserializer<AffiliatesResponse> {
        /**
         * Returns a zero-length array rather than null for an empty list, so callers can iterate
         * without a null check. Each element must be a JSON object, or the cast throws
         * ClassCastException.
         */
        private Affiliate[] getAffiliates(final JsonArray jsonArray, final Gson gson) {
            List<Affiliate> items = new ArrayList<Affiliate>();
            /* array in JSON could be empty */
            if (jsonArray.size() == 0) {
                return items.toArray(new Affiliate[0]);
            }
            if (jsonArray.isJsonArray()) {
                Iterator<JsonElement> iterator = jsonArray.getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    items.add(gson.fromJson((JsonObject) iterator.next(), Affiliate.class));
                }
            }
            return items.toArray(new Affiliate[items.size()]);
        }

        @Override
        public AffiliatesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject jsonObject;
            try {
                jsonObject = (JsonObject) json;
            } catch (final ClassCastException ex) {
                return gson.fromJson(json, AffiliatesResponse.class);
            }

            AffiliatesResponse gemsResponse = new AffiliatesResponse();
            // A missing "affiliates" key makes get return null and throws NullPointerException. A
            // non-array value makes getAsJsonArray throw.
            gemsResponse.affiliates = getAffiliates(jsonObject.get("affiliates").getAsJsonArray(), gson);
            return gemsResponse;
        }
    }
}
