/*
 * Maps a JSON object with required "pending" and "completed" arrays into two mixed Object arrays.
 * processData decides, item by item, whether each entry is an Ad, a Referrer or a Cashback. Items
 * that match none are dropped. Callers must check each element's type with instanceof before using
 * it.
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

public class HistoryResponse extends Response {
    /* items */
    public Object[] pending;
    public Object[] completed;

    public static class Deserializer implements JsonDeserializer<HistoryResponse> {
        /**
         * Tests run in a fixed order, and the first match wins. Example:
         * {"id":5,"name":"X","ad_id":""} has an empty ad_id and no r_name, so it becomes a
         * Cashback. {"ad_id":"7","r_name":"Y"} becomes an Ad.
         */
        private List<Object> processData(final JsonArray jsonArray, final Gson gson) {
            List<Object> items = new ArrayList<Object>();
            Iterator<JsonElement> iterator = jsonArray.iterator();
            JsonObject item;
            while (iterator.hasNext()) {
                // Every array element must be a JSON object, or the cast throws
                // ClassCastException.
                item = (JsonObject) iterator.next();
                /* check this is an ad */
                if (item.has("ad_id")) {
                    String ad_id = null;
                    try {
                        ad_id = item.get("ad_id").getAsString();
                    } catch (UnsupportedOperationException ex) {
                        /* ad_id may be an object instead of string => do nothing */
                    }

                    // An empty or non-string ad_id does not count as an ad, so the item falls
                    // through to the referrer check.
                    if (ad_id != null && !ad_id.isEmpty()) {
                        items.add(gson.fromJson(item, Ad.class));
                        continue;
                    }
                }

                /* check this is a referrer */
                if (item.has("r_name")) {
                    String r_name = null;
                    try {
                        r_name = item.get("r_name").getAsString();
                    } catch (UnsupportedOperationException ex) {
                        /* r_name may be an object instead of string => do nothing */
                    }

                    if (r_name != null && !r_name.isEmpty()) {
                        items.add(gson.fromJson(item, Referrer.class));
                        continue;
                    }
                }

                /* check it is a cashback */
                if (item.has("id") && item.has("name")) {
                    String name = null;
                    try {
                        name = item.get("name").getAsString();
                    } catch (UnsupportedOperationException ex) {
                        /* name may be an object/array instead of string => do nothing */
                    }

                    // No continue is needed here because this is the last test. An item with an
                    // empty or non-string name is silently left out.
                    if (name != null && !name.isEmpty()) {
                        items.add(gson.fromJson(item, Cashback.class));
                    }
                }

            }
            return items;
        }

        @Override
        public HistoryResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject jsonObject;
            try {
                jsonObject = (JsonObject) json;
            } catch (final ClassCastException ex) {
                return gson.fromJson(json, HistoryResponse.class);
            }

            HistoryResponse response = new HistoryResponse();
            // success and message must be present, or the chained calls throw
            // NullPointerException.
            response.success = jsonObject.get("success").getAsBoolean();
            response.message = jsonObject.get("message").getAsString();

            List<Object> items = processData(jsonObject.get("pending").getAsJsonArray(), gson);
            response.pending = items.toArray(new Object[items.size()]);

            // The same list variable is reused. The first result has already been copied into
            // pending, so reassigning it is harmless.
            items = processData(jsonObject.get("completed").getAsJsonArray(), gson);
            response.completed = items.toArray(new Object[items.size()]);

            return response;
        }
    }
}
