/*
 * Wraps Display.vibrate: vibrate acts only while enabled, and both methods store the returned flag
 * in vibrating; stopVibration works even when disabled, since a zero duration ends vibration.
 */
import javax.microedition.lcdui.Display;

// 用于反馈的简单设备震动。
public final class Vibrator {
	public boolean enabled;
	public boolean vibrating;
	private Display display;

	public Vibrator(final Display display) {
		this.enabled = true;
		this.vibrating = true;
		this.display = display;
	}

	public final void vibrate(final int duration) {
		if (this.enabled) {
			this.vibrating = this.display.vibrate(duration);
		}
	}

	public final void stopVibration() {
		this.vibrating = this.display.vibrate(0);
	}
}
