/**
 * Five fixed labels: a note sign followed by × or a full-width digit from 1 to 4.
 */
public final class NoteLabels {
	public static final String[] labels = {"♪×", "♪１", "♪２", "♪３", "♪４"};
}
