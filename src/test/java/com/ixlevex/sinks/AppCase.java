/*
 * Base for Robolectric tests of MainActivity against simulated socks. Each test binds socks in the
 * database, builds the activity, waits for each sock to connect, then drives views with synthetic
 * touches. Frames a sock receives pile up in its frames list, which frames() turns into hex
 * strings and clears. After each test the activity is torn down, and the database singleton is
 * closed and reset through reflection so the next test builds a new one.
 */
package com.ixlevex.sinks;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixlevex.sinks.entity.BleListItem;
import com.ixlevex.sinks.room.AppDatabase;
import com.ixlevex.sinks.utils.ByteUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sock.Sock;

@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    final Sock left = new Sock("C0:00:00:00:00:01", "Black_M", 1, 2);
    final Sock right = new Sock("C0:00:00:00:00:02", "Black_M", 2, 1);
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void enableBluetooth() {
        // Bluetooth is turned on before each test, so code checking BluetoothAdapter.isEnabled
        // sees it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void close() throws Exception {
        // A test that has already destroyed the activity, such as closingDisconnectsEverySock, is
        // not destroyed a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // Clearing the private static field makes the next getInstance build a new database
        // instead of returning the closed one.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Location 1 is stored as the left side, and any other value as right.
     */
    static void bind(Sock sock) {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).bleDao().insert(new BleListItem(sock.device.getAddress(), 1,
                "Black", "M", RuntimeEnvironment.getApplication().getString(sock.location == 1 ? R.string.left : R.string.right), 1));
    }

    /**
     * Waits for the link, then advances the main looper clock by 3 s, so delayed tasks posted
     * around connection have run.
     */
    static void connect(Sock sock) {
        sock.advertise();
        waitFor(sock::isConnected);
        later(3000);
    }

    /**
     * Binding happens before the activity is built, and frames sent while connecting are cleared,
     * so each test sees only frames caused by its own actions.
     */
    void open(Sock... bound) {
        for (Sock sock : bound) {
            bind(sock);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (Sock sock : bound) {
            connect(sock);
        }
        for (Sock sock : bound) {
            sock.frames.clear();
        }
    }

    static List<String> frames(Sock sock) {
        List<String> frames = new ArrayList<>();
        for (byte[] frame : sock.frames) {
            frames.add(ByteUtil.byteToString(frame));
        }
        sock.frames.clear();
        return frames;
    }

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms each time, which gives
     * about 5 s of real time before failing. The real sleep lets work on other threads move on.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Advances Robolectric's virtual clock instead of sleeping, running the main-looper tasks due
     * within millis.
     */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        touch(view, 1);
    }

    static void drag(SeekBar bar, int value) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps value onto the padded track: with min 30 and max 70, value 55 lands 25/40 of the
        // track width right of the left padding.
        touch(bar, bar.getPaddingLeft() + width * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin()));
    }
}
