/*
 * Test helper: starts the real GameMidlet in MicroEmulator's headless host (RMS in memory), finds
 * the GameCanvas it shows, sends it the key codes a player sends and reads its fields.
 */
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Play {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static GameCanvas canvas;

    /** Starts the game once per JVM and answers the music question with "no". */
    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
            until(() -> {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && Display.getDisplay(m).getCurrent() instanceof GameCanvas;
            }, 20000);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            until(() -> ResourceLoader.stage == 2, 10000);
            key(RIGHT_SOFT);
            until(() -> num("screenState") == 1, 10000);
        }
        return canvas;
    }

    static void screen(int n) throws Exception {
        until(() -> num("screenState") == n, 30000);
    }

    /** From the title: starts a new game and presses FIRE through the story until play runs. */
    static void newGame() throws Exception {
        if ((Boolean) get("awaitingAnyKey")) {
            fire();
        }
        while (num("selectedIndex") != 0) {
            action(Canvas.UP);
        }
        fire();
        throughStory();
    }

    /** Presses FIRE through the story until the loaded stage plays. */
    static void throughStory() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (num("screenState") != 3 && System.currentTimeMillis() < end) {
            if (num("screenState") == 10) {
                fire();
            }
            Thread.sleep(200);
        }
        screen(3);
    }

    /** Presses FIRE through any open dialogue in play. */
    static void skipDialogue() throws Exception {
        while (num("screenState") == 3 && num("dialogueMode") == num("dialogueModeOn")) {
            fire();
            Thread.sleep(100);
        }
    }

    /** Waits for a condition in play, pressing FIRE through any dialogue that opens meanwhile. */
    static void playUntil(Cond c, long ms) throws Exception {
        until(() -> {
            skipDialogue();
            return c.ok();
        }, ms);
    }

    /** Holds UP or DOWN until the ship is within 4 pixels of y. */
    static void steerTo(int y) throws Exception {
        boolean up = num("playerY") > y;
        int k = canvas.getKeyCode(up ? Canvas.UP : Canvas.DOWN);
        press(k);
        try {
            until(() -> Math.abs(num("playerY") - y) <= 4 || (up ? num("playerY") <= 10 : num("playerY") >= 310), 5000);
        } finally {
            release(k);
        }
    }

    interface Cond {
        boolean ok() throws Exception;
    }

    static void until(Cond c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Presses and releases a key on the host's event thread, where paint runs too. */
    static void key(int code) throws Exception {
        press(code);
        release(code);
        Thread.sleep(60);
    }

    static void press(int code) throws Exception {
        serially(() -> canvas.keyPressed(code));
    }

    static void release(int code) throws Exception {
        serially(() -> canvas.keyReleased(code));
    }

    static void serially(Runnable r) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        done.await();
    }

    static void action(int gameAction) throws Exception {
        key(canvas.getKeyCode(gameAction));
    }

    static void fire() throws Exception {
        action(Canvas.FIRE);
    }

    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Calls the canvas's method of that name (the only one of that name with that many arguments). */
    static Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }
}
