/*
 * Encrypts text with AES in CBC mode, using key and IV strings fixed in the class, and turns bytes
 * into lowercase hex. The cipher runs without padding, so the text is first extended with spaces
 * to a multiple of 16 characters.
 */
package com.evdarix.discodangdut.business;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private final String iv = "fedcba9876543210";
    private final String secretKey = "0123456789abcdef";

    public byte[] encrypt(String text) throws Exception {
        // Null or empty text is rejected with a plain Exception.
        if (text == null || text.length() == 0) throw new Exception("Empty string");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        // padString counts chars, so the byte length is a multiple of 16 only when every char
        // encodes to one UTF-8 byte. For example, 20 ASCII chars become 32 bytes, which is two AES
        // blocks.
        return cipher.doFinal(padString(text).getBytes("UTF-8"));
    }

    private static String padString(String source) {
        StringBuilder padded = new StringBuilder(source);
        while (padded.length() % 16 != 0) padded.append(' ');
        return padded.toString();
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) return null;
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits. Masking with 0xff makes a byte of -1 print
        // as ff, not as a sign-extended value.
        for (byte b : data) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
