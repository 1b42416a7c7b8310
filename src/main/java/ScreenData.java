/**
 * Groups a bundle, render queue and sprite; only the queue and a new sprite are set here.
 */
public final class ScreenData {
	public ResourceBundle bundle;
	public RenderQueue queue;
	public Sprite sprite;

	public ScreenData(RenderQueue list) {
		queue = list;
		sprite = new Sprite();
	}
}
