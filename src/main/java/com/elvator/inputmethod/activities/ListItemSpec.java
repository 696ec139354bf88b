/*
 * Describes one settings row: a string-resource id, a preference key, option string ids paired
 * with the boolean or int values they store, and a default. buildItems turns an array of selected
 * ids into CommandItem rows whose summaries come from the current values read through Speaker.
 * showLevel opens a sub-level listing the options and writes the chosen value back under prefKey
 * before returning. type 0 means a boolean preference and any other type means an int.
 */
package com.elvator.inputmethod.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.settings.defaults.SettingDefaults;

import com.elvator.common.CommandItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.Speaker;
import com.elvator.support.R;

public class ListItemSpec {
    /**
     * For type 0, parallel to optionIds: choosing optionIds[i] stores boolValues[i].
     */
    boolean[] boolValues;
    /**
     * Matched against the selected ids in buildItems, which also use it as the title string
     * resource.
     */
    int id;
    int type;
    int[] optionIds;
    /**
     * For type 0 it picks the default from boolValues; for other types it is passed directly as
     * the default int.
     */
    int index;
    String prefKey; // 关联的首选项条目名
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Parallel to optionIds: the int stored when that option is chosen. buildItems searches it the
     * other way to find a summary.
     */
    int[] optionValues;
    int titleId;
    String subtitle;

    public ListItemSpec(int id, int type, int index, String prefKey,
                        int[] optionIds, int[] optionValues, boolean[] boolValues,
                        int titleId, String subtitle) {
        this.id = id;
        this.type = type;
        this.optionIds = optionIds;
        this.index = index;
        this.prefKey = prefKey;
        this.optionValues = optionValues;
        this.boolValues = boolValues;
        this.titleId = titleId;
        this.subtitle = subtitle;
    }

    /**
     * Every selected id becomes at most one row, in the order of selectedItemArray.
     */
    public static void buildItems(ListTouchFormActivity activity, int[] selectedItemArray, ListItemSpec[] itemSpecDefinitions) {

        // Linear search by id; j equals the array length when no spec matches.
        for (int i = 0, selectedItemArrayLength = selectedItemArray.length; i < selectedItemArrayLength; i++) {
            int j;
            for (j = 0; j < itemSpecDefinitions.length; j++) {
                if (selectedItemArray[i] == itemSpecDefinitions[j].id) {
                    break;
                }
            }
            // 在条目规格定义中找到了对应的条目
            if (j != itemSpecDefinitions.length) {
                if (itemSpecDefinitions[j].boolValues != null || itemSpecDefinitions[j].optionValues != null) {
                    // A boolean true shows optionIds[0]; false shows optionIds[1].
                    if (itemSpecDefinitions[j].type == 0) {
                        // 布尔值为真时显示第一个选项，否则显示第二个
                        boolean value = Speaker.getInstance().getBoolean(
                                itemSpecDefinitions[j].prefKey,
                                itemSpecDefinitions[j].boolValues[itemSpecDefinitions[j].index]);
                        activity.mItemList.add(new CommandItem(
                                selectedItemArray[i],
                                activity.getString(selectedItemArray[i]),
                                activity.getString(itemSpecDefinitions[j].optionIds[value ? 0 : 1])));
                    } else {
                        // The first optionValues entry equal to the stored value picks the summary
                        // string. No match leaves optionId at -1 and the summary "未定义".
                        int value = Speaker.getInstance().getInt(itemSpecDefinitions[j].prefKey, itemSpecDefinitions[j].index);
                        String title = activity.getString(selectedItemArray[i]);
                        int optionId = -1;
                        // 按当前值查找对应的选项
                        for (int optionIndex = 0; optionIndex < itemSpecDefinitions[j].optionValues.length; optionIndex++) {
                            if (itemSpecDefinitions[j].optionValues[optionIndex] == value) {
                                optionId = itemSpecDefinitions[j].optionIds[optionIndex];
                                break;
                            }
                        }
                        String summary = "未定义";
                        if (optionId != -1) {
                            // App-launch options read prefKey + "App", defaulting to
                            // SettingDefaults.get(prefKey). The summary is "启动" plus the text
                            // before the first '#'; "Notes#x" gives "启动Notes". An empty value
                            // keeps "未定义".
                            if (optionId == R.string.st_open_dm_apps || optionId == R.string.st_open_system_apps) {
                                String defaultApp = SettingDefaults.get(itemSpecDefinitions[j].prefKey);
                                String app = itemSpecDefinitions[j].prefKey + "App";
                                app = Speaker.getInstance().getString(app, defaultApp);

                                if (!TextUtils.isEmpty(app)) {
                                    String[] strings = app.split("#");
                                    summary = "启动" + strings[0];
                                }
                            } else if (optionId != R.string.st_call_someone) {
                                summary = activity.getString(optionId);
                            } else {
                                // Call options split the stored contact on '#'. With three or more
                                // fields the third is shown ("a#b#c" gives "拨打电话给:c"); otherwise
                                // the second ("a#b" gives "拨打电话给:b"). An empty value shows the
                                // option's own string.
                                String defaultValue = SettingDefaults.get(itemSpecDefinitions[j].prefKey);
                                String key = itemSpecDefinitions[j].prefKey + "CallSomeOne";
                                String contact = Speaker.getInstance().getString(key, defaultValue);
                                if (!TextUtils.isEmpty(contact)) {
                                    String[] fields = contact.split("#");
                                    if (fields.length > 2) {
                                        summary = "拨打电话给:" + fields[2];
                                    } else {
                                        summary = "拨打电话给:" + fields[1];
                                    }
                                } else {
                                    summary = activity.getString(optionId);
                                }
                                // The spoken form inserts "[n1]" after the call prefix. continue
                                // skips the generic add below, so the row is not added twice.
                                activity.mItemList.add(new CommandItem(
                                        selectedItemArray[i], title, summary) {
                                    @Override
                                    protected String getSpeakString() {
                                        String pattern = "拨打电话给:";
                                        return super.getSpeakString().replace(pattern, pattern + "[n1]");
                                    }
                                });
                                continue;
                            }
                        }
                        activity.mItemList.add(new CommandItem(
                                selectedItemArray[i], title, summary));
                    }
                } else if (itemSpecDefinitions[j].type == 1) {
                    // 没有选项列表时直接显示数值
                    int value = Speaker.getInstance().getInt(itemSpecDefinitions[j].prefKey, itemSpecDefinitions[j].index);
                    // Specs with neither value array and type 1 show the stored int (default
                    // index) as plain text. Any other type without arrays adds no row.
                    activity.mItemList.add(new CommandItem(selectedItemArray[i],
                            activity.getString(selectedItemArray[i]), String.valueOf(value)));
                }
            } else {
                // Ids with no matching spec get a title-only row.
                activity.mItemList.add(new CommandItem(selectedItemArray[i],
                        activity.getString(selectedItemArray[i])));
            }
        }
    }

