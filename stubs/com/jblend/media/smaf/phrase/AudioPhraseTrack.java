// Stand-in for the vendor sound API (JBlend SMAF phrase): a track for an AudioPhrase, silent.
package com.jblend.media.smaf.phrase;

public class AudioPhraseTrack extends PhraseTrackBase {
    public void setPhrase(AudioPhrase p) {
        hold(p, p.length);
    }

    public AudioPhrase getPhrase() {
        return (AudioPhrase) phrase;
    }
}
