package com.elvator.support.ui;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;

import java.util.List;

/**
 * One level of a CommonListActivity (a plain object, not an Android fragment): it fills the
 * activity's item list, names the level and acts on its rows.
 */
public abstract class CommonListFragment {
    public CommonListActivity mActivity;

    public CommonListFragment(CommonListActivity activity) {
        this.mActivity = activity;
    }

    /** Adds this level's rows to list, which is the activity's mItemList. */
    public abstract void fillListView(List<ListItem> list);

    /** The title of this level, spoken on entering it. */
    public abstract String getPromptText();

    public abstract void onCmdItemClicked(CommandItem item);

    /** A row was clicked; command rows go to onCmdItemClicked. */
    public void onItemClicked(ListItem item) {
        if (item instanceof CommandItem) {
            onCmdItemClicked((CommandItem) item);
        }
    }

    public CommonListActivity getActivity() {
        return mActivity;
    }

    public List<ListItem> getListModel() {
        return mActivity.mItemList;
    }

    /** Shows the rows as they now are. */
    public void refreshModel() {
        mActivity.mListAdapter.notifyDataSetChanged();
    }

    /** Fills the rows again and shows them. */
    public void refreshListView() {
        List<ListItem> list = getListModel();
        list.clear();
        fillListView(list);
        refreshModel();
    }
}
