/**
 * Lifecycle each scene implements; the main loop calls update then draw on the top scene, and
 * pause and resume bracket pushes and pops.
 */
public interface Scene {
	void update(boolean resumed);

	void draw(boolean locked);

	void onEnter();

	void onExit();

	void onPause();

	void onResume();
}
