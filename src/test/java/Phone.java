import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts KTMobileMain in MicroEmulator's headless phone, loaded by its MIDlet class loader, and
 * drives it as the phone's keys and screen do. The program's classes are read by reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static DisplayAccess display;

    /** Ends the running MIDlet, if any, and starts a new one on the given record store ("memory" or "file"). */
    static void start(String rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (MIDletBridge.getMIDletAccess() != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
        display = null;
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "KTMobileMain"});
        waitFor(() -> MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display.getCurrent();
    }

    static String screen() {
        return current().getClass().getName();
    }

    static void key(int... codes) throws Exception {
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
            Thread.sleep(150);
        }
    }

    static void tap(int x, int y) throws Exception {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** A field of a running object, public or not, looked up through its class and superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the phone");
            }
        }
    }
}
