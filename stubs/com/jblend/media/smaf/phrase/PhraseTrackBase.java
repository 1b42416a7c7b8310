// Stand-in for the vendor sound API (JBlend SMAF phrase): the part both track kinds share.
// It keeps the phrase, volume and play state; a started phrase plays for its length, silently.
package com.jblend.media.smaf.phrase;

public class PhraseTrackBase {
    public static final int NO_DATA = 1, READY = 2, PLAYING = 3;
    Object phrase;
    int length;
    int volume = 100;
    /** Time the current play ends; 0 when stopped. */
    long end;

    void hold(Object p, int ms) {
        phrase = p;
        length = ms;
        end = 0;
    }

    public void removePhrase() {
        hold(null, 0);
    }

    public void play(int loops) {
        end = System.currentTimeMillis() + (long) length * loops;
    }

    public void play() {
        play(1);
    }

    public void stop() {
        end = 0;
    }

    public int getState() {
        return phrase == null ? NO_DATA : System.currentTimeMillis() < end ? PLAYING : READY;
    }

    public void setVolume(int v) {
        volume = v;
    }
}
