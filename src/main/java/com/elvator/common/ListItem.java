package com.elvator.common;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a spoken list: the main text, an optional description shown under it, and the text
 * spoken when the row is selected.
 */
public class ListItem {
    private boolean multiSelected = false;

    public ListItem() {
    }

    /** Main text of the row. */
    protected String getItem() {
        return null;
    }

    /** Secondary text of the row, or null. */
    protected String getDescription() {
        return null;
    }

    /** Text spoken when the row is selected: the item, then its description when there is one. */
    protected String getSpeakString() {
        String item = getItem();
        String description = getDescription();
        if (item == null) {
            return description;
        }
        if (description == null || description.length() == 0) {
            return item;
        }
        return item + "," + description;
    }

    /** True for a row that picks one of several choices; the row then says so when spoken. */
    public boolean isSwitchable() {
        return false;
    }

    /** A longer introduction spoken after the row's text, or null. */
    public String getDetailedIntro() {
        return null;
    }

    public boolean isMultiSelected() {
        return multiSelected;
    }

    public void setMultiSelected(boolean multiSelected) {
        this.multiSelected = multiSelected;
    }

    /**
     * Adapter over a list of items; it reads the list it was given on every call, so rows added to
     * that list show after notifyDataSetChanged. The current row is highlighted.
     */
    public static class ItemAdapter extends BaseAdapter {
        private final List<? extends ListItem> items;
        private int currentPosition = -1;
        private int textColor = Color.BLACK;
        private int highlightColor = 0x40808080;

        public ItemAdapter(List<? extends ListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int position) {
            currentPosition = position;
        }

        public void setColors(int textColor, int highlightColor) {
            this.textColor = textColor;
            this.highlightColor = highlightColor;
        }

        /** The text shown for a row: the item, and the description on a second line. */
        private String getDisplayText(int position) {
            ListItem item = items.get(position);
            String text = item.getItem();
            String description = item.getDescription();
            if (text == null) {
                text = "";
            }
            if (description != null && description.length() > 0) {
                text = text + "\n" + description;
            }
            return text;
        }

        /** The text spoken for a row, with its detailed introduction and choice hint. */
        public String getSpeakText(int position) {
            ListItem item = items.get(position);
            String text = item.getSpeakString();
            if (text == null) {
                text = "";
            }
            if (item.isSwitchable()) {
                text = text + ",双击选择";
            }
            String intro = item.getDetailedIntro();
            if (intro != null && intro.length() > 0) {
                text = text + "[p500]" + intro;
            }
            return text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView instanceof TextView) {
                view = (TextView) convertView;
            } else {
                view = new TextView(parent.getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                        parent.getResources().getDisplayMetrics());
                view.setPadding(padding, padding, padding, padding);
            }
            view.setText(getDisplayText(position));
            view.setTextColor(textColor);
            view.setBackgroundColor(position == currentPosition ? highlightColor : Color.TRANSPARENT);
            view.setContentDescription(getSpeakText(position));
            return view;
        }
    }
}
