public final class AudioChannelB {
	public RenderQueue engine;
	public Sprite sequence;
	
	public AudioChannelB(RenderQueue engine) {
		this.engine = engine;
		sequence = new Sprite();
	}

	public final void beginSequence(boolean looping) {
		engine.reset();
		sequence.setLooping(looping);
		// A looping sequence starts on its last frame, and any other sequence starts on frame 0.
		if (looping)  sequence.setStartFrame(sequence.frameCount() - 1);
		else sequence.setStartFrame(0);
		sequence.setSpeed(0);
		sequence.active = true;
		sequence.visible = true;
		engine.add(sequence);
	}

	/**
	 * Once the animation ends, the whole queue is hidden and stopped, not just the sequence.
	 */
	public final boolean finishIfDone() {
		if (sequence.isAnimationDone()) {
			engine.active = false;
			engine.visible = false;
			return true;
		}
		return false;
	}

}
