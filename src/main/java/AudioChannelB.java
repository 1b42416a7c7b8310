public final class AudioChannelB {
	public RenderQueue queue;
	public Sprite sequence;
	
	public AudioChannelB(RenderQueue queue) {
		this.queue = queue;
		sequence = new Sprite();
	}

	public final void open(boolean reverse) {
		queue.reset();
		sequence.setReverse(reverse);
		// A reversed sequence starts on its last frame, and any other sequence starts on frame 0.
		if (reverse)  sequence.setFrame(sequence.getFrameCount() - 1);
		else sequence.setFrame(0);
		sequence.setPosition(0);
		sequence.active = true;
		sequence.visible = true;
		queue.add(sequence);
	}

	/**
	 * Once the animation ends, the whole queue is hidden and stopped, not just the sequence.
	 */
	public final boolean finishIfDone() {
		if (sequence.isFinished()) {
			queue.active = false;
			queue.visible = false;
			return true;
		}
		return false;
	}

}
