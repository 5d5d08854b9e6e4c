package com.calrolin.bdarenaconnector.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 encoding and decoding (RFC 4648 alphabet) of the strings exchanged with the Arena servers
 *
 */
public class BDBase64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private BDBase64() {
    }

    /**
     * Encode bytes as one Base64 line, padded with '='
     * @param source Bytes to encode
     * @return Base64 string
     */
    public static String encodeBytes(byte[] source) {
        // Exact output length: every 3 bytes, or the part left at the end, give 4 chars, so 4
        // bytes give 8.
        StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
        for (int i = 0; i < source.length; i += 3) {
            // Up to 3 bytes are packed into 24 bits and read out as four 6-bit indexes. Missing
            // bytes are 0 and their chars become '='.
            int n = (source[i] & 0xff) << 16;
            if (i + 1 < source.length) n |= (source[i + 1] & 0xff) << 8;
            if (i + 2 < source.length) n |= source[i + 2] & 0xff;
            sb.append(ALPHABET[n >> 18 & 63]).append(ALPHABET[n >> 12 & 63]);
            sb.append(i + 1 < source.length ? ALPHABET[n >> 6 & 63] : '=');
            sb.append(i + 2 < source.length ? ALPHABET[n & 63] : '=');
        }
        return sb.toString();
    }

    /**
     * Decode a Base64 string. Whitespace (line breaks from the wire) is skipped, decoding stops at
     * the first '=', and the bits of an incomplete last group are dropped.
     * @param s Base64 string
     * @return Decoded bytes, empty for an empty string
     * @throws IOException if the string holds a character outside the Base64 alphabet
     */
    public static byte[] decode(String s) throws IOException {
        // The capacity is only a hint; whitespace makes it larger than needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
        int bits = 0;
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int v;
            if (c >= 'A' && c <= 'Z') v = c - 'A';
            else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
            else if (c >= '0' && c <= '9') v = c - '0' + 52;
            else if (c == '+') v = 62;
            else if (c == '/') v = 63;
            else if (c == '=') break;
            else if (Character.isWhitespace(c)) continue;
            else throw new IOException("Bad Base64 input character '" + c + "' at " + i);
            // Only the low count + 8 bits are ever read, so bits shifted out of the int do not
            // matter.
            bits = bits << 6 | v;
            count += 6;
            if (count >= 8) {
                count -= 8;
                // A byte is written as soon as 8 bits are collected: 4 chars give 24 bits, which
                // is 3 bytes.
                out.write(bits >> count & 0xff);
            }
        }
        return out.toByteArray();
    }
}
