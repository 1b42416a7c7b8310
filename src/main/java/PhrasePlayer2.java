/*
 * Plays SMAF phrases through SoundPlayer2: music as a queue of three phrases, effects as one-shots
 * and voices as audio phrases. Effects and voices share currentPriority. An id of 100 or more is
 * sent to playVoice as id minus 100, and playSound first maps its id through TileTable.LOOKUP.
 */
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

public final class PhrasePlayer2 {
    public SoundPlayer2 sound;
    public Phrase[] musicPhrases;
    public Phrase[] effectPhrases;
    public AudioPhrase[] voicePhrases;
    private Phrase[] playQueue;
    private int currentPriority;
    public boolean busy;

    public PhrasePlayer2() {
        sound = new SoundPlayer2();
        musicPhrases = new Phrase[9];
        effectPhrases = new Phrase[54];
        voicePhrases = new AudioPhrase[7];
        playQueue = new Phrase[SoundPlayer2.PHRASE_SLOTS];
    }

    /**
     * Fills slots 0-2 from musicPhrases starting at group and clears the rest, so group must be at
     * most 6. Group 0 plays once, and any other group loops.
     */
    public final void queueGroup(int group) {
        boolean loop = (group != 0);
        for (int i = 0; i < SoundPlayer2.PHRASE_SLOTS; i++) {
            if (i < 3) playQueue[i] = musicPhrases[group + i];
            else playQueue[i] = null;
        }
        sound.playPhrases(playQueue, loop);
    }

    public final void playSe(int id) {
        new StringBuffer().append("playse(").append(id).append(")").toString();
        if (id >= 100) {
            int voiceId = id - 100;
            new StringBuffer().append("play to voice:").append(voiceId).toString();
            // For id 105, voicePhrases[5] plays with priority 5.
            playVoice(voiceId, id - 100);
            return;
        }
        if (sound.isMuted()) return;
        // After effect 30, effect 20 is skipped while the one-shot plays, but 40 plays. busy is
        // never cleared in this class, so once set the check does not wait for the one-shot to
        // end.
        if ((sound.isOneShotPlaying() || busy) && currentPriority > id) return;
        sound.playOneShot(effectPhrases[id]);
        currentPriority = id;
        busy = true;
    }

    public final void playSound(int id) {
        playSe(TileTable.LOOKUP[id]);
    }

    public final void playVoice(int voiceIndex, int priority) {
        if (sound.isMuted()) return;
        // Voices only wait for audio that is playing and has a higher priority.
        if (sound.isAudioPlaying() && currentPriority > priority) return;
        sound.playAudio(voicePhrases[voiceIndex]);
        currentPriority = priority;
    }
}
