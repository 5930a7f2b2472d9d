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

public class AffiliatesResponse extends Response {
    /* items */
    public Affiliate[] affiliates;

    public static class Deserializer implements vt0<AffiliatesResponse> {
        /**
         * Always returns a non-null array, and an empty JSON array gives a zero-length one.
         */
        private Affiliate[] getAffiliates(final pt0 jsonArray, final Gson gson) {
            List<Affiliate> items = new ArrayList<Affiliate>();
            /* array in JSON could be empty */
            if (jsonArray.size() == 0) {
                return items.toArray(new Affiliate[0]);
            }
            if (jsonArray.n()) {
                Iterator<wt0> iterator = jsonArray.e().iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to an object, so a non-object entry throws
                    // ClassCastException.
                    items.add(gson.fromJson((yt0) iterator.next(), Affiliate.class));
                }
            }
            return items.toArray(new Affiliate[items.size()]);
        }

        @Override
        public AffiliatesResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;
            try {
                jsonObject = (yt0) json;
            } catch (final ClassCastException ex) {
                return (AffiliatesResponse) gson.fromJson(json, Response.class);
            }

            // Only affiliates is filled here, so success and message keep their defaults.
            AffiliatesResponse gemsResponse = new AffiliatesResponse();
            // Requires the "affiliates" key to be present.
            gemsResponse.affiliates = getAffiliates(jsonObject.x("affiliates").e(), gson);
            return gemsResponse;
        }
    }
}
