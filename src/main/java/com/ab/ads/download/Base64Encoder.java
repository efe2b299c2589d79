/*
 * Encodes a byte array as text by splitting each 3-byte group into four 6-bit indices into a fixed
 * 64-character table. A separator string is inserted after every 15 groups, and a 1- or 2-byte
 * tail is finished with a padding string.
 */
package com.ab.ads.download;

import core.StringDecoder4;

public class Base64Encoder {

    //Provides Base64 encoding.
    private static final char[] alphabet = StringDecoder4.decode(new byte[]{}, "").toCharArray();

    //
    //Translates the specified byte array into Base64 string.
    //the  byte array
    //@return the translated Base64 string.
    //
    public static String toBase64( byte[] in ) {
        int start = 0;
        int end = in.length;
        StringBuffer out = new StringBuffer( (end - start) * 3 / 2 );
        int index = 0;
        int remaining = end - start;

        while( remaining >= 3 ) {
            // Packs three bytes into 24 bits; for bytes 0x4D 0x61 0x6E, i is 0x4D616E and the four
            // indices are 19, 22, 5 and 46.
            int i = ( ( in[start] & 0xFF ) << 16 ) | ( ( in[start + 1] & 0xFF ) << 8 ) | ( in[start + 2] & 0xFF );
            out.append( alphabet[(i >> 18) & 0x3f] );
            out.append( alphabet[(i >> 12) & 0x3f] );
            out.append( alphabet[(i >> 6) & 0x3f] );
            out.append( alphabet[i & 0x3f] );
            start += 3;
            remaining -= 3;
            // index counts groups 0 to 14, so the separator follows each 15th group, every 60
            // output characters, even when no bytes remain after it.
            if( index++ >= 14 ) {
                index = 0;
                out.append(StringDecoder4.decode(new byte[]{}, ""));
            }
        }

        // A 2-byte tail yields three characters and a 1-byte tail two, each followed by a padding
        // string; empty input gives an empty string.
        if( start == end - 2 ) {
            // 2 bytes left
            int i = ( ( in[start] & 0xFF ) << 16 ) | ( ( in[start + 1] & 0xFF ) << 8 );
            out.append( alphabet[(i >> 18) & 0x3f] );
            out.append( alphabet[(i >> 12) & 0x3f] );
            out.append( alphabet[(i >> 6) & 0x3f] );
            out.append(StringDecoder4.decode(new byte[]{}, ""));
        } else if( start == end - 1 ) {
            // 1 byte left
            int i = ( ( in[start] & 0xFF ) << 16 );
            out.append( alphabet[(i >> 18) & 0x3f] );
            out.append( alphabet[(i >> 12) & 0x3f] );
            out.append(StringDecoder4.decode(new byte[]{}, ""));
        }
        return out.toString();
    }
}
