/*
 * Encrypts strings with AES in CBC mode with no cipher padding, using a fixed key and IV, and
 * carries ciphertext as lowercase hex. encrypt appends keyCode and pads with spaces to a 16-byte
 * multiple itself; decryptStr removes keyCode and trims the spaces again. One Cipher instance is
 * re-initialised at the start of every encrypt or decrypt, so calls on the same object must not
 * overlap.
 */
package com.norritec.myutils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MyCrype {
    private String SecretKey       = "REPLACE_WITH_KEY";//16-byte
    private String iv              = "REPLACE_WITH_IV_";//16-byte

    /**
     * Suffix appended to every plaintext and removed again by decryptStr; it stays empty when the
     * no-argument constructor is used.
     */
    private String keyCode         = "";

    private Cipher cipher;
    private SecretKeySpec keyspec;
    private IvParameterSpec ivspec;

    /**
     * A failure to obtain the cipher is only printed and leaves cipher null, so every later
     * encrypt or decrypt fails inside its try block and is rethrown with its prefix.
     */
    public MyCrype(){
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public MyCrype(String keyCode){
        this.keyCode = keyCode;
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }


    public byte[] encrypt(String text) throws Exception
    {
        // The suffix is added before the emptiness check, so with a non-empty keyCode an empty
        // input is still encrypted.
        text += keyCode;
        if(text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // NoPadding accepts only lengths that are multiples of 16, which padString provides;
            // it counts default-charset bytes but adds single-byte spaces, so the total stays a
            // multiple of 16.
            encrypted = cipher.doFinal(padString(text).getBytes());
        } catch (Exception e)
        {
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return  encrypted;
    }

    public byte[] decrypt(String code) throws Exception
    {
        if(code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            // hexToBytes gives null for input shorter than two characters, and any failure in
            // doFinal comes back as an Exception prefixed "[decrypt]".
            decrypted = cipher.doFinal(hexToBytes(code));
        } catch (Exception e)
        {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }

    /**
     * On failure the stack trace is printed and the input text itself is returned trimmed, so the
     * result is not always hex.
     */
    public String encryptStr(String str){
        try {
            str = bytesToHex(encrypt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str.trim();
    }

    public String decryptStr(String str){
        try {
            str = new String(decrypt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // replaceAll treats keyCode as a regular expression, so characters such as '.' or '+' in
        // it match more or less than its literal text; trim then removes the space padding along
        // with any spaces the original text began or ended with.
        if(str != null)
            str = str.replaceAll(keyCode,"");

        return str.trim();
    }

    /**
     * Lowercase hex with a leading zero for bytes below 16, so every byte gives two characters,
     * e.g. {10, -1} gives "0aff".
     */
    public static String bytesToHex(byte[] data)
    {
        if (data==null)
        {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i=0; i<len; i++) {
            if ((data[i]&0xFF)<16)
                str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
            else
                str = str + java.lang.Integer.toHexString(data[i]&0xFF);
        }
        return str;
    }

    public static byte[] hexToBytes(String str) {
        if (str==null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i=0; i<len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
            }
            return buffer;
        }
    }

    /**
     * At least one space is always added: a 5-byte string gains 11 spaces, and a 16-byte string
     * gets x = 0 and gains a full 16.
     */
    private static String padString(String source)
    {
        char paddingChar = ' ';
        int size = 16;
        int x = source.getBytes().length % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++)
        {
            source += paddingChar;
        }

        return source;
    }
}
