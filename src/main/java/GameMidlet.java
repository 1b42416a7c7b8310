/*
 * MIDlet base that runs the game on one thread started by startApp. run sets up the key canvas,
 * clears it to black and initializes AppContext, then loops once per frame. pollInput samples keys
 * and swaps soft-key commands, and the scene stack applies any pending push or pop request. Key
 * state is copied into AppContext.connection, and the top scene updates and draws into a 240 by
 * 240 area centered on the canvas. The loop then sleeps to hold framePeriod. pauseApp only flags a
 * resume so the next poll drops stale input, and any throwable ends in an error alert and quit.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
	private GameKeyCanvas canvas;
	/**
	 * Commands currently on the canvas; pollInput replaces them with pendingCommands on the loop
	 * thread when commandsChanged is set.
	 */
	private Command[] activeCommands;
	private Command[] pendingCommands;
	private boolean commandsChanged;
	/**
	 * Starts true so the very first poll also clears keys and commands.
	 */
	private boolean resumePending;
	private int softKeyState;
	private int keyState;
	private int lastKeyState;
	private int newKeys;
	private int repeatKeys;
	/**
	 * Frames left before the next repeat pulse; reloaded from repeatDelay on a key change and from
	 * repeatRate after each pulse.
	 */
	private int repeatCounter;
	private int repeatDelay;
	private int repeatRate;
	private int minDelay;
	private int framePeriod;
	public Graphics graphics;
	public EngineHolder owner;
	public GameCanvas2 canvasHost;
	private Thread thread;
	private boolean stopped;

	public GameMidlet() {
		activeCommands = new Command[2];
		pendingCommands = new Command[2];
		// run overrides these with framePeriod 33 ms, repeatDelay 5 and repeatRate 1.
		framePeriod = 60;
		minDelay = 10;
		repeatDelay = 8;
		repeatRate = 2;
		resumePending = true;
	}

	protected void startApp() {
		// Only the first call creates the loop thread; later calls after a pause find thread set
		// and do nothing.
		synchronized (this) {
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	protected void pauseApp() {
		synchronized (this) {
			resumePending = true;
		}
	}

	protected void destroyApp(boolean unconditional) {
		
	}

	public void run() {
        try {
            canvas = new GameKeyCanvas(this);
            canvasHost.canvas2 = ((GameMidlet) canvasHost).canvas;
            Display.getDisplay(this).setCurrent(canvas);
            // Waits in 10 ms steps until the canvas is on screen before taking its Graphics.
            while (!canvas.isShown()) {
            	ThreadUtil.sleep(10L);
            }
            graphics = canvas.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.flushGraphics();
            
            AppContext.initialize(owner.engine);

            GameMidlet engine = owner.engine;
            engine.framePeriod = 33;
            engine.minDelay = 10;
            engine.repeatDelay = 5;
            engine.repeatRate = 1;
            
            long nextFrameTime = System.currentTimeMillis();
            while (!stopped) {
            	boolean resumed = pollInput();

                SceneStack stack = AppContext.sceneStack;
                
                // Mode 1 calls popScene then pushes. Mode 2 pauses the top then pushes. Mode 3
                // calls popScene then resumes the new top.
                switch (stack.listener.mode) {
                case 1 :
                    stack.popScene();
                    stack.pushScene(stack.listener.index);
                	break;
                case 2:
                    stack.peek().onPause();
                    stack.pushScene(stack.listener.index);
                	break;
                case 3:
                    stack.popScene();
                    stack.peek().onResume();
                	break;
                default:
                	break;
                }

                // The request is cleared after it is applied, so a request made during this
                // frame's update is acted on next frame and also skips this frame's draw below.
                stack.listener.set(0, -1);

                SaveManager connection = AppContext.connection;
                
                GameMidlet engineRef = connection.midlet;
                connection.downKeys = engineRef.keyState;
                connection.newKeys = engineRef.newKeys;
                connection.repeatKeys = engineRef.repeatKeys;
                connection.softKeys = engineRef.softKeyState;
                
                PhrasePlayer2 player = AppContext.phrasePlayer;
                // Queued sound is flushed and the player marked free before the scene update can
                // queue new phrases.
                player.sound.flush();
                player.busy = false;
                
                
                AppContext.sceneStack.peek().update(resumed);
                
                // Subtraction binds tighter than the shift, so a 480-wide canvas gives (480 - 240)
                // >> 1 = 120, centering the play area.
                int offsetX = canvas.getWidth() - 240 >> 1;
                int offsetY = canvas.getHeight() - 240 >> 1;
                // translate is relative, so subtracting the current translation sets the origin to
                // exactly the offsets.
                graphics.translate(offsetX - graphics.getTranslateX(), offsetY - graphics.getTranslateY());
                graphics.setClip(0, 0, 240, 240);
                DrawContext context = AppContext.drawContexts[0];
                GameMidlet drawEngine = owner.engine;
                CommandBuffer3D batch = context.batch;
                batch.offsetX = drawEngine.canvas.getWidth() - 240 >> 1;
                batch.offsetY = drawEngine.canvas.getHeight() - 240 >> 1;
                if (AppContext.sceneStack.listener.mode == 0) {
                    AppContext.sceneStack.peek().draw(false);
                }
                canvas.flushGraphics();
                // When more than minDelay ahead, the loop sleeps up to framePeriod and then resyncs.
                // For example, delay 50 with framePeriod 33 sleeps 33. Otherwise it sleeps minDelay and
                // restarts timing from now.
                long delay = nextFrameTime - System.currentTimeMillis();
                if (delay > minDelay) {
                	if (delay > framePeriod) {
                		delay = framePeriod;
                		nextFrameTime = System.currentTimeMillis();
                	}
                	ThreadUtil.sleep(delay);
                	nextFrameTime += framePeriod;
                	continue;
                }
                ThreadUtil.sleep(minDelay);
                nextFrameTime = System.currentTimeMillis() + framePeriod;
            }
        } catch (Throwable e) {
            showError("error has occured in main loop.", new StringBuffer(String.valueOf(e.toString())).append(":").append(e.getMessage()).toString());
        }
	}

	/**
	 * Synchronized like pauseApp, so reading and clearing resumePending cannot interleave with a
	 * pause.
	 */
	private synchronized boolean pollInput() {
		boolean needs = resumePending;
		resumePending = false;
		if (needs) {
			canvas.clearKeys();
			canvas.clearCommands();
		}
		if (commandsChanged) {
			// Walks index 1 down to 0, removing each active command and taking the pending one;
			// the pending non-null ones are then added.
			int i = 1;
			do {
				if (i < 0)
					break;
				if (activeCommands[i] != null)
					canvas.removeCommand(activeCommands[i]);
				activeCommands[i] = pendingCommands[i];
				i--;
			} while (true);
			for (int j = 0; j < 2; j++)
				if (pendingCommands[j] != null)
					canvas.addCommand(pendingCommands[j]);
			commandsChanged = false;
		}
		softKeyState = canvas.takeCommands();
		lastKeyState = keyState;
		keyState = canvas.takePressed();
		// newKeys holds only newly down bits. repeatKeys gets the full key state on any
		// change, then after repeatDelay unchanged frames, then every repeatRate frames.
		newKeys = keyState & ~lastKeyState;
		repeatKeys = 0;
		if (keyState != lastKeyState) {
			repeatKeys = keyState;
			// With repeatDelay 5 and repeatRate 1, a held key pulses on the frame it changes,
			// again after 5 unchanged frames, then every frame.
			repeatCounter = repeatDelay;
		} else {
			repeatCounter--;
			if (repeatCounter == 0) {
				repeatKeys = keyState;
				repeatCounter = repeatRate;
			}
		}
		return needs;
	}

	public final void quit() {
		stopped = true;
		// stopped ends the loop after the current frame; notifyDestroyed tells the platform the
		// MIDlet is done.
		notifyDestroyed();
	}

	/**
	 * A null label drops the command and flags a change only if one is showing. The same label as
	 * the pending one does nothing. Any other label makes a new SCREEN command whose priority is
	 * its index.
	 */
	public final void setCommand(int index, String label) {
		if (label == null) {
			pendingCommands[index] = null;
			commandsChanged |= activeCommands[index] != null;
			return;
		}
		if (pendingCommands[index] != null
				&& label.equals(pendingCommands[index].getLabel())) {
			return;
		} else {
			pendingCommands[index] = new Command(label, Command.SCREEN, index);
			commandsChanged = true;
			return;
		}
	}

	private void showError(String title, String body) {
		Alert alert = new Alert(title, body, null, AlertType.ERROR);
		// The loop waits for the alert to show, then to be dismissed, before quitting.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
		while(!alert.isShown()) {
			ThreadUtil.sleep(100L);
		}
		while(alert.isShown()) {
			ThreadUtil.sleep(100L);
		}
		quit();
	}
}
