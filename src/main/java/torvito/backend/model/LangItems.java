package torvito.backend.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Install-step text of one app by language code, with an optional video link.
 */
public class LangItems {
    public String video;
    public Map<String, String> lang = new LinkedHashMap<>();

    public void setVideo(String video) {
        this.video = video;
    }

    public void setLang(String language, String text) {
        lang.put(language, text);
    }
}
