package com.elvator.common.view;

import android.content.Context;
import android.graphics.Color;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.support.R;

/**
 * The colours of the spoken lists for the theme in ListTouchFormActivity.LISTTOUCHFORMTHEME.
 */
public class ListThemeHelper {
    private static int backgroundRes = R.color.common_list_bg;
    private static int dividerRes = R.color.common_list_divider;

    /** Picks the default background and divider of the current list theme. */
    public static void resetDefBackground() {
        if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
            backgroundRes = R.color.common_list_bg_2;
            dividerRes = R.color.common_list_divider_2;
        } else {
            backgroundRes = R.color.common_list_bg;
            dividerRes = R.color.common_list_divider;
        }
    }

    static int getBackgroundRes() {
        return backgroundRes;
    }

    static int getDividerRes() {
        return dividerRes;
    }

    /** Black text on a light background, white text on a dark one. */
    static int getTextColor(Context context) {
        int background = context.getResources().getColor(backgroundRes, null);
        double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background);
        return luminance > 128 ? Color.BLACK : Color.WHITE;
    }

    /** A translucent mark for the current row that shows on either background. */
    static int getHighlightColor(Context context) {
        return getTextColor(context) == Color.BLACK ? 0x33000000 : 0x55FFFFFF;
    }
}
