/*
 * Yes/no dialog support. It fills the full-screen dialog with the dialog_confirm layout, showing
 * the prompt in a TextSwitcher beside a question icon, and hooks gestures to the layout's root.
 * The base class does the answering. Because optPromptText returns the prompt, it is spoken
 * together with the yes/no hints on show, tap, long press and scroll.
 */
package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextSwitcher;

import com.elvator.support.R;
import com.elvator.support.text.FontAwesomeText;

/** Asks a yes/no question. */
public class ConfirmDialog extends FullScreenDialog {
    private final String prompt;

    public ConfirmDialog(Context context, String prompt) {
        super(context);
        this.prompt = prompt;
    }

    /** Shows the question; the listener hears the answer. */
    public static ConfirmDialog open(Context context, String prompt, onResultListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, prompt);
        dialog.setOnResultListener(listener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextSwitcher title = findViewById(R.id.title);
        // The factory must be set before setText, since a TextSwitcher has no views to fill
        // without it. The base class's makeView supplies large white centred text.
        title.setFactory(this);
        title.setText(prompt);
        FontAwesomeText icon = findViewById(R.id.icon);
        icon.setIcon("fa-question-circle");
        // Gestures are read on the layout's view with id R.id.RelativeLayout.
        compatIceCream(R.id.RelativeLayout);
    }

    @Override
    public String optPromptText() {
        return prompt;
    }
}
