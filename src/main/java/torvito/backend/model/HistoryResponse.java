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

public class HistoryResponse extends Response {
    /* items */
    public Object[] pending;
    public Object[] completed;

    public static class Deserializer implements vt0<HistoryResponse> {
        /**
         * Classifies each entry by its keys, and the first match wins. A non-empty string "ad_id"
         * makes an Ad. Otherwise a non-empty string "r_name" makes a Referrer. Otherwise an "id"
         * key with a non-empty "name" makes a Cashback. Entries that match none are dropped, so
         * the result can be shorter than the array.
         */
        private List<Object> processData(final pt0 jsonArray, final Gson gson) {
            List<Object> items = new ArrayList<Object>();
            Iterator<wt0> iterator = jsonArray.iterator();
            yt0 item;
            while (iterator.hasNext()) {
                // Every entry must be a JSON object; any other element throws ClassCastException.
                item = (yt0) iterator.next();
                /* check this is an ad */
                if (item.C("ad_id")) {
                    String ad_id = null;
                    try {
                        ad_id = item.x("ad_id").m();
                    } catch (UnsupportedOperationException ex) {
                        /* ad_id may be an object instead of string => do nothing */
                    }

                    if (ad_id != null && !ad_id.isEmpty()) {
                        items.add(gson.fromJson(item, Ad.class));
                        // Skips the later checks, so an entry with both ad_id and r_name is kept
                        // only as an Ad.
                        continue;
                    }
                }

                /* check this is a referrer */
                if (item.C("r_name")) {
                    String r_name = null;
                    try {
                        r_name = item.x("r_name").m();
                    } catch (UnsupportedOperationException ex) {
                        /* r_name may be an object instead of string => do nothing */
                    }

                    if (r_name != null && !r_name.isEmpty()) {
                        items.add(gson.fromJson(item, Referrer.class));
                        continue;
                    }
                }

                /* check it is a cashback */
                if (item.C("id")) {
                    String name = null;
                    try {
                        name = item.x("name").m();
                    } catch (UnsupportedOperationException ex) {
                        /* name may be an object/array instead of string => do nothing */
                    }

                    if (name != null && !name.isEmpty()) {
                        items.add(gson.fromJson(item, Cashback.class));
                    }
                }

            }
            return items;
        }

        @Override
        public HistoryResponse deserialize(wt0 json, Type typeOfT, ut0 context) throws JsonParseException {
            Gson gson = new Gson();
            yt0 jsonObject;
            try {
                jsonObject = (yt0) json;
            } catch (final ClassCastException ex) {
                return (HistoryResponse) gson.fromJson(json, Response.class);
            }

            HistoryResponse response = new HistoryResponse();
            response.success = jsonObject.x("success").a();
            response.message = jsonObject.x("message").m();

            // Both "pending" and "completed" must be present, and they go through the same
            // classification.
            List<Object> items = processData(jsonObject.x("pending").e(), gson);
            response.pending = items.toArray(new Object[items.size()]);

            items = processData(jsonObject.x("completed").e(), gson);
            response.completed = items.toArray(new Object[items.size()]);

            return response;
        }
    }
}