    /**
     * Plain form: rows are the option strings and there is no level callback.
     */
    public void show(ListTouchFormActivity activity) {
        showWithListener(activity, null);
    }

    public void showWithListener(ListTouchFormActivity activity, ListTouchFormActivity.ItemsProvider provider) {
        showLevel(activity, provider, null);
    }

    public void showLevel(final ListTouchFormActivity activity, ListTouchFormActivity.ItemsProvider provider, CommandItem.LevelCallback callback) {
        // The clicked row's cmdStrId is matched against optionIds. The first match stores
        // boolValues[i] (type 0) or optionValues[i]; with no match nothing is stored. Either way
        // it says "返回" and returns to the previous level.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int resId = ((CommandItem) activity.mItemList.get(position)).cmdStrId;
                for (int i = 0; i < optionIds.length; i++) {
                    if (optionIds[i] == resId) {
                        if (type == 0) {
                            Speaker.getInstance().putBoolean(
                                    prefKey,
                                    boolValues[i]);
                        } else {
                            Speaker.getInstance().putInt(
                                    prefKey,
                                    optionValues[i]);
                        }
                        break;
                    }
                }
                Speaker.getInstance().speakNow("返回");
                activity.notifyBackToPreviousLevel(activity);
            }
        };
        ListTouchFormActivity.LevelInfo params = null;
        // With a provider, the level gets no option ids and the provider in both provider slots.
        // Without one, the rows come from optionIds.
        if (provider != null) {
            params = new ListTouchFormActivity.LevelInfo(
                    null, itemClickListener, provider, provider);
        } else {
            params = new ListTouchFormActivity.LevelInfo(optionIds, itemClickListener, null, null);
        }
        // Passes the title alone and the title followed by subtitle.
        params.setStrings(activity.getString(titleId), activity.getString(titleId) + subtitle);
        activity.notifyNewLevelEnter(activity, params, callback);
    }
}
