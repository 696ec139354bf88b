/*
 * Builds a stack of spoken list levels with enter(): a top level whose toggles read and write the
 * Speaker preference store, a fuzzy-pinyin level kept as one bit set, and cell-dictionary pages
 * fetched one at a time by ScelListFetcher. A dictionary item is downloaded on a worker thread
 * when needed, then installed through the running SoftKeyboard or queued in a stored list. The
 * add-word item goes through WordAddActivity, and its result is learned into the engine's user
 * dictionary through IMEInterface.
 */
package com.elvator.inputmethod.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.FileDownloader;
import com.elvator.common.ListItem;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.sync.SyncDataActivity;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.sohu.inputmethod.engine.IMEInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the pinyin engine: association, fuzzy pinyin, simplified or traditional output, rare
 * characters, cell dictionaries, user words and dictionary backup. SoftKeyboard reads the engine
 * settings when input starts.
 */
public class SettingsLauncher extends CommonListActivity {

    /**
     * Request code checked in onActivityResult; other results, and a cancel, are ignored.
     */
    private static final int REQUEST_ADD_WORD = 1;

    /**
     * cmdStrId values of the top level's items, switched on in onCmdItemClicked. Cell-dictionary
     * pages use -1 for their next-page item.
     */
    private static final int ASSOCIATION = 0;
    private static final int FUZZY = 1;
    private static final int JIANFAN = 2;
    private static final int RAREWORD = 3;
    private static final int CELL_DICTS = 4;
    private static final int ADD_WORD = 5;
    private static final int SYNC = 6;

    /** The cell-dictionary site: its pages are this url + "/default/" + page. */
    private static final String SCEL_BASE_URL = "http://celldict.example";

    // Pair i is bit (1 << i) of fuzzySet
    private static final String[] FUZZY_PAIRS = { "z=zh", "c=ch", "s=sh", "n=l", "f=h", "r=l",
            "an=ang", "en=eng", "in=ing", "ian=iang", "uan=uang" };

    /**
     * Path encoding for the engine's native dictionary builder.
     */
    public static class PathUtil {

        /**
         * The path's UTF-8 bytes followed by one 0 byte, as a native reader takes a C string.
         */
        public static byte[] getPathBytes(String path) {
            byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
            // For example, "/a/b" gives 4 bytes; copyOf adds a fifth slot and fills it with 0.
            return Arrays.copyOf(bytes, bytes.length + 1);
        }
    }

    private static String onOff(boolean on) {
        return on ? "开启" : "关闭";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                Speaker speaker = Speaker.getInstance();
                // The defaults here match the ones the toggles below read: association on, fuzzy
                // off, simplified, rare characters shown. The fuzzy row shows 开启 if any pair bit
                // is set.
                list.add(new CommandItem(ASSOCIATION, "联想", onOff(speaker.getBoolean("AssociatingEnabled", true))));
                list.add(new CommandItem(FUZZY, "模糊音", onOff(speaker.getInt("fuzzySet", 0) != 0)));
                list.add(new CommandItem(JIANFAN, "简繁体", speaker.getInt("jianfanSet", 0) == 0 ? "简体" : "繁体"));
                list.add(new CommandItem(RAREWORD, "生僻字", speaker.getInt("showRarewordSet", 1) == 0 ? "隐藏" : "显示"));
                list.add(new CommandItem(CELL_DICTS, "细胞词库"));
                list.add(new CommandItem(ADD_WORD, "添加自造词"));
                list.add(new CommandItem(SYNC, "词库备份与恢复"));
            }

