/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding under one static key. encrypt
 * draws a random 16-byte IV, joins the Base64 ciphertext and the Base64 IV with ':' and
 * hex-encodes the result; decrypt undoes these steps in reverse order. Both methods return null on
 * any exception.
 */
package torvito.core;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OpenSSL {

    static char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static String cipherAlgorithm = "AES/CBC/PKCS5PADDING";
    private static int blockSize = 16;
    private static String iv = "malaysia12345678";
    private static String key = "AES_KEY_PLACEHOLDER";

    /**
     * Writes two lowercase hex characters per byte, high nibble first, so {0x0f, 0xa0} gives
     * "0fa0"; masking with 0xf0 before the shift keeps a negative byte from sign-extending.
     */
    public static String toHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = hexChars[(bytes[i] & 0xf0) >>> 4];
            chars[i * 2 + 1] = hexChars[bytes[i] & 0xf];
        }

        return new String(chars);
    }

    /**
     * A null string or one shorter than two characters gives null, and an odd trailing character
     * is dropped, so "0a1" gives {10}. A pair that is not hex throws NumberFormatException.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        } else if (hex.length() < 2) {
            return null;
        }
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return binary;
    }

    public String decrypt(String cipherText) {
        try {
            // ISO-8859-1 maps each byte to one char, so the hex layer comes off without changing
            // any byte.
            cipherText = new String(fromHex(cipherText), "ISO-8859-1");

            // The static key is padded with '0' or cut to 16 characters and written back, so both
            // methods end up using a 16-byte AES-128 key.
            if (key.length() < blockSize) {
                int numPad = blockSize - key.length();

                for (int i = 0; i < numPad; i++) {
                    key += "0"; // 0 pad to len 16 bytes
                }

            } else if (key.length() > blockSize) {
                key = key.substring(0, blockSize);
            }

            // parts[0] is the Base64 ciphertext and parts[1] the Base64 IV, as encrypt lays them
            // out; input without ':' throws here and yields null.
            String[] parts = cipherText.split(":");

            IvParameterSpec iv = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT));
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            byte[] decodedEncryptedData = Base64.decode(parts[0], Base64.DEFAULT);
            byte[] original = cipher.doFinal(decodedEncryptedData);
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String encrypt(String plainText) {
        try {
            if (key.length() < blockSize) {
                int numPad = blockSize - key.length();
                for (int i = 0; i < numPad; i++) {
                    key += "0"; //0 pad to len 16 bytes
                }

            } else if (key.length() > blockSize) {
                key = key.substring(0, blockSize);
            }
            byte[] ivBytes = new byte[blockSize];
            new SecureRandom().nextBytes(ivBytes);
            IvParameterSpec initVector = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, initVector);
            // Plain text is turned into bytes with the platform default charset, the same charset
            // decrypt uses to rebuild the String.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            String encryptedStr = Base64.encodeToString(encrypted, Base64.DEFAULT) + ":" + Base64.encodeToString(ivBytes, Base64.DEFAULT);
            return toHex(encryptedStr.getBytes("ISO-8859-1"));

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
