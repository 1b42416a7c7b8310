/**
 * One cell of the saved board: its tile type and link bits, both starting at 0.
 */
public final class EventLane {
	public int type;
	public int links;
	
	public EventLane() {}

}
