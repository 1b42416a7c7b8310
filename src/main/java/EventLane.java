/**
 * Holds an origin point whose coordinates both start at 0.
 */
public final class EventLane {
	public int originX;
	public int originY;
	
	public EventLane() {}

}
