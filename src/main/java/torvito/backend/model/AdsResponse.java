package torvito.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevik.library.pt0;
import com.synevik.library.ut0;
import com.synevik.library.vt0;
import com.synevik.library.wt0;
import com.synevik.library.yt0;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdsResponse extends Response {
    /* items */
    public Ad[] ads;
    /**
     * The deserializer never sets this field, so it stays false.
     */
    public boolean no_offer;
    /**
     * Filled from the JSON key "reason" and stays empty when that key is absent.
     */
    public String ads_reason = "";

    /**
     * Built by hand so that a missing "reason" or "ads" key still leaves usable defaults.
     */
    public static class Deserializer implements vt0<AdsResponse> {
        @Override
        public AdsResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;
            try {
                jsonObject = (yt0) json;
            } catch (final ClassCastException ex) {
                return (AdsResponse) gson.fromJson(json, Response.class);
            }

            AdsResponse adsResponse = new AdsResponse();

            adsResponse.success = jsonObject.x("success").a();
            adsResponse.message = jsonObject.x("message").m();

            /* parse ads_reason */
            if (jsonObject.x("reason") != null) {
                adsResponse.ads_reason = jsonObject.x("reason").m();
            }

            /* ads is an array */
            List<Ad> adList = new ArrayList<Ad>();
            wt0 ads = jsonObject.x("ads");

            if (ads != null && ads.n()) {
                pt0 elements = ads.e();
                Iterator<wt0> iterator = elements.iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to an object, so a non-object entry in the array throws
                    // ClassCastException.
                    adList.add(gson.fromJson((yt0) iterator.next(), Ad.class));
                }
            }
            // After deserializing, ads is never null: a missing "ads" key gives a zero-length
            // array.
            adsResponse.ads = adList.toArray(new Ad[adList.size()]);

            return adsResponse;
        }
    }
}
