package moo.locker.core;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OpenSSL{

    static char[] HEX_CHARS = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";
    private static int CIPHER_KEY_LEN = 16; //128 bits

    private static String key = "KEY_PLACEHOLDER_";
    private static String iv = "IV_PLACEHOLDER__";

    /**
     * Each byte becomes two lowercase hex digits. Masking before the shift avoids sign extension,
     * so byte -1 gives "ff".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] result = new char[bytes.length*2];

        for (int i = 0; i < bytes.length; i++) {
            result[i*2] = HEX_CHARS[(((int)bytes[i]) & 0xf0)>>>4];
            result[i*2+1] = HEX_CHARS[((int)bytes[i]) & 0x0f];
        }

        return new String(result);
    }


    /**
     * Null or shorter than 2 gives null. An odd trailing digit is dropped, so "abc" gives one byte
     * 0xab. Non-hex digits throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if(hex==null)
            return null;
        if(hex.length()<2)
            return null;
        int len = hex.length()/2;
        byte[] result = new byte[len];
        for(int i=0; i<len; i++)
            result[i]=Integer.valueOf(hex.substring(2*i, 2*i+2),16).byteValue();
        return result;
    }

    private static String padString(String source)
    {
        char paddingChar = 0;
        int size = 16;
        int x = source.length() % size;
        int padLength = size - x;


        for (int i = 0; i < padLength; i++)
        {
            source += paddingChar;
        }

        return source;
    }


    /**
     * Input is the hex of "base64(ciphertext):base64(iv)", as encrypt produces. Any failure
     * returns null.
     */
    public String decrypt(String string) {
        try {
            String fullHexString = new String(hexToBytes(string),"ISO-8859-1");
            // Forces a 16-character key for AES-128 by '0' padding or truncation. The static key
            // is rewritten, so later calls skip this.
            if(key.length() < CIPHER_KEY_LEN)
            {
                int numPad = CIPHER_KEY_LEN - key.length();

                for(int i = 0; i < numPad; i++)
                {
                    key += "0"; //0 pad to len 16 bytes
                }

            }
            else if(key.length() > CIPHER_KEY_LEN)
            {
                key = key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
            }
            String[] stringParts = fullHexString.split(":");
            IvParameterSpec iv = new IvParameterSpec(Base64.decode(stringParts[1], Base64.DEFAULT));
            SecretKeySpec skeySpec = new SecretKeySpec(
                    key.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decryptedBytes = cipher.doFinal(Base64.decode(stringParts[0],Base64.DEFAULT));
            String output = new String(decryptedBytes);
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String encrypt(String string) {
        try {
            if(key.length() < CIPHER_KEY_LEN)
            {
                int numPad = CIPHER_KEY_LEN - key.length();

                for(int i = 0; i < numPad; i++)
                {
                    key += "0"; //0 pad to len 16 bytes
                }

            }
            else if(key.length() > CIPHER_KEY_LEN)
            {
                key = key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
            }
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            // A fresh random 16-byte IV per call makes equal plaintexts encrypt differently. The
            // IV travels with the ciphertext.
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(ivBytes);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // Plaintext is encoded with the platform default charset, and decrypt decodes with the
            // same default.
            byte[] encrypted = cipher.doFinal(string.getBytes());
            String stringToReturn = Base64.encodeToString(encrypted,Base64.DEFAULT)+":"+Base64.encodeToString(ivBytes,Base64.DEFAULT);
            stringToReturn = bytesToHex(stringToReturn.getBytes("ISO-8859-1"));
            return stringToReturn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