            @Override
            public String getPromptText() {
                return "输入法引擎设置界面";
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                Speaker speaker = Speaker.getInstance();
                switch (item.cmdStrId) {
                    // Toggles break to the shared tail that commits, speaks the new state and
                    // refreshes. Items that open another level or screen return before it.
                    case ASSOCIATION:
                        boolean on = !speaker.getBoolean("AssociatingEnabled", true);
                        speaker.putBoolean("AssociatingEnabled", on);
                        item.cmdDes = onOff(on);
                        break;
                    case JIANFAN:
                        // Any stored value other than 0 reads as 繁体 and toggles back to 0.
                        int jianfan = speaker.getInt("jianfanSet", 0) == 0 ? 1 : 0;
                        speaker.putInt("jianfanSet", jianfan);
                        item.cmdDes = jianfan == 0 ? "简体" : "繁体";
                        break;
                    case RAREWORD:
                        int rareword = speaker.getInt("showRarewordSet", 1) == 0 ? 1 : 0;
                        speaker.putInt("showRarewordSet", rareword);
                        item.cmdDes = rareword == 0 ? "隐藏" : "显示";
                        break;
                    case FUZZY:
                        enterFuzzySettings();
                        return;
                    case CELL_DICTS:
                        openCellDictPage(1);
                        return;
                    case ADD_WORD:
                        startActivityForResult(new Intent(SettingsLauncher.this, WordAddActivity.class), REQUEST_ADD_WORD);
                        return;
                    case SYNC:
                        startActivity(new Intent(SettingsLauncher.this, SyncDataActivity.class));
                        return;
                    default:
                        return;
                }
                speaker.commit();
                speaker.speak("已" + item.cmdDes);
                refreshModel();
            }
        });
    }

    private void enterFuzzySettings() {
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                int fuzzySet = Speaker.getInstance().getInt("fuzzySet", 0);
                for (int i = 0; i < FUZZY_PAIRS.length; i++) {
                    list.add(new CommandItem(i, FUZZY_PAIRS[i], onOff((fuzzySet & (1 << i)) != 0)));
                }
            }

            @Override
            public String getPromptText() {
                return "模糊音设置界面";
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                // XOR flips only the clicked pair's bit. For example, 0b101 (z=zh and s=sh on)
                // clicked at item 1 becomes 0b111. The new set is committed before it is spoken.
                int fuzzySet = Speaker.getInstance().getInt("fuzzySet", 0) ^ (1 << item.cmdStrId);
                Speaker.getInstance().putInt("fuzzySet", fuzzySet);
                Speaker.getInstance().commit();
                item.cmdDes = onOff((fuzzySet & (1 << item.cmdStrId)) != 0);
                Speaker.getInstance().speak("已" + item.cmdDes);
                refreshModel();
            }
        });
    }

    /**
     * Loads one page of the dictionary site, and enters it as a new level when it arrives.
     */
    private void openCellDictPage(int page) {
        // Each arriving page is entered as a new level, so following next-page items stacks the
        // pages rather than replacing them.
        Speaker.getInstance().speak("正在加载");
        ScelListFetcher.launch(SCEL_BASE_URL, new ScelListFetcher.ScelListCallback() {
            @Override
            public void onCategories(List<ScelCategoryItem> scelCategoryItems) {
                // Only pages are fetched here, and a page fetch never reports categories.
            }

            @Override
            public void onPage(List<ScelDownloadItem> scelItems, int page, boolean hasMore) {
                enterCellDictPage(scelItems, page, hasMore);
            }
        }, page);
    }

    private void enterCellDictPage(final List<ScelDownloadItem> scelItems, final int page, final boolean hasMore) {
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                list.addAll(scelItems);
                if (hasMore) {
                    // -1 lies outside the top level's ids and marks the next-page row.
                    list.add(new CommandItem(-1, "下一页"));
                }
            }

            @Override
            public String getPromptText() {
                // page is 1-based, as openCellDictPage(1) starts it.
                return "细胞词库第" + page + "页" + (scelItems.isEmpty() ? ",没有词库" : "");
            }

            @Override
            public void onItemClicked(ListItem item) {
                // Dictionary rows are handled here; other items go to the base class.
                if (item instanceof ScelDownloadItem) {
                    downloadAndInstall((ScelDownloadItem) item, this);
                } else {
                    super.onItemClicked(item);
                }
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                if (item.cmdStrId == -1) {
                    openCellDictPage(page + 1);
                }
            }
        });
    }

    /**
     * A downloaded dictionary is installed at once; otherwise it is downloaded first on a worker
     * thread and installed when the download finishes.
     */
    private void downloadAndInstall(final ScelDownloadItem item, final CommonListFragment fragment) {
        // installCellDict records and installs the file's name only, not its full path.
        final File file = new File(item.getPath());
        if (item.isDownloaded()) {
            installCellDict(file.getName());
            return;
        }
        // Bound to the main looper so FileDownloader, running on the worker thread, can report
        // back. A what of 1 refreshes this page and then installs, 3 speaks the failure, and other
        // values are ignored.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    fragment.refreshModel();
                    installCellDict(file.getName());
                } else if (msg.what == 3) {
                    Speaker.getInstance().speak("下载失败，请稍候再试！");
                }
            }
        };
        Speaker.getInstance().speak("开始下载");
        new Thread(new Runnable() {
            @Override
            public void run() {
                new FileDownloader(item.getUrl(), file.getParent() + File.separator, file.getName(), handler).run();
            }
        }).start();
    }

    /**
     * Installs the dictionary together with those already installed. Without a running keyboard
     * the name is added to the stored list, which SoftKeyboard installs when it starts.
     */
    private void installCellDict(String fileName) {
        // The stored list is names separated by ';' with empty pieces skipped, so "" gives an
        // empty list and "a.scel;b.scel;" gives two names.
        String installed = Speaker.getInstance().getString("celldicetinstalled", "");
        List<String> dicList = new ArrayList<>();
        for (String name : installed.split(";")) {
            if (name.length() > 0) {
                dicList.add(name);
            }
        }
        // A name already listed is not added twice.
        boolean isNew = !dicList.contains(fileName);
        if (isNew) {
            dicList.add(fileName);
        }
        SoftKeyboard keyboard = InputSettings.getInstance().getKeyboard();
        if (keyboard == null) {
            if (isNew) {
                // Appended to the stored text only when new: "a.scel;" plus b.scel becomes
                // "a.scel;b.scel;".
                Speaker.getInstance().putString("celldicetinstalled", installed + fileName + ";");
                Speaker.getInstance().commit();
            }
            Speaker.getInstance().speak("词库将在输入法启动时安装");
        } else if (keyboard.installCellDicts(dicList)) {
            Speaker.getInstance().speak("安装成功");
        } else {
            Speaker.getInstance().speak("安装失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when the result is OK.
        if (requestCode == REQUEST_ADD_WORD && resultCode == RESULT_OK) {
            addWord(data.getStringExtra("addword"));
        }
    }

    /**
     * Adds the word under its pinyin to the engine's user dictionary and saves that dictionary.
     */
    private void addWord(String word) {
        IMEInterface ime = IMEInterface.getInstance(this);
        // Fails when no pinyin comes back or learnWord returns a negative value. The user
        // dictionary is saved only after a word has been learned.
        String code = ime.getTextPinyin(word);
        if (!TextUtils.isEmpty(code) && ime.learnWord(code, word, IMEInterface.IME_CAND_DICT_TYPE_USER) >= 0) {
            ime.saveUserDict();
            Speaker.getInstance().speak("添加成功");
        } else {
            Speaker.getInstance().speak("添加失败");
        }
    }
}
