/*
 * Launches the app's launcher activity under Robolectric with native graphics and advertises two
 * simulated socks. It prints the view tree with ids, text, checked state, progress and visibility,
 * and saves a PNG of the screen to target/main.png.
 */
package com.ixlevex.sinks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sock.Sock;

// The start: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Bluetooth is on before launch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The launcher intent names the activity class, so the class is loaded by name at run time
        // rather than referenced directly.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixlevex.sinks");
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        new Sock("C0:00:00:00:00:01", "Black_M", 1, 2).advertise();
        new Sock("C0:00:00:00:00:02", "Black_M", 2, 2).advertise();
        // android.R.id.content holds the inflated layout, so the printout and the screenshot cover
        // only the app's own views.
        View root = activity.findViewById(android.R.id.content);
        print(root, "");
        // The bitmap is sized from the laid-out root; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main.png");
    }

    /**
     * Recursive: prints one line per view, indented two more spaces per level of depth, then
     * visits the children in order.
     */
    private void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // Views without an id skip the name, because getResourceEntryName needs a real
            // resource id.
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // CompoundButton extends TextView, so checkboxes print both their text and a check mark.
        if (view instanceof CompoundButton) {
            line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        }
        // SeekBars are ProgressBars and print their progress.
        if (view instanceof ProgressBar) {
            line += " " + ((ProgressBar) view).getProgress();
        }
        // Invisible and gone views both print as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            line += " (hidden)";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
