// Stand-in for the vendor sound API (JBlend SMAF phrase): a track for a Phrase, silent.
package com.jblend.media.smaf.phrase;

public class PhraseTrack extends PhraseTrackBase {
    /** Track this one plays and stops with; null when on its own. */
    private PhraseTrack subject;

    public void setPhrase(Phrase p) {
        hold(p, p.length);
    }

    public Phrase getPhrase() {
        return (Phrase) phrase;
    }

    public void setSubjectTo(PhraseTrack master) {
        subject = master;
    }

    public int getState() {
        return subject != null && phrase != null ? subject.getState() : super.getState();
    }
}
