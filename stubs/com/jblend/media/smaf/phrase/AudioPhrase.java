// Stand-in for the vendor sound API (JBlend SMAF phrase): holds the data, plays nothing.
package com.jblend.media.smaf.phrase;

public class AudioPhrase {
    /** Play time in ms, taken as one ms per data byte. */
    final int length;

    public AudioPhrase(byte[] data) {
        length = data.length;
    }
}
