package torvito.common;

/**
 * Country codes (ISO 3166-1 alpha-2) and their telephone dial codes, without the "+", at the same
 * index: the redeem pages send the device country's dial code.
 */
public class Countries {

    public static final String[] codes = {
            "AE", "AR", "AU", "BD", "BR", "CA", "CN", "DE", "EG", "ES",
            "FR", "GB", "HK", "ID", "IN", "IT", "JP", "KE", "KH", "KR",
            "LK", "MM", "MX", "MY", "NG", "NL", "NZ", "PH", "PK", "PL",
            "RU", "SA", "SG", "TH", "TR", "TW", "UA", "US", "VN", "ZA"
    };

    public static final String[] dialCodes = {
            "971", "54", "61", "880", "55", "1", "86", "49", "20", "34",
            "33", "44", "852", "62", "91", "39", "81", "254", "855", "82",
            "94", "95", "52", "60", "234", "31", "64", "63", "92", "48",
            "7", "966", "65", "66", "90", "886", "380", "1", "84", "27"
    };

    /** The index of a country code (any case) in codes and dialCodes, or -1 when unknown or null. */
    public static int indexOf(String code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }
}
