/**
 * Wraps a white FadeEffect in a host queue. play fades from 255 down by 16, and finish fades up
 * from 0 by 16. isDone is true once alpha reaches the end its step heads toward. reset must run to
 * put the fade into the queue.
 */
public final class Scroller {
	private RenderQueue host;
	private FadeEffect fade;
	
	public Scroller(RenderQueue host) {
		this.host = host;
		fade = new FadeEffect();
	}

	public final void reset() {
		host.reset();
		fade.reset();
		host.add(fade);
	}
	
	public final boolean isDone() {
		FadeEffect current;
		if ((current = fade).alpha == 0 && current.alphaStep < 0 || current.alpha == 255 && current.alphaStep > 0)
			return true;
		return false;
	}
	
	public final void play() {
		fade.reset();
		fade.alpha = 255;
		// Starts fully opaque and steps down by 16. play and finish are mirror
		// images.
		fade.alphaStep = -16;
		fade.resetPosition();
		fade.setWhite();
	}
	
	public final void finish() {
		fade.reset();
		fade.alpha = 0;
		fade.alphaStep = 16;
		fade.resetPosition();
		fade.setWhite();
	}

}
