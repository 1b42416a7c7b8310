// Stand-in for the vendor sound API (JBlend SMAF phrase): hands out tracks, no sound device.
package com.jblend.media.smaf.phrase;

public class PhrasePlayer {
    public static PhrasePlayer getPlayer() {
        return new PhrasePlayer();
    }

    public PhraseTrack getTrack() {
        return new PhraseTrack();
    }

    public AudioPhraseTrack getAudioTrack() {
        return new AudioPhraseTrack();
    }
}
