package com.elvator.support.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an icon named as in Font Awesome ("fa-music"): the nearest Unicode symbol, or the name
 * itself for an icon it does not know. The name is also its content description.
 */
public class FontAwesomeText extends TextView {

    public FontAwesomeText(Context context) {
        super(context);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(String name) {
        String symbol;
        if ("fa-music".equals(name)) {
            symbol = "\u266B";
        } else if ("fa-question-circle".equals(name)) {
            symbol = "?";
        } else {
            symbol = name;
        }
        setText(symbol);
        setContentDescription(name);
    }
}
