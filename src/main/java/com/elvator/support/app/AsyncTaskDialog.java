/*
 * Progress-dialog support. open shows the dialog, which builds a spinner-and-message layout and
 * speaks the message, and then starts a worker thread running the task. The worker's result is
 * posted to the main looper. There the dialog closes, and onSuccess or onFail runs; a fixed phrase
 * is spoken when they return false. The dialog cannot be cancelled, so it stays until the task
 * ends.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvator.common.Speaker;

/**
 * A progress dialog that runs a DefaultAsyncTask on a worker thread and, back on the main thread,
 * closes itself and calls onSuccess (result 200) or onFail(result).
 */
public class AsyncTaskDialog extends Dialog {
    /**
     * Only exactly 200 counts as success. Any other code, including -1 for a thrown exception or a
     * null result, goes to onFail.
     */
    private static final int SUCCESS = 200;

    private final String title;
    private final String message;
    private final DefaultAsyncTask task;
    /**
     * Bound to the main looper, so the result callback runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncTaskDialog(Activity activity, String title, String message, DefaultAsyncTask task) {
        super(activity);
        this.title = title;
        this.message = message;
        this.task = task;
        // Back and outside touches are ignored, so only the end of the task closes the dialog.
        setCancelable(false);
    }

    public static AsyncTaskDialog open(Activity activity, String title, String message, DefaultAsyncTask task) {
        AsyncTaskDialog dialog = new AsyncTaskDialog(activity, title, message, task);
        // show runs onCreate and onStart, so the message is on screen and being spoken before the
        // worker starts.
        dialog.show();
        dialog.start();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        // 16 dp in pixels; for example 32 px on a display of density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        root.addView(progressBar);
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        messageView.setPadding(padding, 0, 0, 0);
        root.addView(messageView);
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Speaker.getInstance().speak(message);
    }

    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Integer result;
                try {
                    // Only a RuntimeException is turned into a failure code here.
                    result = task.doInBackground(AsyncTaskDialog.this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    result = null;
                }
                // Unboxing null would throw, so a null result becomes -1 and reaches onFail(-1).
                final int code = result == null ? -1 : result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (code == SUCCESS) {
                            // A false return from either callback means nothing was said, so the
                            // default phrase is spoken.
                            if (!task.onSuccess()) {
                                Speaker.getInstance().speak("操作成功");
                            }
                        } else if (!task.onFail(code)) {
                            Speaker.getInstance().speak("操作失败");
                        }
                    }
                });
            }
        }, "AsyncTaskDialog").start();
    }
}
