package com.elvator.support.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;

/**
 * A list screen whose levels are CommonListFragments.
 */
public class CommonListActivity extends ListTouchFormActivity {

    /** Opens the fragment as a new level; it fills the list again whenever the level shows. */
    public void enter(final CommonListFragment fragment) {
        ItemListHandler filler = new ItemListHandler() {
            @Override
            public void doSomethingWithItemList() {
                mItemList.clear();
                fragment.fillListView(mItemList);
            }
        };
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fragment.onItemClicked(mItemList.get(position));
            }
        };
        LevelItems level = new LevelItems(null, listener, filler, filler);
        String prompt = fragment.getPromptText();
        level.setStrings(prompt, prompt);
        notifyNewLevelEnter(this, level);
    }

    /** Goes back one level, or leaves the screen from the first. */
    public void back() {
        if (mCurrentLevel > 1) {
            notifyBackToPreviousLevel(this, 1);
        } else {
            finish();
        }
    }

    /** Shows and speaks a prompt for the screen before any level is entered. */
    protected void setPrompt(String prompt) {
        setTitle(prompt);
        mEnterString = prompt;
        Speaker.getInstance().speak(prompt);
    }
}
