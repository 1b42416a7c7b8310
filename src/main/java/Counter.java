// 线程安全的计数器。
final class Counter {
	private volatile int value;
	private volatile int total;
	private volatile int pending;

	final synchronized void add(final int delta) {
		this.value += delta;
	}

	final synchronized void reset() {
		this.total = 0;
		this.pending = 0;
		this.value = 0;
	}

	final synchronized void increment() {
		++this.pending;
	}

	final synchronized void clearPending() {
		this.pending = 0;
	}

	final synchronized void flush() {
		this.total += this.pending;
		this.pending = 0;
	}
}
