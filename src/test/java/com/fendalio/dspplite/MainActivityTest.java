/*
 * One Robolectric test runs MainActivity end to end. It takes the output and input views by child
 * index, in the order onCreate adds them, and waits for the start and python3/node install threads
 * before checking the toolchain and its progress lines. It then sends a line with Enter and
 * finally destroys the activity, waiting each time for the text that show posts to the main
 * looper.
 */
package com.fendalio.dspplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void screenStartsShellInstallsToolchainAndRunsEnteredLines() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The content view's first child is the vertical layout; its child 0 is the scroll view
        // holding the output, and its child 1 is the input.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        TextView output = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(1);
        // The start thread ends once install has returned and started the python3/node install.
        TestSupport.join("dspp-main-start");
        // The start thread ends while the python3/node install still runs on its own thread, so
        // that thread is joined before isInstalled is checked.
        TestSupport.join("dspp-pynode-install");
        assertTrue(ToolchainInstaller.isInstalled(ctx));
        TestSupport.waitFor(() -> output.getText().toString().contains("写入环境脚本与命令包装…\n"));
        assertTrue(output.getText().toString().contains("解压内置包 1/6：l1-jdk.zip …\n"));

        input.setText("echo hello");
        // A key press sends both down and up, and the listener sends only on down, so one line
        // goes out and the field is cleared.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("", input.getText().toString());
        TestSupport.waitFor(() -> output.getText().toString().contains("hello\n"));

        screen.pause().stop().destroy();
        // Destroying the activity stops the terminal, which reports exit code -1 with the error
        // "终端已停止".
        TestSupport.waitFor(() -> output.getText().toString().contains("[终端已退出，退出码 -1：终端已停止]"));
    }
}
