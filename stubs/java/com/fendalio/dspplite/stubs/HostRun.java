package com.fendalio.dspplite.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendalio.dspplite.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a device running the app (stubs/run-app.sh): starts MainActivity under Robolectric
 * with the stand-ins of robolectric.properties, and prints what the screen shows as it grows.
 * Each line of standard input is typed into the screen's input line and sent with Enter, as a
 * user would once the screen has been quiet for a moment; at the end of input the activity is
 * closed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private static final String END = "\u0000end";
    private static final long QUIET_MS = 2000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostRun.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.put(line);
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView output = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(1);
        int printed = 0;
        long changed = System.currentTimeMillis();
        while (true) {
            int shown = print(output, printed);
            if (shown > printed) {
                printed = shown;
                changed = System.currentTimeMillis();
            }
            if (printed > 0 && System.currentTimeMillis() - changed > QUIET_MS && !lines.isEmpty()) {
                String line = lines.take();
                if (line.equals(END)) break;
                input.setText(line);
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                changed = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        // onDestroy stops the terminal, whose closing line is shown at once on this thread
        screen.pause().stop().destroy();
        print(output, printed);
    }

    /** Runs what was posted to the screen and prints the text it added since {@code printed}. */
    private static int print(TextView output, int printed) {
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence text = output.getText();
        System.out.print(text.subSequence(printed, text.length()));
        System.out.flush();
        return text.length();
    }
}
