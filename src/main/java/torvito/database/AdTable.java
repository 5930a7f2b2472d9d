package torvito.database;

import com.orm.SugarRecord;

/**
 * Ads kept on the device; AdBackend.deleteAllAds empties it after each ad click.
 */
public class AdTable extends SugarRecord {
    public AdTable() {
    }
}
