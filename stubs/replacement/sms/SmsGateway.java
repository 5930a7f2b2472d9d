// Replacement for the SMS sign-in service behind the phone login (its "accountkit" login type): it
// sends no SMS, but makes a six-digit one-time code per phone number and checks the code typed back.
// The code a person would read in the SMS is given by lastCode (for tests and the start runner).
package replacement.sms;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class SmsGateway {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();

    private SmsGateway() {
    }

    /** Sends a new code to the number; a resend replaces the code sent before. */
    public static synchronized void sendCode(String phoneNumber) {
        CODES.put(phoneNumber, String.format("%06d", RANDOM.nextInt(1_000_000)));
    }

    /** True when the code is the last one sent to the number; a right code is used up. */
    public static synchronized boolean verify(String phoneNumber, String code) {
        String sent = CODES.get(phoneNumber);
        if (sent != null && sent.equals(code)) {
            CODES.remove(phoneNumber);
            return true;
        }
        return false;
    }

    /** The SMS the number last received: its code, or null. */
    public static synchronized String lastCode(String phoneNumber) {
        return CODES.get(phoneNumber);
    }
}
