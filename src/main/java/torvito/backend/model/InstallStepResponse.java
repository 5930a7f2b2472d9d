package torvito.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevik.library.ut0;
import com.synevik.library.vt0;
import com.synevik.library.wt0;
import com.synevik.library.yt0;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallStepResponse extends Response {
    /* items */
    public Map<String, LangItems> list;

    public static class Deserializer implements vt0<InstallStepResponse> {
        /**
         * Keys keep their JSON order. Each value must be an object with an optional "video" string
         * and an optional "lang" object that maps a language key to a string.
         */
        private Map<String, LangItems> processData(final yt0 jsonObject) {
            Map<String, LangItems> items = new LinkedHashMap<String, LangItems>();
            yt0 value;
            for (Map.Entry<String, wt0> entry : jsonObject.entrySet()) {
                value = entry.getValue().f();
                LangItems langItems = new LangItems();

                if (value.C("video")) {
                    langItems.setVideo(value.x("video").m());
                }

                if (value.C("lang")) {
                    for (Map.Entry<String, wt0> lang : value.x("lang").f().entrySet()) {
                        langItems.setLang(lang.getKey(), lang.getValue().m());
                    }
                }
                items.put(entry.getKey(), langItems);
            }
            return items;
        }

        @Override
        public InstallStepResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;
            try {
                jsonObject = (yt0) json;
            } catch (final ClassCastException ex) {
                // A fresh Gson has no adapters registered, so this fallback does not re-enter this
                // deserializer.
                return gson.fromJson(json, InstallStepResponse.class);
            }

            InstallStepResponse installStepResponse = new InstallStepResponse();
            // list stays null when the "list" key is absent.
            if (jsonObject.C("list")) {
                installStepResponse.list = processData(jsonObject.B("list"));
            }

            return installStepResponse;
        }
    }
}
