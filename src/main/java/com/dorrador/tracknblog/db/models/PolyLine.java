/*
 * Converts between text and signed integers, each number written as printable characters that
 * carry five bits apiece; a turnpoint is four such numbers.
 */
package com.dorrador.tracknblog.db.models;

import java.util.ArrayList;

public class PolyLine {

    // Decodes a polyline-style encoded sequence of signed integers.
    public static ArrayList<Integer> decodeNums(String encoded) {
        // Each character minus 63 gives six bits: the low five stack above earlier groups, and 32
        // or more means more follow. At a terminator the low bit is the sign: the rest shifts down
        // and is inverted when set. Trace "@": 64-63=1, 1>>>1=0, inverted to -1. Groups after the
        // last terminator are dropped.
        ArrayList<Integer> results = new ArrayList<>();
        long buffer = 0;
        int shift = 0;

        for (final char c : encoded.toCharArray()) {
            long value = ((long)c - 63);
            buffer |= (value & 31) << shift;
            shift += 5;
            if (value <= 31) {
                value = buffer >>> 1;
                if ((buffer & 1L) == 1) {
                    value = value ^ 0xffffffffffffffffL;
                }
                results.add((int)value);
                buffer = 0;
                shift = 0;
            }
        }

        return results;
    }


    public static String encodeCompetitionTurnpoint(double longitude, double latitude, int altitude, int radius) {
        StringBuilder str = new StringBuilder();
        // Scaling by 100000 and rounding keeps five decimals; longitude is written before
        // latitude.
        int val = (int) Math.round(longitude * 1e5);
        encodeNum(str, val);
        val = (int) Math.round(latitude * 1e5);
        encodeNum(str, val);
        encodeNum(str, altitude);
        encodeNum(str, radius);
        return str.toString();
    }

    /**
     * Item 100 doubles to 200 and is written low group first: (8|32)+63 is 'g', then 6+63 is 'E',
     * giving "gE". Negative items are doubled then inverted, so -1 becomes 1 and is written "@";
     * zero is "?".
     */
    private static void encodeNum(StringBuilder str, int item) {
        long bytemask = 0x1f;
        long num = item;
        num <<= 1;
        if (item < 0) {
            num ^= 0xffffffffffffffffL;
        }
        if (num == 0) {
            str.append('?');
            return;
        }
        while (num > bytemask) {
            long nextValue = (bytemask & num) | 0x20;
            nextValue += 63;
            str.append((char) nextValue);
            num >>>= 5;
        }
        num += 63;
        str.append((char) num);
    }

}
