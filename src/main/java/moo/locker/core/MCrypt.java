package moo.locker.core;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The v1 scheme of the request hashes (OpenSSL is v2): AES-128-CBC with a fixed key and iv, the
 * text padded with zero bytes to whole blocks, the cipher text carried as hex.
 */
public class MCrypt {

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    private static final String KEY = "KEY_PLACEHOLDER_";
    private static final String IV = "IV_PLACEHOLDER__";

    private final SecretKeySpec mKeySpec = new SecretKeySpec(KEY.getBytes(), "AES");
    private final IvParameterSpec mIvSpec = new IvParameterSpec(IV.getBytes());

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, mKeySpec, mIvSpec);
        byte[] data = text.getBytes("UTF-8");
        return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
    }

    /**
     * Takes the hex that bytesToHex gave for encrypt's output; the zero padding is cut off.
     */
    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, mKeySpec, mIvSpec);
        byte[] data = cipher.doFinal(hexToBytes(hex));
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        return Arrays.copyOf(data, length);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            result[i * 2] = HEX_CHARS[(bytes[i] & 0xf0) >>> 4];
            result[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(result);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
