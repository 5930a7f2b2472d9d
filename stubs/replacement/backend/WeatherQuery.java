package replacement.backend;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Working replacement of the weather query service that com.synevik.library.WeatherProvider calls
 * (https://query.yahooapis.com/v1/public/yql, routed here from Backend.handle by host). It answers the provider's
 * query {@code select * from weather.forecast where woeid in (select woeid from geo.places(1) where text="<place>")}
 * with the document the provider parses: a channel with yweather:location, wind, atmosphere and astronomy, and an
 * item with geo:lat/long, the current yweather:condition and five yweather:forecast days, in Fahrenheit. The
 * weather is computed from the place and the date, so a place gets one forecast a day; a query without a place
 * gets the service's error channel. Places are not geocoded here: the place text is the city, lat/long stay empty.
 */
final class WeatherQuery {
    private static final Pattern PLACE = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");
    private static final int[] CODES = {32, 34, 30, 28, 26, 11, 12, 4};
    private static final String[] TEXTS = {"Sunny", "Fair", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Showers", "Rain", "Thunderstorms"};
    private static final String[] WIND = {"0", "45", "90", "135", "180", "225", "270", "315"};

    private WeatherQuery() {
    }

    static Backend.Reply answer(Backend.Req r) {
        if (!r.path.equals("/v1/public/yql")) return new Backend.Reply(404, "text/plain", "Not found: " + r.path);
        Matcher m = PLACE.matcher(r.p("q") == null ? "" : r.p("q"));
        String place = m.find() ? m.group(1).trim() : "";
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        String built = now.format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy hh:mm a 'UTC'", Locale.US));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query><results><channel"
                + " xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\">");
        if (place.isEmpty()) {
            b.append("<title>Yahoo! Weather - Error</title><description>Invalid Input /location</description>");
            return new Backend.Reply(200, "text/xml", b.append("</channel></results></query>").toString());
        }
        String p = esc(place);
        long seed = crc(place.toLowerCase(Locale.ROOT));
        int base = 30 + (int) (seed % 55);                     // the place's climate, 30..84 F
        int[] high = new int[5], low = new int[5], code = new int[5];
        for (int d = 0; d < 5; d++) {
            long h = crc(seed + ":" + now.toLocalDate().plusDays(d));
            high[d] = base + (int) (h % 12);
            low[d] = high[d] - 8 - (int) (h / 12 % 10);
            code[d] = high[d] < 36 ? (h % 2 == 0 ? 16 : 14) : CODES[(int) (h / 120 % CODES.length)];
        }
        int temp = (high[0] + low[0]) / 2;
        b.append("<title>Yahoo! Weather - ").append(p).append("</title><link/>")
                .append("<description>Yahoo! Weather for ").append(p).append("</description><language>en-us</language>")
                .append("<lastBuildDate>").append(built).append("</lastBuildDate><ttl>60</ttl>")
                .append("<yweather:location city=\"").append(p).append("\" region=\"\" country=\"\"/>")
                .append("<yweather:units temperature=\"F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>")
                .append("<yweather:wind chill=\"").append(temp - (int) (seed / 55 % 6)).append("\" direction=\"")
                .append(WIND[(int) (seed / 330 % WIND.length)]).append("\" speed=\"").append(3 + seed / 2640 % 20).append("\"/>")
                .append("<yweather:atmosphere humidity=\"").append(35 + seed / 52800 % 60).append("\" visibility=\"")
                .append(6 + seed / 3168000 % 5).append("\" pressure=\"").append(1000 + seed / 15840000 % 30).append("\" rising=\"0\"/>")
                .append("<yweather:astronomy sunrise=\"6:").append(10 + seed % 40).append(" am\" sunset=\"5:")
                .append(10 + seed / 40 % 40).append(" pm\"/>")
                .append("<image><title>Yahoo! Weather</title></image>")
                .append("<item><title>Conditions for ").append(p).append(" at ").append(built).append("</title>")
                .append("<geo:lat></geo:lat><geo:long></geo:long>")
                .append("<yweather:condition code=\"").append(code[0]).append("\" date=\"").append(built)
                .append("\" temp=\"").append(temp).append("\" text=\"").append(text(code[0])).append("\"/>");
        for (int d = 0; d < 5; d++) {
            ZonedDateTime day = now.plusDays(d);
            b.append("<yweather:forecast code=\"").append(code[d])
                    .append("\" date=\"").append(day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)))
                    .append("\" day=\"").append(day.format(DateTimeFormatter.ofPattern("EEE", Locale.US)))
                    .append("\" high=\"").append(high[d]).append("\" low=\"").append(low[d])
                    .append("\" text=\"").append(text(code[d])).append("\"/>");
        }
        return new Backend.Reply(200, "text/xml", b.append("</item></channel></results></query>").toString());
    }

    private static String text(int code) {
        if (code == 16) return "Snow";
        if (code == 14) return "Light Snow Showers";
        for (int i = 0; i < CODES.length; i++) if (CODES[i] == code) return TEXTS[i];
        return "";
    }

    private static long crc(String s) {
        CRC32 c = new CRC32();
        c.update(s.getBytes(StandardCharsets.UTF_8));
        return c.getValue();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
