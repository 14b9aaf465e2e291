// Stand-in for Fresco's ImageFormatCheckerUtils (Fresco is served only as AARs): finds a byte pattern in a header.
package com.facebook.imageformat;

public final class ImageFormatCheckerUtils {
    private ImageFormatCheckerUtils() {
    }

    /** The first index at which pattern[0, patternLen) occurs in byteArray[0, byteArrayLen), or -1. */
    public static int indexOfPattern(byte[] byteArray, int byteArrayLen, byte[] pattern, int patternLen) {
        for (int i = 0; i + patternLen <= byteArrayLen; i++) {
            int j = 0;
            while (j < patternLen && byteArray[i + j] == pattern[j]) j++;
            if (j == patternLen) return i;
        }
        return -1;
    }
}
