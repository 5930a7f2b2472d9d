package torvito.backend.model;

import torvito.core.App;
import torvito.core.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevik.library.ut0;
import com.synevik.library.vt0;
import com.synevik.library.wt0;
import com.synevik.library.yt0;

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

    public static class Deserializer implements vt0<DialogResponse> {
        /**
         * LinkedHashMap keeps the entries in the order they appear in the JSON, and each value is
         * read as a string.
         */
        private Map<String, String> processData(final yt0 jsonObject) {
            Map<String, String> items = new LinkedHashMap<String, String>();
            for (Map.Entry<String, wt0> entry : jsonObject.entrySet()) {
                items.put(entry.getKey(), entry.getValue().m());
            }
            return items;
        }

        @Override
        public DialogResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;
            try {
                jsonObject = (yt0) json;
            } catch (final ClassCastException ex) {
                // A fresh Gson has no adapters registered, so this fallback does not re-enter this
                // deserializer.
                return gson.fromJson(json, DialogResponse.class);
            }

            // Each string field is set only when its key is present and otherwise stays null;
            // isTextMarkdown falls back to false.
            DialogResponse dialogResponse = new DialogResponse();
            if (jsonObject.C("title")) {
                dialogResponse.title = jsonObject.x("title").m();
            }
            if (jsonObject.C("content")) {
                dialogResponse.content = jsonObject.x("content").m();
            }
            if (jsonObject.C("cover")) {
                dialogResponse.cover = jsonObject.x("cover").m();
            }
            if (jsonObject.C("buttons")) {
                Logger.log("buttons:" + jsonObject.x("buttons").e());
                // Parsed from the array's string form with the shared App Gson, not with the local
                // Gson above.
                dialogResponse.buttons = App.getGson().fromJson(jsonObject.x("buttons").e().toString(), DialogButtonResponse[].class);
            }
            dialogResponse.isTextMarkdown = jsonObject.C("isTextMarkdown") ? jsonObject.x("isTextMarkdown").a() : false;
            if (jsonObject.C("list")) {
                dialogResponse.list = processData(jsonObject.B("list"));
            }

            return dialogResponse;
        }
    }
}
