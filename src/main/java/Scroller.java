public final class Scroller {
	private RenderQueue host;
	private FadeEffect motion;
	
	public Scroller(RenderQueue host) {
		this.host = host;
		motion = new FadeEffect();
	}

	public final void reset() {
		host.reset();
		motion.reset();
		host.add(motion);
	}
	
	public final boolean isDone() {
		FadeEffect current;
		// At the limit means a fade-out has reached 0 or a fade-in has reached 255.
		if ((current = motion).alpha == 0 && current.alphaStep < 0 || current.alpha == 255 && current.alphaStep > 0)
			return true;
		return false;
	}
	
	public final void play() {
		motion.reset();
		motion.alpha = 255;
		// Starts fully opaque and steps down by 16. play and finish are mirror
		// images.
		motion.alphaStep = -16;
		motion.resetPosition();
		motion.init();
	}
	
	public final void finish() {
		motion.reset();
		motion.alpha = 0;
		motion.alphaStep = 16;
		motion.resetPosition();
		motion.init();
	}

}
