package moo.locker.backend.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevik.library.ut0;
import com.synevik.library.vt0;
import com.synevik.library.wt0;
import com.synevik.library.yt0;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled by Deserializer below. reason stays "" rather than null when the response has
 * no "reason" key.
 */
public class AdsResponse extends Response {
    public Ad[] ads;
    public boolean no_offer;
    public String reason = "";

    public static class Deserializer implements vt0<AdsResponse> {

        @Override
        public AdsResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;

            try {
                // A non-object payload falls back to plain Response parsing instead of the
                // field-by-field path.
                jsonObject = (yt0) json;
            } catch (ClassCastException ex) {
                return (AdsResponse) gson.fromJson(json, Response.class);
            }

            AdsResponse res = new AdsResponse();
            // "success" and "message" are read without a null check, so both keys must be present.
            res.success = jsonObject.x("success").a();
            res.message = jsonObject.x("message").m();

            if (jsonObject.x("reason") != null) {
                res.reason = jsonObject.x("reason").m();
            }

            List rawAds = new ArrayList<Ad>();

            wt0 rawAdsEl = jsonObject.x("ads");
            if (rawAdsEl != null && rawAdsEl.n()) {
                for (wt0 el : rawAdsEl.e()) {
                    rawAds.add((Ad) gson.fromJson((yt0) el, Ad.class));
                }
            }

            // ads is never null here; it is an empty array when "ads" is absent or fails the check
            // above.
            res.ads = (Ad[]) rawAds.toArray(new Ad[rawAds.size()]);

            return res;
        }
    }
}
