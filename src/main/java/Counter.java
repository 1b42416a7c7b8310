// 线程安全的计数器。
final class Counter {
	/**
	 * Grows only through add; only reset zeroes it.
	 */
	private volatile int expected;
	private volatile int committed;
	private volatile int pending;

	final synchronized void add(final int delta) {
		this.expected += delta;
	}

	final synchronized void reset() {
		this.committed = 0;
		this.pending = 0;
		this.expected = 0;
	}

	final synchronized void increment() {
		++this.pending;
	}

	final synchronized void clearPending() {
		this.pending = 0;
	}

	/**
	 * Moves pending into committed, so pending 3 and committed 5 become committed 8 and pending 0.
	 */
	final synchronized void flush() {
		this.committed += this.pending;
		this.pending = 0;
	}
}
