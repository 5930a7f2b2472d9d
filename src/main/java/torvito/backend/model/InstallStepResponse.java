/*
 * Deserializes an install-step response in two parts. Every top-level key except "list" goes
 * through reflective Gson mapping, and "list" is then rebuilt by hand into ordered per-key
 * LangItems.
 */
package torvito.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallStepResponse extends Response {
    /* items */
    public Map<String, LangItems> list;

    public static class Deserializer implements JsonDeserializer<InstallStepResponse> {
        /**
         * Example: {"s1":{"video":"v","lang":{"en":"Tap"}}} yields key s1 mapped to LangItems with
         * video "v" and lang en → "Tap". Key order is kept by the LinkedHashMap.
         */
        private Map<String, LangItems> processData(final JsonObject jsonObject) {
            Map<String, LangItems> items = new LinkedHashMap<String, LangItems>();
            JsonObject value;
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                // Each step value must be a JSON object; otherwise getAsJsonObject throws
                // IllegalStateException.
                value = entry.getValue().getAsJsonObject();
                LangItems langItems = new LangItems();

                if (value.has("video")) {
                    langItems.setVideo(value.get("video").getAsString());
                }

                if (value.has("lang")) {
                    for (Map.Entry<String, JsonElement> lang : value.get("lang").getAsJsonObject().entrySet()) {
                        langItems.setLang(lang.getKey(), lang.getValue().getAsString());
                    }
                }
                items.put(entry.getKey(), langItems);
            }
            return items;
        }

        @Override
        public InstallStepResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject jsonObject;
            try {
                jsonObject = (JsonObject) json;
            } catch (final ClassCastException ex) {
                return gson.fromJson(json, InstallStepResponse.class);
            }

            // Copies the object without "list", so reflective mapping fills the inherited and
            // simple fields but never sees the nested structure that processData builds.
            JsonObject base = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (!"list".equals(entry.getKey())) {
                    base.add(entry.getKey(), entry.getValue());
                }
            }
            InstallStepResponse installStepResponse = gson.fromJson(base, InstallStepResponse.class);
            if (jsonObject.has("list")) {
                // When "list" is absent, the field keeps the null left by reflective mapping.
                installStepResponse.list = processData(jsonObject.getAsJsonObject("list"));
            }

            return installStepResponse;
        }
    }
}
