/*
 * Static helper whose sleep waits the given milliseconds and, if interrupted, returns early
 * without rethrowing.
 */
import java.util.Random;

// 工具类
public final class ThreadUtil {
	static {
		new Random(System.currentTimeMillis());
	}
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			return;
		}
	}
	
	private ThreadUtil() {
	}
}
