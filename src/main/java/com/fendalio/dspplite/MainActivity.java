/*
 * Builds a terminal screen in code, with monospace output in a scroll view above a single-line
 * input, and wires it to an AlpineTerminal whose output and exit callbacks both append through
 * show. A background thread named "dspp-main-start" starts the terminal and, only if that
 * succeeds, runs ToolchainInstaller.install with its progress shown line by line. Each entered
 * line goes to the shell with a trailing newline, and onDestroy stops the terminal.
 */
package com.fendalio.dspplite;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

/**
 * 「终端」页：启动 Alpine 环境并显示 shell 输出；环境就绪后在后台安装内置工具链。
 */
public class MainActivity extends Activity {

    private TextView output;
    private ScrollView scroll;
    private EditText input;
    private AlpineTerminal terminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        output.setTypeface(Typeface.MONOSPACE);
        scroll = new ScrollView(this);
        scroll.addView(output);
        input = new EditText(this);
        input.setSingleLine(true);
        // 回车按下与抬起各回调一次，只在按下（或软键盘动作，event 为 null）时发送
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) send();
            return true;
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the scroll view all the height the input, at its natural
        // height, leaves over.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        terminal = new AlpineTerminal(this, new AlpineTerminal.Listener() {
            @Override public void onOutput(String text) { show(text); }
            @Override public void onClosed(int code, String error) {
                // For example, code 1 with a null error shows "[终端已退出，退出码 1]"; a non-null error is
                // appended after a full-width colon.
                show("\n[终端已退出，退出码 " + code + (error == null ? "" : "：" + error) + "]\n");
            }
        });
        // 解压 rootfs、启动 PRoot 与安装工具链均为阻塞操作，放在后台线程
        new Thread(() -> {
            try {
                terminal.start();
            } catch (Exception e) {
                show("Alpine 环境启动失败：" + e.getMessage() + "\n");
                return;
            }
            // A null result means the install succeeded; any other value is an error message,
            // shown as is.
            String err = ToolchainInstaller.install(this, msg -> show(msg + "\n"));
            if (err != null) show(err + "\n");
        }, "dspp-main-start").start();
    }

    private void send() {
        String line = input.getText().toString();
        // The field is cleared before writing, so it is emptied even when the write fails.
        input.setText("");
        try {
            terminal.write(line + "\n");
        } catch (IOException e) {
            // A write before the terminal is ready throws IOException, whose message, such as
            // "终端尚未就绪", is shown instead.
            show(e.getMessage() + "\n");
        }
    }

    /** 追加到输出区并滚到末尾；可在任意线程调用。 */
    private void show(String text) {
        runOnUiThread(() -> {
            output.append(text);
            // Posting the scroll lets it run after the appended text has been laid out, so
            // fullScroll sees the new height.
            scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the terminal ends in an onClosed call, which still reaches the output view
        // through show.
        terminal.stop();
        super.onDestroy();
    }
}
