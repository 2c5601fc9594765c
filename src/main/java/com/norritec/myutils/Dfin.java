/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the Base64 ciphertext and the
 * Base64 IV joined by a colon. The key text is forced to 16 characters by fixKey before use, while
 * the IV is taken as given; encrypt feeds fixed key and IV strings into xencrypt. Any failure
 * comes out as an unchecked RuntimeException.
 */
package com.norritec.myutils;

import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Dfin {
    private static int CIPHER_KEY_LEN = 16; //128 bits
    private static String CIPHER_NAME = "AES/CBC/PKCS5PADDING";

    public static String xencrypt(String key, String iv_key, String data){
        String strSvx = "";
        try {
            // The IV is not resized like the key, so its UTF-8 form must be exactly 16 bytes or
            // cipher.init throws and the error is rethrown as a RuntimeException.
            IvParameterSpec iv = new IvParameterSpec(iv_key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(fixKey(key).getBytes(StandardCharsets.UTF_8), "AES");

            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] enc = cipher.doFinal(data.getBytes());

            // java.util.Base64 is only available from API 26; older devices use
            // android.util.Base64 with DEFAULT flags, which adds line breaks, so the two branches
            // can give different text for the same bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                strSvx = Base64.getEncoder().encodeToString(enc) + ":" + Base64.getEncoder().encodeToString(iv_key.getBytes(StandardCharsets.UTF_8));
            else
                strSvx = android.util.Base64.encodeToString(enc, android.util.Base64.DEFAULT) + ":" + android.util.Base64.encodeToString(iv_key.getBytes(Charset.forName("UTF-8")), android.util.Base64.DEFAULT);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return strSvx;
    }

    /**
     * Pads with '0' or truncates by character count, e.g. "abc" becomes "abc" followed by thirteen
     * zeros and a 20-character key keeps its first 16; the 16-byte result holds only for
     * single-byte UTF-8 characters.
     */
    private static String fixKey(String key) {
        if (key.length() < CIPHER_KEY_LEN) {
            int numPad = CIPHER_KEY_LEN - key.length();

            for (int i = 0; i < numPad; i++) {
                key += "0"; //0 pad to len 16 bytes
            }

            return key;

        }

        if (key.length() > CIPHER_KEY_LEN) {
            return key.substring(0, CIPHER_KEY_LEN); //truncate to 16 bytes
        }

        return key;
    }

    /**
     * Both literals are 16 characters, matching CIPHER_KEY_LEN and the AES block size.
     */
    public static String encrypt(String data) {
        return xencrypt("REPLACE_WITH_KEY","REPLACE_WITH_IV_", data);
    }
}
