/*
 * Text-entry dialog support. Settings made before show are kept in fields and applied when
 * onCreate builds the prompt and editor in code. setInput and setInputType also update the editor
 * once it exists. A yes from any source passes through the base answer into onConfirm, where the
 * validator decides. The spoken prompt adds the validator's limit and the text typed so far.
 */
package com.elvator.support.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.common.Speaker;

/**
 * Asks for a line of text. A yes (right swipe, Enter or the editor's done action) is taken only
 * when the validator accepts the text; otherwise its message is spoken and the dialog stays.
 */
public class InputDialog extends FullScreenDialog {
    private final String prompt;
    /**
     * Starts as "" so getInput is never null before the editor exists, and optPromptText can take
     * its length.
     */
    private String input = "";
    private Validator validator;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Null until onCreate, which is why each setter checks it.
     */
    private EditText editText;

    public InputDialog(Context context, String prompt) {
        super(context);
        this.prompt = prompt;
    }

    public void setInput(String input) {
        this.input = input;
        if (editText != null) {
            editText.setText(input);
            // Puts the caret at the end; for "abc" the selection is 3.
            editText.setSelection(editText.length());
        }
    }

    public String getInput() {
        // Before onCreate this returns the stored value. Afterwards it returns the live editor
        // text, including the user's edits.
        return editText != null ? editText.getText().toString() : input;
    }

    /**
     * The editor reads the validator's multi-line and length settings only in onCreate. A later
     * validator still governs confirmation and the spoken limit.
     */
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (editText != null) {
            // Once the editor exists, this sets the type as given, without the multi-line flag
            // that onCreate may add.
            editText.setInputType(inputType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        // A generated id lets compatIceCream find the root by id after setContentView.
        root.setId(View.generateViewId());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(padding, padding, padding, padding);

        TextView promptView = new TextView(context);
        promptView.setText(prompt);
        promptView.setTextColor(Color.WHITE);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        root.addView(promptView);

        editText = new EditText(context);
        editText.setTextColor(Color.WHITE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        boolean multiLine = validator != null && validator.isMultiLine();
        // For a multi-line validator the type becomes, for example, TYPE_CLASS_TEXT |
        // TYPE_TEXT_FLAG_MULTI_LINE.
        editText.setInputType(multiLine ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
        // A maximum of 0 or less adds no filter. With 10, typing or pasting beyond 10 characters
        // is cut off.
        if (validator != null && validator.getMaxLength() > 0) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(validator.getMaxLength()) });
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The text is set after the filters, so TextView's setText applies them and an initial
        // value longer than the maximum is shortened.
        editText.setText(input);
        editText.setSelection(editText.length());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its id, is taken as a yes. If the validator
                // refuses, the dialog stays open.
                answer(true);
                return true;
            }
        });
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // This must come after setContentView, or the root view would not yet be found.
        compatIceCream(root.getId());
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected boolean onConfirm() {
        String message = validator == null ? null : validator.isValid(getInput());
        // The validator returns null for acceptable text, otherwise a message to speak. Returning
        // false leaves the dialog open and unanswered.
        if (message != null) {
            Speaker.getInstance().speak(message);
            return false;
        }
        return true;
    }

    @Override
    public String optPromptText() {
        String limit = validator == null ? null : validator.getLimitString();
        String text = getInput();
        // For example, prompt P, limit L and text "abc" give "P，L，当前内容：abc". An empty limit or
        // empty text drops its part.
        StringBuilder sb = new StringBuilder(prompt);
        if (limit != null && limit.length() > 0) {
            sb.append("，").append(limit);
        }
        if (text.length() > 0) {
            sb.append("，当前内容：").append(text);
        }
        return sb.toString();
    }
}
