package torvito.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The v1 cipher (the notice's java_encrypt is not "v2"): AES/CBC with a fixed key and iv, the
 * text zero-padded to whole blocks, carried as lower-case hex.
 */
public class MCrypt {
    private static final String iv = "MCRYPT_IV_PLACEH";
    private static final String key = "MCRYPT_KEY_PLACE";

    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;

    public MCrypt() {
        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(key.getBytes(), "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(padString(text).getBytes("UTF-8"));
    }

    /**
     * Takes the hex that encodeBytes gives and returns the plain bytes without the zero padding.
     */
    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(OpenSSL.fromHex(code));
        int length = decrypted.length;
        while (length > 0 && decrypted[length - 1] == 0) {
            length--;
        }
        byte[] trimmed = new byte[length];
        System.arraycopy(decrypted, 0, trimmed, 0, length);
        return trimmed;
    }

    public static String encodeBytes(byte[] data) {
        return data == null ? null : OpenSSL.toHex(data);
    }

    private static String padString(String source) {
        StringBuilder padded = new StringBuilder(source);
        int padLength = 16 - source.getBytes().length % 16;
        if (padLength < 16) {
            for (int i = 0; i < padLength; i++) {
                padded.append('\0');
            }
        }
        return padded.toString();
    }
}
