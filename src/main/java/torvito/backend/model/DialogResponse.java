/*
 * Describes a dialog built from an optional JSON object: title, content, cover, a key/value list,
 * buttons and a markdown flag. Every key is optional; absent ones leave the field null, and
 * isTextMarkdown is false. Unlike the other responses, it does not extend Response, so it has no
 * success or message.
 */
package torvito.backend.model;

import torvito.core.App;
import torvito.core.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class DialogResponse {
    /* items */
    public String title;
    public String content;
    public String cover;
    public Map<String, String> list;
    public DialogButtonResponse[] buttons;
    public boolean isTextMarkdown;

    public static class Deserializer implements JsonDeserializer<DialogResponse> {
        /**
         * Copies each entry into a LinkedHashMap, so the map keeps the order in which the server
         * sent the keys. Each value must be a primitive; an object or array value makes
         * getAsString throw.
         */
        private Map<String, String> processData(final JsonObject jsonObject) {
            Map<String, String> items = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                items.put(entry.getKey(), entry.getValue().getAsString());
            }
            return items;
        }

        @Override
        public DialogResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Gson gson = new Gson();
            JsonObject jsonObject;
            try {
                jsonObject = (JsonObject) json;
            } catch (final ClassCastException ex) {
                return gson.fromJson(json, DialogResponse.class);
            }

            DialogResponse dialogResponse = new DialogResponse();
            if (jsonObject.has("title")) {
                dialogResponse.title = jsonObject.get("title").getAsString();
            }
            if (jsonObject.has("content")) {
                dialogResponse.content = jsonObject.get("content").getAsString();
            }
            if (jsonObject.has("cover")) {
                dialogResponse.cover = jsonObject.get("cover").getAsString();
            }
            if (jsonObject.has("buttons")) {
                Logger.log("buttons:" + jsonObject.get("buttons").getAsJsonArray());
                // Buttons are mapped by the application's shared Gson from the array's text form,
                // not by the local Gson instance. Any adapters registered there therefore apply to
                // DialogButtonResponse.
                dialogResponse.buttons = App.getGson().fromJson(jsonObject.get("buttons").getAsJsonArray().toString(), DialogButtonResponse[].class);
            }
            // A missing key gives false. A present key must hold a boolean-compatible primitive.
            dialogResponse.isTextMarkdown = jsonObject.has("isTextMarkdown") ? jsonObject.get("isTextMarkdown").getAsBoolean() : false;
            if (jsonObject.has("list")) {
                // getAsJsonObject requires "list" to be an object; an array here throws
                // ClassCastException.
                dialogResponse.list = processData(jsonObject.getAsJsonObject("list"));
            }

            return dialogResponse;
        }
    }
}
