package com.elvator.common;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListThemeHelper;
import com.elvator.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A spoken list worked in levels: entering a level fills mItemList for it and speaks its prompt,
 * going back refills the level below and speaks its title. Level 1 is the first level entered;
 * Back at level 1 leaves the screen.
 */
public class ListTouchFormActivity extends TouchFormActivity {
    public static final int LISTTOUCHFORMTHEME_1 = 1;
    public static final int LISTTOUCHFORMTHEME_2 = 2;
    /** The list theme in use, read from the system setting "ListTouchFormSet". */
    public static int LISTTOUCHFORMTHEME = LISTTOUCHFORMTHEME_1;

    /** The rows of the current level. */
    public List<ListItem> mItemList = new ArrayList<ListItem>();
    public BaseAdapter mListAdapter;
    /** How many levels are open; 1 is the first level entered. */
    protected int mCurrentLevel = 0;

    private CommonGestureListView mListView;
    private final ArrayList<LevelItems> mLevels = new ArrayList<LevelItems>();

    /** Fills or refills mItemList for a level. */
    public interface ItemListHandler {
        void doSomethingWithItemList();
    }

    public interface ItemListFiller extends ItemListHandler {
    }

    public interface ItemsProvider extends ItemListHandler {
    }

    /**
     * One level: either the string ids of its rows (each row a CommandItem(id, getString(id))) or
     * the handlers that fill mItemList on entering it and on coming back to it; the listener gets
     * the clicks on its rows, by position in mItemList.
     */
    public static class LevelItems {
        final int[] cmdStrIds;
        final AdapterView.OnItemClickListener listener;
        final ItemListHandler onEnter;
        final ItemListHandler onReturn;
        String title;
        String prompt;
        int position = -1;

        public LevelItems(int[] cmdStrIds, AdapterView.OnItemClickListener listener,
                          ItemListHandler onEnter, ItemListHandler onReturn) {
            this.cmdStrIds = cmdStrIds;
            this.listener = listener;
            this.onEnter = onEnter;
            this.onReturn = onReturn;
        }

        /** The title shown for the level and the prompt spoken on entering it. */
        public void setStrings(String title, String prompt) {
            this.title = title;
            this.prompt = prompt;
        }
    }

    public static class LevelInfo extends LevelItems {
        public LevelInfo(int[] cmdStrIds, AdapterView.OnItemClickListener listener,
                         ItemListHandler onEnter, ItemListHandler onReturn) {
            super(cmdStrIds, listener, onEnter, onReturn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        mListView = findViewById(R.id.list);
        LISTTOUCHFORMTHEME = Settings.System.getInt(getContentResolver(), "ListTouchFormSet",
                LISTTOUCHFORMTHEME_1);
        ListThemeHelper.resetDefBackground();
        mListView.setItemsData(mItemList);
        mListView.applyTheme();
        mListView.setExtendsTouchFormActivity(true);
        mListAdapter = (BaseAdapter) mListView.getAdapter();
    }

    @Override
    protected boolean usesFormGestures() {
        // The list reads the gestures and hands Back, confirm and help to onFormGesture.
        return false;
    }

    public void notifyNewLevelEnter(ListTouchFormActivity self, LevelItems levelItems) {
        notifyNewLevelEnter(self, levelItems, null);
    }

    public void notifyNewLevelEnter(ListTouchFormActivity self, LevelItems levelItems,
                                    CommandItem.LevelCallback callback) {
        if (!mLevels.isEmpty()) {
            mLevels.get(mLevels.size() - 1).position = mListView.getCurrentPosition();
        }
        mLevels.add(levelItems);
        mCurrentLevel = mLevels.size();
        showLevel(levelItems, true);
        mEnterString = levelItems.prompt != null ? levelItems.prompt : levelItems.title;
        if (mEnterString != null) {
            Speaker.getInstance().speak(mEnterString);
        }
        if (callback != null) {
            callback.onLevelEntered(this);
        }
    }

    public void notifyBackToPreviousLevel(ListTouchFormActivity self) {
        notifyBackToPreviousLevel(self, 1);
    }

    /** Closes the given number of levels; closing the last one leaves the screen. */
    public void notifyBackToPreviousLevel(ListTouchFormActivity self, int levels) {
        for (int i = 0; i < levels && !mLevels.isEmpty(); i++) {
            mLevels.remove(mLevels.size() - 1);
        }
        mCurrentLevel = mLevels.size();
        if (mLevels.isEmpty()) {
            finish();
            return;
        }
        LevelItems levelItems = mLevels.get(mLevels.size() - 1);
        showLevel(levelItems, false);
        mEnterString = levelItems.prompt != null ? levelItems.prompt : levelItems.title;
        if (levelItems.title != null) {
            Speaker.getInstance().speakQueued(levelItems.title);
        }
    }

    private void showLevel(LevelItems levelItems, boolean entering) {
        if (levelItems.cmdStrIds != null) {
            mItemList.clear();
            for (int id : levelItems.cmdStrIds) {
                mItemList.add(new CommandItem(id, getString(id)));
            }
        } else {
            ItemListHandler handler = entering || levelItems.onReturn == null
                    ? levelItems.onEnter : levelItems.onReturn;
            mItemList.clear();
            if (handler != null) {
                handler.doSomethingWithItemList();
            }
        }
        if (levelItems.title != null) {
            setTitle(levelItems.title);
        }
        mListView.setOnItemClickListener(levelItems.listener);
        int position = entering ? -1 : levelItems.position;
        mListView.setCurrentPosition(position < mItemList.size() ? position : -1);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (mCurrentLevel > 1) {
            notifyBackToPreviousLevel(this, 1);
        } else {
            finish();
        }
    }
}
