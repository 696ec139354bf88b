/*
 * Wraps a native input-method engine behind one lazily created instance. Loading the class loads
 * the native library, and getInstance runs native setup, copies dictionaries out of the app assets
 * and opens them in the engine. Key input goes through handleInput, whose bit-flag status is kept
 * in mStatus and later decides how composing text is read and whether candidate lists get a null
 * end marker. Candidate and composing source objects fill caller-owned lists from shared scratch
 * buffers, while handlePageDown and handlePageUp keep a capacity-bounded page cache in step with
 * the engine. Cloud input runs as buffer setup, request stream, result parsing and reset.
 */
package com.sohu.inputmethod.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Debug;
import android.util.Log;

import com.elvator.inputmethod.DMIMApplication;
import com.sohu.inputmethod.shotdict.CandidatesInfo;
import com.sohu.inputmethod.shotdict.ComposingInfo;
import com.sohu.inputmethod.shotdict.Environment;
import com.sohu.inputmethod.shotdict.SettingManager;
import com.sohu.inputmethod.shotdict.StringPool;
import com.sohu.inputmethod.shotdict.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SogouIME kernel JNI interface
 *
 */
public class IMEInterface {

    /**
     * Used only for the file-not-found log in extractSplitedDictFile.
     */
    private static final String TAG = "SogouIME API";

    private static final boolean DEBUG = false;

    /**
     * The body is empty, so debug messages passed here are discarded whatever DEBUG holds.
     */
    private static void LOGD(String msg) {
    }

    /**
     * Bit position of the keyboard field inside a mode int; the IME type occupies the bits below
     * it.
     */
    private static final int IME_OFFSET_KEYBOARD = 16;
    /**
     * Equals 0xff0000, so a mode holds eight bits of keyboard type at bits 16 to 23.
     */
    public static final int IME_KEYBOARD_MASK = 0x00ff << IME_OFFSET_KEYBOARD;

    /* [0, 16) reserved for IME type: multi-ime, multi-lingual, etc. */
    public static final int IME_TYPE_MASK = 0x00ff;

    public static final int IME_KEYBOARD_ANY = 0x0000; /* any keyboard, keyboard bar full and half */
    public static final int IME_KEYBOARD_PHONE = 0x0001; /* 12 keys phone keyboard, keyboard bar half */
    public static final int IME_KEYBOARD_QWERTY = 0x0002; /* full qwerty keyboard, keyboard bar full */
    public static final int IME_KEYBOARD_COMPACT_QWERTY = 0x0003; /* quanpinjian */
    /**
     * Double-pinyin keyboards: isQwertyKeyboard counts 4 as a qwerty variant and isPhoneKeyboard
     * counts 5 as a phone variant, while isSpKeyboard matches both.
     */
    public static final int IME_KEYBOARD_SP_QWERTY = 0x0004;
    public static final int IME_KEYBOARD_SP_PHONE = 0x0005;

    /**
     * Lowest keyboard type the index helpers count from, so
     * getKeyboardIndexByType(IME_KEYBOARD_PHONE) is 0 and getKeyboardTypeByIndex(0) is 1.
     */
    public static final int IME_KEYBOARD_MIN = (IME_KEYBOARD_ANY + 1);
    public static final int IME_KEYBOARDS = 2;

    public static final int IME_TYPE_RAW = 0x0000; /* un-categorized */
    public static final int IME_TYPE_NONE = 0x00ff; /* IME disabled */
    /**
     * EDIT and DIGIT are negative, so makeIMEMode with either gives a negative mode, because the
     * OR sets every upper bit; isAlphabetMode reports false for such modes.
     */
    public static final int IME_TYPE_EDIT = -2; /* for Edit only, no IME fucntionality */
    public static final int IME_TYPE_DIGIT = -1;
    public static final int IME_TYPE_ENGLISH = 0x0001;
    public static final int IME_TYPE_PINYIN = 0x0002;
    public static final int IME_TYPE_BIHUA = 0x0003;

    public static final int IME_TYPE_HANDWRITING = 0x0004; // 手写
    public static final int IME_TYPE_HANDWRITING_FULLSCREEN = 0x0005; // 全屏手写

    public static final int IME_TYPE_WUBI = 0x0006;

    public static final int IME_TYPE_VOICE = 0x0007; // 语音输入

    /**
     * The Latin range 0..1 and the Chinese range 2..4 drive the cycling in getNextIMEType; WUBI,
     * fullscreen handwriting and voice lie outside both ranges.
     */
    private static final int IME_TYPE_LATIN_START = 0x0000; /* start of Latin IME range */
    private static final int IME_TYPE_LATIN_END = (IME_TYPE_ENGLISH); /* end of Latin IME range */
    private static final int IME_TYPE_CHINESE_START = (IME_TYPE_PINYIN); /* start of Chinese IME range */
    private static final int IME_TYPE_CHINESE_END = (IME_TYPE_HANDWRITING); /* end of Chinese IME range */

    /**
     * Lowest IME type, -2; IME_NAMES is indexed by type minus this value, so EDIT sits at index 0.
     */
    public static final int IME_TYPE_MIN = (IME_TYPE_EDIT);

    /**
     * Each mode constant combines keyboard and IME type the way makeIMEMode does; for example
     * IME_MODE_PY_QWERTY is (2 << 16) | 2 = 0x20002.
     */
    public static final int IME_MODE_RAW = ((IME_KEYBOARD_ANY << IME_OFFSET_KEYBOARD) /* any */
            | IME_TYPE_RAW);
    public static final int IME_MODE_EN_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD)
            | IME_TYPE_ENGLISH);
    public static final int IME_MODE_EN_QWERTY = ((IME_KEYBOARD_QWERTY << IME_OFFSET_KEYBOARD)
            | IME_TYPE_ENGLISH);
    public static final int IME_MODE_PY_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD)
            | IME_TYPE_PINYIN);
    public static final int IME_MODE_PY_QWERTY = ((IME_KEYBOARD_QWERTY << IME_OFFSET_KEYBOARD)
            | IME_TYPE_PINYIN);

    public static final int IME_MODE_BIHUA_PHONE = ((IME_KEYBOARD_PHONE << IME_OFFSET_KEYBOARD)
            | IME_TYPE_BIHUA);
    /**
     * Double-pinyin modes keep the pinyin IME type and differ only in the keyboard field, so
     * getIMEType reports them as pinyin.
     */
    public static final int IME_MODE_SP_QWERTY = ((IME_KEYBOARD_SP_QWERTY << IME_OFFSET_KEYBOARD)
            | IME_TYPE_PINYIN);
    public static final int IME_MODE_SP_PHONE = ((IME_KEYBOARD_SP_PHONE << IME_OFFSET_KEYBOARD)
            | IME_TYPE_PINYIN);

    /* IME Parameters */
    public static final int IME_PARAM_NONE = 0;
    /**
     * parameter ID: select encoding
     */
    public static final int IME_PARAM_ENCODING = 1;

    /**
     * parameter ID: fuzzy active
     */
    public static final int IME_PARAM_FUZZY = 2;

    /**
     * parameter ID: prediction active
     */
    public static final int IME_PARAM_PREDICTION = 3;

    /**
     * parameter ID: i, u in latin coding
     */
    public static final int IME_PARAM_LATIN_SORT = 4;

    /**
     * parameter: editing composing
     */
    public static final int IME_PARAM_EDITING = 5;

    /**
     * parameter: enable simplified/traditional Chinese conversion
     */
    public static final int IME_PARAM_ENABLE_CHT = 6;

    /**
     * parameter: enable first letter Chinese character
     */
    public static final int IME_PARAM_JIANPIN = 7;

    public static final int IME_PARAM_CAPSLOCK = 8;

    public static final int IME_PARAM_SENTENCE = 9;

    /**
     * parameter ID: cloud input enable
     */
    public static final int IME_PARAM_CLOUD = 10;

    public static final int IME_PARAM_HYBRID_MODE = 14;

    /* 稀有字展示开关 */
    public static final int IME_PARAM_RARE_WORDS_SHOW = 15;

    /**
     * parameter ID: person name mode
     */
    public static final int IME_PARAM_PERSON_NAME_MODE = 16;

    /* 是否边打边改 */
    public static final int IME_PARAM_CONTEXT_AWARE_ADJUST = 17;

    /* 是否加载双拼词库 */
    public static final int IME_PARAM_LOAD_DUALISTICDICT = 18;

    /**
     * parameter ID: 3*3时是否边打边改
     */
    public static final int IME_PARAM_PHONE_CORRECT = 20;
    // 联想词功能开关
    public static final int IME_PARAM_PREDICTION_PINYIN = 21;

    public static final int IME_PARAM_NAME_INDEFITY_SWITCH = 22;

    /* 是否加载扩展词库 */
    public static final int IME_PARAM_LOAD_EXT_DICT = 23;

    /* 是否删除网址、邮箱后缀候选 */
    public static final int IME_PARAM_URL_EMAIL_MODE = 24;

    /* 是否为QQ或微信环境 */
    public static final int IME_PARAM_QQ_OR_WEIXIN = 25;
    /* 是否为即时通信环境 */
    public static final int IME_PARAM_INSTANT_MSG = 26;

    public static final int IME_PARAM_PHONE_KEYBOARD_APOSTROPHE = 27;

    public static final int IME_PARAM_QWERTY_CORRECT = 19;

    public static final int IME_PARAM_PY_IN_WUBI = 28;

    public static final int IME_INFO_LAST_BACKSPACE_CHARACTER_INPUT_MODE = 9;

    public static final int IME_INFO_FILTER_DETERMINED = 11;

    /**
     * Returned by getCellUpdateDate.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * 0x47 sets bits 0, 1, 2 and 6, the same bits as IME_COMPOSING_TEXT, IME_CANDIDATE_WORD,
     * IME_CANDIDATE_CODE and IME_FIRST_PAGE; refresh passes it as the extra argument through
     * IME_COMPOSING_DONE.
     */
    public static final int IME_ASSOCIATE_DONE = 0x47;

    /**
     * Written and read by the native side; no Java code in this class reads or assigns these
     * fields.
     */
    private int mNativeContext; /* accessed by native methods */
    private int mNativeContext_32; /* accessed by native methods */

    /**
     * Last bit-flag status from the engine. Read by updateComposingText and the append helpers;
     * replaced by handleInput, refreshComposing, addSlideInputPoint, setStatus and reset.
     */
    private int mStatus;
    /**
     * Allocates and recycles candidate strings; every candidate source dereferences it, so setPool
     * must run before any source callback.
     */
    private StringPool mStringPool;
    /**
     * Text shown as composing by mHWComposingSource; null is treated as empty.
     */
    public String mHWCommitedData;
    public boolean mSourceFromSougIME;
    public CloudResultListener mCloudResultListener = null;
    /**
     * Inserted by mSpecialSource as its only candidate; set through setInstantMessageInfo.
     */
    private String mInstantMessageInfo;

    static {
        // Runs once when the class loads: the environment is initialised with the application
        // object before the library loads, so native methods are bound before the constructor
        // calls native_setup.
        Environment.initInstance(DMIMApplication.a);
        DictionaryManager.loadIMELibrary(DMIMApplication.a);
    }

    /**
     * Singleton managed by getInstance and releaseInstance; the cloud methods return early while
     * it is null.
     */
    public static IMEInterface mIMEInterface = null;
    /**
     * One 8 KB copy buffer shared by every call to extractSplitedDictFile, since it is static.
     */
    protected static byte[] buf = new byte[8192];

    public interface CloudResultListener {
        public void updateCloudResultSuccess();

        public void updateCloudResultFailed();
    }

    /**
     * Copies dictionary files from the app assets into folders and opens them in the engine.
     * Extraction skips existing non-empty files unless forced, and a settings flag records whether
     * a forced extraction is still owed.
     */
    public static class DictionaryManager {

        /**
         * Returns true without copying when the target exists as a non-empty regular file and
         * needForce is false; otherwise opens the asset at path and hands the stream to
         * ZipUtil.outputFile to write the target. Any exception yields false, and the stream is
         * closed in every case. The target path is dictFolder + filename by plain concatenation,
         * so dictFolder has to end with a path separator.
         */
        private static boolean extractDictFile(Context appContext, String path, String filename, String dictFolder, boolean needForce) {
            if (!needForce) {
                File file = new File(dictFolder + filename);
                if (file.exists() && file.isFile() && file.length() != 0L) {
                    return true;
                }
            }
            InputStream is = null;
            AssetManager asset = appContext.getAssets();
            try {
                is = asset.open(path);
                ZipUtil.outputFile(is, dictFolder, filename);
                return true;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e1) {
                return false;
            } finally {
                closeStream(is);
            }
        }

        /**
         * Uses the same skip rule as extractDictFile, then builds the target by appending each
         * asset part in array order through a buffered stream, byte for byte rather than through
         * ZipUtil; sgim_sys.bin, for instance, is sys1 then sys2 then sys3. A failure on any part
         * returns false and can leave a partly written file behind.
         */
        private static boolean extractSplitedDictFile(Context appContext, String[] path, String filename, String dictFolder, boolean needForce) {
            if (!needForce) {
                File file = new File(dictFolder + filename);
                if (file.exists() && file.isFile() && file.length() != 0L) {
                    return true;
                }
            }
            AssetManager asset = appContext.getAssets();
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            InputStream is = null;
            try {
                out = new FileOutputStream(dictFolder + filename);
                bos = new BufferedOutputStream(out, 8192);
                // concatenate the split parts into one file
                for(int i=0 ; i< path.length; i++){
                    is = asset.open(path[i]);
                    int read = 0;
                    // Reads until read returns zero or less; each part is flushed and closed
                    // before the next one is opened.
                    while ((read = is.read(buf, 0, 8192)) > 0) {
                        bos.write(buf, 0, read);
                    }
                    bos.flush();
                    closeStream(is);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // bos is closed before out, so its buffered bytes are flushed into the file stream
                // first.
                closeStream(is);
                closeStream(bos);
                closeStream(out);
            }
            return true;
        }

        /**
         * Ignores null and swallows IOException, so cleanup inside finally blocks cannot replace
         * the result already chosen.
         */
        private static void closeStream(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }

        public DictionaryManager() {

        }

        /**
         * appContext is not used; the library must be loaded before any native method runs, which
         * the static initializer ensures.
         */
        public static void loadIMELibrary(Context appContext) {
            System.loadLibrary("sogouime");
        }

        /**
         * Extracts the system dictionaries into the cell folder, then opens the engine with the
         * user folder and the cell folder in both remaining slots. open is called even when
         * extraction failed; the returned boolean reports extraction only.
         */
        private static boolean openDictFile(Context appContext, IMEInterface imeInterface, boolean needForce) {
            String userDictFolder = Environment.SYSTEM_USER_DICT_FOLDER;
            String cellDictFolder = Environment.CELL_BIN_PATH;
            boolean result = extractDictFiles(appContext, DICT_FILES, cellDictFolder, needForce);
            imeInterface.open(userDictFolder, cellDictFolder, cellDictFolder);
            return result;
        }

        /**
         * Extracts every entry without stopping at the first failure and returns true only if all
         * succeeded. Unsplit entries are read from raw/ plus their name; split entries are read
         * from their listed parts.
         */
        private static boolean extractDictFiles(Context appContext, DictFile[] files, String dictFolder, boolean needForce) {
            boolean result = true;
            for(DictFile file : files) {
                boolean retval = false;
                if (file.isSplit) {
                    retval = extractSplitedDictFile(appContext, file.splitFiles, file.name, dictFolder, needForce);
                    result = retval && result;
                } else {
                    retval = extractDictFile(appContext, "raw/" + file.name, file.name, dictFolder, needForce);
                    result = retval && result;
                }
            }
            return result;
        }


        /**
         * Reads the forced-extraction flag, extracts and opens the system dictionaries, then
         * extracts the user dictionary into the user folder after open. The flag is cleared only
         * when everything succeeded, so any failed copy forces every file to be copied again on
         * the next open, overwriting existing ones.
         */
        public static void openDictionary(Context appContext, IMEInterface imeInterface) {
            String dictFolder = Environment.SYSTEM_USER_DICT_FOLDER;
            SettingManager sm = SettingManager.getInstance(appContext);
            boolean needForce = sm.isNeedExtractDict();
            boolean result = openDictFile(appContext, imeInterface, needForce);
            result = extractDictFiles(appContext, USER_DICT_FILES, dictFolder, needForce) && result;
           if (result) {
                sm.setIsNeedExtractDict(false);
            } else {
                sm.setIsNeedExtractDict(true);
            }
        }

        /**
         * For the split entry, only the part paths are read from the assets; its name sets the
         * target file that the parts are joined into.
         */
        private static DictFile[] DICT_FILES = {
                new DictFile("sgim_ndata.bin", false, new String[0]),
                new DictFile("sgim_py.bin", false, new String[0]),
                new DictFile("sgim_sys.bin", true, new String[]{
                        "raw/sgim_sys1.bin", "raw/sgim_sys2.bin", "raw/sgim_sys3.bin"
                }),
                new DictFile("sgim_sw_sys.bin", false, new String[0]),
                new DictFile("sgim_tb.bin", false, new String[0]),
                new DictFile("sgim_ui.bin", false, new String[0]),
                new DictFile("sys_en.bin", false, new String[0]),
                new DictFile("trid.bin", false, new String[0]),
                new DictFile("trid_to_sim.bin", false, new String[0]),
                new DictFile("rand.bin", false, new String[0]),
                new DictFile("sgim_splt.bin", false, new String[0]),
                new DictFile("sgim_ip.bin", false, new String[0]),
                new DictFile("sgim_pred.bin", false, new String[0]),
                new DictFile("sgim_qr.bin", false, new String[0]),
                new DictFile("sgim_cf.bin", false, new String[0]),
                new DictFile("sgim_aid.bin", false, new String[0]),
                new DictFile("sgim_sw_ts.bin", false, new String[0]),
                new DictFile("sgim_name.bin", false, new String[0]),
                new DictFile("sgim_um.bin", false, new String[0]),
                new DictFile("sgim_asso_trigger.bin", false, new String[0]),
                new DictFile("sgim_prefix_table.bin", false, new String[0]),
                new DictFile("sgim_InputStr.bin", false, new String[0]),
                new DictFile("sgim_tam.bin", false, new String[0]),
                new DictFile("sgim_abg.bin", false, new String[0]),
                new DictFile("sgim_sp.bin", false, new String[0]),
                new DictFile("sgim_shw.bin", false, new String[0])
        };
        // 用户词库
        private static DictFile[] USER_DICT_FILES = {new DictFile("sgim_ex.bin", false, new String[0])};
    }

    /**
     * Target file name, whether the file is built from parts, and the asset paths of those parts
     * in concatenation order; unsplit entries carry an empty part list.
     */
    static class DictFile {
        String name;
        boolean isSplit;
        String[] splitFiles;

        public DictFile(String name, boolean isSplit, String[] splitFiles) {
            this.name = name;
            this.isSplit = isSplit;
            this.splitFiles = splitFiles;
        }
    }

    /**
     * Private, so getInstance is the only way to get one. native_setup receives the application
     * object rather than a caller's context, and the engine composing source stays the default
     * until a caller reassigns mComposingSource.
     */
    private IMEInterface() {
        native_setup(DMIMApplication.a);
        mComposingSource = mSogouIMEComposingSource;
    }

    /**
     * retrieve an instance of SogouIME API
     *
     * @return an instance of SogouIME API
     */
    public synchronized static IMEInterface getInstance(Context context) {
        // Synchronized lazy creation: only the first caller's context is used, for extracting and
        // opening dictionaries, and later contexts are ignored.
        if (mIMEInterface == null) {
            mIMEInterface = new IMEInterface();
            DictionaryManager.openDictionary(context, mIMEInterface);
        }
        return mIMEInterface;
    }

    /**
     * Releases native resources and clears the singleton; the next getInstance builds a new engine
     * and runs the dictionary setup again, copying only when files are missing, empty or the
     * settings flag is set.
     */
    public static synchronized void releaseInstance() {
        if (mIMEInterface != null) {
            mIMEInterface.release();
        }
        mIMEInterface = null;
    }

    public static final boolean isLatinIME(int type) {
        // The Latin types are 0 and 1, RAW and ENGLISH.
        return type >= IME_TYPE_LATIN_START && type <= IME_TYPE_LATIN_END;
    }

    public static final boolean isChineseIME(int type) {
        // True for types 2 to 5 and for 6; voice (7) and the negative types give false.
        return (type >= IME_TYPE_CHINESE_START && type <= IME_TYPE_HANDWRITING_FULLSCREEN) || type == IME_TYPE_WUBI;
    }

    public static final boolean isWubiIME(int type) {
        return type == IME_TYPE_WUBI;
    }

    public static boolean isWuBiIME(int type) {
        return type == IME_TYPE_WUBI;
    }

    public static final boolean isHandwritingIME(int type) {
        return (type == IME_TYPE_HANDWRITING || type == IME_TYPE_HANDWRITING_FULLSCREEN);
    }

    public static final boolean needCoreActiveBH(int type) {
        // True for bihua or either handwriting type.
        return isBihuaIME(type) || isHandwritingIME(type);
    }

    public static final boolean isDigitIME(int type) {
        return type == IME_TYPE_DIGIT;
    }

    public static final boolean isEnglishIME(int type) {
        return type == IME_TYPE_ENGLISH;
    }

    public static final boolean isPinyinIME(int type) {
        return type == IME_TYPE_PINYIN;
    }

    public static final boolean isBihuaIME(int type) {
        return type == IME_TYPE_BIHUA;
    }

    public static final boolean isVoiceInputType(int type) {
        return type == IME_TYPE_VOICE;
    }

    /**
     * when down coremiji ?
     *
     * @param ime
     * @return
     */
    public static final boolean isEnableGetCoreWhenDown(int ime) {
        return (ime == IME_TYPE_PINYIN) || (ime == IME_TYPE_ENGLISH);
    }

    /**
     * can slide input or not?
     *
     * @param mode
     * @return
     */
    public static boolean isEnableSlideInput(int mode) {
        int ime = getIMEType(mode);
        // True only for pinyin on the plain qwerty or phone keyboard; double-pinyin keyboards 4
        // and 5 give false, e.g. for IME_MODE_SP_QWERTY.
        return ime == IME_TYPE_PINYIN && (getKeyboardType(mode) == IME_KEYBOARD_QWERTY || getKeyboardType(mode) == IME_KEYBOARD_PHONE);
    }

    /**
     * When slide input, arrow key will work like selecting code ?
     *
     * @param type
     * @return
     */
    public static boolean isEnableSlideCursor(int type) {
        return (type == IME_TYPE_PINYIN)
                || (type == IME_TYPE_ENGLISH)
                || (type == IME_TYPE_RAW)
                || (type == IME_TYPE_BIHUA)
                || type == IME_TYPE_DIGIT;
    }

    public static final boolean hasCandidateCodeViewIMEType(int type) {
        return (type == IME_TYPE_PINYIN)
                || (type == IME_TYPE_ENGLISH)
                || (type == IME_TYPE_RAW)
                || (type == IME_TYPE_BIHUA)
                || (type == IME_TYPE_DIGIT);
    }

    public static final boolean isAlphabetMode(int mode) {
        // Modes built from the negative EDIT or DIGIT types are negative and so are not
        // alphabetic.
        return (mode >= 0);
    }

    public static final boolean supportHardKeyboard(int imeType) {
        if ((imeType == IME_TYPE_ENGLISH)
                || (imeType == IME_TYPE_PINYIN)
                || (imeType == IME_TYPE_BIHUA)) {
            return true;
        }

        return false;
    }

    /**
     * 是否支持云输入
     *
     * @param ime
     * @return true-支持云输入
     */
    public static final boolean supportCloudInput(int ime) {
        return ime == IME_TYPE_PINYIN;
    }

    public static final boolean isChineseState(int state) {
        return state == IME_SUPER_CHINESE_STATE;
    }

    public static final boolean isSuperMode(int state) {
        return (state == IME_SUPER_DIGIT_STATE)
                || (state == IME_SUPER_ENGLISH_STATE)
                || (state == IME_SUPER_RAW_STATE);
    }

    /*是否是qwerty模式*/
    public static final boolean isQwertyMode(int type, int kbd) {
        // Voice is always qwerty. Any other type counts only when it is neither digit nor bihua
        // and the keyboard is neither phone variant: (PINYIN, QWERTY) gives true, (PINYIN, PHONE)
        // false and (BIHUA, QWERTY) false.
        return ((type != IME_TYPE_DIGIT)
                && (type != IME_TYPE_BIHUA && kbd != IME_KEYBOARD_PHONE && kbd != IME_KEYBOARD_SP_PHONE))
                ||(type == IME_TYPE_VOICE);
    }

    public static final boolean isSpKeyboard(int mode) {
        int kbType = getKeyboardType(mode);
        return ((kbType == IME_KEYBOARD_SP_PHONE)
                || (kbType == IME_KEYBOARD_SP_QWERTY));
    }

    public static String getIMETypeText(int type) {
        // Gives debug names; voice and any other unlisted type get "UNKNOW".
        switch (type) {
            case IME_TYPE_EDIT:
                return "IME_TYPE_EDIT";
            case IME_TYPE_RAW:
                return "IME_TYPE_RAW";
            case IME_TYPE_DIGIT:
                return "IME_TYPE_DIGIT";
            case IME_TYPE_ENGLISH:
                return "IME_TYPE_ENGLISH";
            case IME_TYPE_PINYIN:
                return "IME_TYPE_PINYIN";
            case IME_TYPE_BIHUA:
                return "IME_TYPE_BIHUA";
            case IME_TYPE_HANDWRITING:
                return "IME_TYPE_HANDWRITING";
            case IME_TYPE_HANDWRITING_FULLSCREEN:
                return "IME_TYPE_HANDWRITING_FULLSCREEN";
            case IME_TYPE_WUBI:
                return "IME_TYPE_WUBI";
        }
        return "UNKNOW";
    }

    // maps a candidate dictionary type to an association type flag
    public static int convertDictTypeToAssociationType(int srcType) {
        // Each listed dictionary type maps to its own single-bit value (1, 2, 4, 8, 16 or 32), so
        // results can be combined with OR; any other type yields 0.
        int dstType = 0;
        switch (srcType) {
            case IME_CAND_DICT_TYPE_SYS:
                dstType = 4;
                break;
            case IME_CAND_DICT_TYPE_USER:
                dstType = 2;
                break;
            case IME_CAND_DICT_TYPE_PY_USR_BIGRAM:
                dstType = 32;
                break;
            case IME_CAND_DICT_TYPE_PY_SYS_BIGRAM:
                dstType = 8;
                break;
            case IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM:
                dstType = 16;
                break;
            case IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM:
                dstType = 1;
                break;

        }
        return dstType;
    }

    public static final int getNextIMEType(int ime, int left, int right) {
        // Cycles through the inclusive range [left, right]: for the Chinese range 2 to 4, type 4
        // gives (4 + 1 - 2) % 3 = 0, so 2, and type 3 gives 4.
        int count = right - left + 1;
        int next = (ime + 1 - left) % count;
        return next + left;
    }

    public static final int getNextIMEType(int ime) {
        // Types outside both ranges, such as WUBI or the negative types, get IME_MODE_RAW, which
        // is 0 and equal to IME_TYPE_RAW.
        if (isLatinIME(ime))
            return getNextIMEType(ime, IME_TYPE_LATIN_START, IME_TYPE_LATIN_END);
        else if (ime >= IME_TYPE_CHINESE_START && ime <= IME_TYPE_CHINESE_END) {
            return getNextIMEType(ime, IME_TYPE_CHINESE_START, IME_TYPE_CHINESE_END);
        } else
            return IME_MODE_RAW;
    }

    public static String getModeText(int mode) {
        // Only four modes are named; every other mode gets the placeholder text.
        switch (mode) {
            case IME_MODE_EN_PHONE:
                return "IME_MODE_EN_PHONE";
            case IME_MODE_EN_QWERTY:
                return "IME_MODE_EN_QWERTY";
            case IME_MODE_PY_PHONE:
                return "IME_MODE_PY_PHONE";
            case IME_MODE_PY_QWERTY:
                return "IME_MODE_PY_QWERTY";
        }
        return "Oooooooooooooops!!!!!!!!!!";
    }

    public static final int getIMEIndexByType(int type) {
        // Subtracts -2, so EDIT gives 0, DIGIT 1 and RAW 2, matching the order of IME_NAMES;
        // getIMETypeByIndex reverses it.
        return type - IME_TYPE_MIN;
    }

    public static final int getIMEType(int mode) {
        // Keeps the low eight bits, so 0x20002 gives 2 (pinyin).
        return mode & IME_TYPE_MASK;
    }

    public static int getKeyboardType(int mode) {
        // Takes bits 16 to 23 and shifts them down, so 0x20002 gives 2 (qwerty).
        return (mode & IME_KEYBOARD_MASK) >> IME_OFFSET_KEYBOARD;
    }

    public static final int getKeyboardStateOfIMEType(int type) {
        // Digit, English and pinyin map to their super-keyboard states; every other type, bihua
        // included, maps to IME_SUPER_RAW_STATE (-1).
        switch (type) {
            case IME_TYPE_DIGIT:
                return IME_SUPER_DIGIT_STATE;
            case IME_TYPE_ENGLISH:
                return IME_SUPER_ENGLISH_STATE;
            case IME_TYPE_PINYIN:
                return IME_SUPER_CHINESE_STATE;
            default:
                return IME_SUPER_RAW_STATE;
        }
    }


    public static boolean isAnyKeyboard(int mode) {
        int keyboard = getKeyboardType(mode);
        return keyboard == IME_KEYBOARD_ANY;
    }

    public static boolean isCompactQwertyKeyboard(int mode) {
        int keyboard = getKeyboardType(mode);
        return keyboard == IME_KEYBOARD_COMPACT_QWERTY;
    }

    public static boolean isQwertyKeyboard(int mode) {
        int keyboard = getKeyboardType(mode);
        return keyboard == IME_KEYBOARD_QWERTY || keyboard == IME_KEYBOARD_SP_QWERTY;
    }

    public static boolean isPhoneKeyboard(int mode) {
        int keyboard = getKeyboardType(mode);
        return keyboard == IME_KEYBOARD_PHONE || keyboard == IME_KEYBOARD_SP_PHONE;
    }

    public static final boolean isPredictionOn(int mode) {
        // Looks at the low 16 bits, a wider field than IME_TYPE_MASK. Prediction is on when that
        // part is positive and not voice: 0x20002 gives 2, so true, while IME_MODE_RAW gives 0, so
        // false.
        final int param = mode & 0xffff;
        return (param > 0) && (param != IME_TYPE_VOICE);
    }


    public static final int makeIMEMode(int kbd, int ime) {
        // Nothing is masked, so ime must be non-negative and fit below bit 16 or it overwrites the
        // keyboard bits. Example: makeIMEMode(1, 2) = 0x10002 = IME_MODE_PY_PHONE.
        return (kbd << IME_OFFSET_KEYBOARD) | ime;
    }

    public static final int makeIMEModeByIME(int ime, int mode) {
        // Keeps the keyboard of mode and replaces its IME type.
        return makeIMEMode(getKeyboardType(mode), ime);
    }

    public static final int makeIMEModeByKeyboard(int kbd, int mode) {
        // Keeps the IME type of mode and replaces its keyboard.
        return makeIMEMode(kbd, getIMEType(mode));
    }

    public static final int getKeyboardTypeByIndex(int index) {
        return index + IME_KEYBOARD_MIN;
    }

    public static final int getKeyboardIndexByType(int type) {
        return type - IME_KEYBOARD_MIN;
    }

    public static final int getIMETypeByIndex(int index) {
        return index + IME_TYPE_MIN;
    }

    public static final int getIMEEngineTypeByIndex(int index) {
        // Engine index 0 is RAW, because the Latin range starts at 0.
        return index + IME_TYPE_LATIN_START;
    }

    public static final int getIMETypeByName(CharSequence name) {
        // Linear search using String.equals on each entry, so only a String argument with equal
        // text matches. The found index is turned back into a type by adding IME_TYPE_MIN: "PY" at
        // index 4 gives 2. Unknown names give IME_TYPE_RAW.
        for (int i = 0; i < IME_NAMES.length; ++i) {
            if (IME_NAMES[i].equals(name)) {
                return i + IME_TYPE_MIN;
            }
        }
        return IME_TYPE_RAW;
    }

    public static final int EXPRESSION_ASSOCIATION_MAX_NUM = 3;

    /**
     * Kinds accepted by getCorrectInfo; getCorrectMarkTypeAndPosForSmartSearch asks for
     * IME_CORRECT_INFO_INPUT.
     */
    public static final int IME_CORRECT_INFO_COMPOSING = 0; /* 超全拼混合 */
    public static final int IME_CORRECT_INFO_INPUT = 1; /* 超全拼凑字 */
    public static final int IME_CORRECT_INFO_COMPOSING_MADE = 2; /* 全拼混合+拼写纠错 */

    /**
     * Values the engine reports as a candidate's dictionary type; convertDictTypeToAssociationType
     * maps six of them.
     */
    public static final int IME_CAND_DICT_TYPE_NONE = 0;
    public static final int IME_CAND_DICT_TYPE_SYS = 1;
    public static final int IME_CAND_DICT_TYPE_SYS_USER = 2;
    public static final int IME_CAND_DICT_TYPE_SMILE = 3;
    public static final int IME_CAND_DICT_TYPE_HYBRID = 4;
    public static final int IME_CAND_DICT_TYPE_USER = 5;
    public static final int IME_CAND_DICT_TYPE_CORRECT = 6;
    public static final int IME_CAND_DICT_TYPE_CELL = 7; // 细胞词库
    public static final int IME_CAND_DICT_TYPE_CONTACTS = 8; // 通讯录
    public static final int IME_CAND_DICT_TYPE_SENTENCE = 9; // 句子
    public static final int IME_CAND_DICT_TYPE_CLOUD = 10;// 云
    public static final int IME_CAND_DICT_TYPE_USER_USER = 11;// 用户词库
    public static final int IME_CAND_DICT_TYPE_EX_USER = 12;
    public static final int IME_CAND_DICT_TYPE_TR_USER = 13;// 繁体用户词库
    public static final int IME_CAND_DICT_TYPE_PERSON_USER = 14; // 人名
    public static final int IME_CAND_DICT_TYPE_PY_USR_BIGRAM = 15;
    public static final int IME_CAND_DICT_TYPE_PY_UM = 16;
    public static final int IME_CAND_DICT_TYPE_PY_UM_SYS_USR = 17;
    public static final int IME_CAND_DICT_TYPE_PY_UM_USR = 18;
    public static final int IME_CAND_DICT_TYPE_PY_SYS_BIGRAM = 19;
    public static final int IME_CAND_DICT_TYPE_PY_SPLIT_INPUT = 20;
    public static final int IME_CAND_DICT_TYPE_PY_USR_JP = 21;
    public static final int IME_CAND_DICT_TYPE_PY_USR_PRED_BIGRAM = 22;
    public static final int IME_CAND_DICT_TYPE_PY_SYS_PRED_BIGRAM = 23;
    public static final int IME_CAND_DICT_TYPE_PIC = 24; // 图标
    public static final int IME_CAND_DICT_TYPE_PIC_USER = 25; // 图标用户
    public static final int IME_CAND_DICT_TYPE_SMILE_USER = 26; // 表情用户
    public static final int IME_CAND_DICT_TYPE_PIC_ASSOC = 27; // 图标联想
    public static final int IME_CAND_DICT_TYPE_PIC_ASSOC_USER = 28; // 图标联想用户
    public static final int IME_CAND_DICT_TYPE_SMILE_ASSOC_USER_DICT = 29; // 表情联想用户词库
    public static final int IME_CAND_DICT_TYPE_OTHER_DEV_DICT = 30;
    public static final int IME_CAND_DICT_TYPE_MAX = 31;

    public static final int IME_INFO_COMPOSING_LENGTH = 7;

    /**
     * Status flag bits returned by the engine's input calls and stored in mStatus.
     */
    public static final int IME_COMPOSING_TEXT = (1 << 0); // 自动显示composing
    public static final int IME_COMMITTED_TEXT = (1 << 3);
    public static final int IME_COMPOSING_DONE = (IME_ASSOCIATE_DONE);
    public static final int IME_CANDIDATE_WORD = (1 << 1); // 自动显示候选字
    public static final int IME_CANDIDATE_CODE = (1 << 2); // 自动显示Alternatives

    /**
     * All four low bits set, 0x0f.
     */
    public static final int IME_COMMITTED_DONE = IME_COMMITTED_TEXT | IME_CANDIDATE_CODE | IME_CANDIDATE_WORD | IME_COMPOSING_TEXT;
    public static final int IME_CANDIDATE_PAGE = (1 << 4); // 翻页
    public static final int IME_FIRST_PAGE = (1 << 6); // 第一页
    public static final int IME_LAST_PAGE = (1 << 5); // 最后一页
    /**
     * 0x12: bit 1, which is also IME_CANDIDATE_WORD, or bit 4. The paging loops treat a status
     * with either bit as a page change.
     */
    public static final int IME_PAGE_CHANGED = (1 << 1) | IME_CANDIDATE_PAGE; // 是否翻页

    // 未识别问题项纠正功能

    public static final int HIT_CORRECT_PLACE_FIRST = 256; // 纠正项占据conposing首位
    public static final int HIT_CORRECT_PHONE_KEY = 65536; // 纠正项为键位
    public static final int HIT_CORRECT_CACHE = 512; // 纠正项需要从长期存储抽出
    public static final int HIT_CORRECT_POS = 128; // 纠正项需要从短期坐标点记录取出
    public static final int HIT_CORRECT_KEY = 4; // 纠正项需要从长期按键记录抽出

    // 拼音解释
    public static final int HIT_PINYIN_ARC_SYLLABLE = (1 << 0); // 拼音完态音节
    public static final int HIT_PINYIN_ARC_OTHER = (1 << 1); // 拼音非音节(提示待选拼音音节)
    public static final int HIT_PINYIN_ARC_END = (1 << 5); // 拼音提示激发

    public static final int IME_ZUCI_TYPE = 0x00000001;

    public static final int IME_COMMIT_ORIGIN = 0;
    public static final int IME_COMMIT_DEFAULT = 1;
    public static final int IME_COMMIT_DIGITS = 2;

    public static final int IME_ARC_MATCH_TYPE = 0x00000000;

    /**
     * Limit for composing text reads. mOutputChars is twice this, 2048 chars, and serves as shared
     * scratch for most text-returning wrappers.
     */
    public static final int MAX_COMPOSING_LENGTH = 1024;

    // 一次性能取的code的最大个数，考虑一页候选的最大个数
    public static final int MAX_CODES = 32;
    /**
     * Per-code length passed to getCandidatesNative when fetching codes; word fetches use
     * CANDIDATES_CAPACITY (64) instead.
     */
    public static final int MAX_CODE_LENGTH = 16;

    public static final int MAX_WORD_LENGTH = 64;

    // 获取纠错候选的最大长度
    public static final int MAX_CORRECT_RESULT_LENGTH = 128;

    // 手写回包的最大长度
    public static final int MAX_HW_MARKED_PINYIN_LENGTH = 37;

    public static final int MAX_COMMITPINYIN_LENGTH = 1024;

    public static final int MAX_CANDS = 32;

    public static final int MAX_SLIDE_INPUT_LENGTH = 8;
    public static final int MAX_TONE_LENGTH = 7;

    public static final int TOTAL_IME_NUM = 3; // IME_TYPE_CHINESE_END -
    // IME_TYPE_CHINESE_START + 1;

    public static final int CANDIDATES_CAPACITY = 64;

    public static final int IME_INFO_CURSOR_POSITION = 1;
    public static final int IME_INFO_COMMITTED_LENGTH = 2;
    public static final int IME_INFO_CURSOR_LFET_CHAR = 3;
    public static final int IME_INFO_LFET_APOSTROPHE = 4;
    public static final int IME_INFO_OFFSET_INPUT_LENGTH = 5;
    public static final int IME_INFO_SELECT_OFFSET_LENGTH = 6;
    public static final int IME_INFO_INPUT_SELECT_OFFSET_LENGTH = 8;
    public static final int IME_INFO_SLIDE_INPUT_LENGTH = 10;
    public static final int IME_INFO_ASSOCIATE_EMAIL_SUFFIX = 12;
    public static final int IME_CAND_INFO_NONE = 0;
    public static final int IME_CAND_INFO_DICT_TYPE = 1;
    public static final int IME_CAND_INFO_LAST_COMMITED_WORD = 2;
    public static final int IME_CAND_INFO_IS_CHINESE_ASSOCIATION = 3;
    public static final int IME_CAND_INFO_IS_PERSON_NAME = 4;
    public static final int IME_CAND_INFO_IS_HIGHLIGHT_WORD = 5;
    public static final int IME_CAND_INFO_IS_CORRECT_WORD = 6;

    public static final int IME_CORE_INFO_IS_SINGLE_WORD_USER = 0;
    public static final int IME_CORE_INFO_PSEUDO_TIME = 1;
    public static final int IME_CORE_INFO_WRITE_BACK_TIME = 2;
    public static final int IME_CORE_INFO_SENTENCE_STATE = 3;
    public static final int IME_CORE_INFO_HAVE_CORE_MIJI = 4;

    public static final int IME_SER_DATA_PY = 0;
    public static final int IME_SER_DATA_BH = 1;
    public static final int IME_SER_DATA_BOTH = 2;

    // 超级键盘经常使用标识
    public static final int IME_SUPER_CHINESE_STATE = 0;
    public static final int IME_SUPER_ENGLISH_STATE = 1;
    public static final int IME_SUPER_DIGIT_STATE = 2;
    public static final int IME_SUPER_SYMBOL_STATE = 3;
    public static final int IME_SUPER_RAW_STATE = -1;

    public static final int IME_SUPER_SLIDE_STATE = 4;

    public static final int FILTER_CATEGORY_PY = 0;
    public static final int FILTER_CATEGORY_BH = 1;
    public static final int FILTER_CATEGORY_EN = 2;
    public static final int FILTER_CATEGORY_DIGIT = 3;

    /**
     * Index i names type i + IME_TYPE_MIN, so the order must follow the IME_TYPE_* values from -2
     * upward; inserting a name shifts the type of every later entry.
     */
    public final static CharSequence[] IME_NAMES = {
            "EDIT", "12", "AB"  /* IME_TYPE_EDIT, IME_TYPE_DIGIT, IME_TYPE_RAW */
            , "EN"                                            // IME_TYPE_ENGLISH    1
            , "PY"                                                // IME_TYPE_PINYIN    2
            , "BH"                                                // IME_TYPE_BIHUA    3
            , "HW"                                               // IME_TYPE_HANDWRITING 4
            , "HWFULL"                                            // IME_TYPE_HANDWRITING_FULLSCREEN 5
            , "WUBI"                                            // IME_TYPE_WUBI 6
            , "VOICE"                                            // IME_TYPE_VOICE 7
    };

    //云输入
    public final int MAX_CLOUD_INPUT_LENGTH = 1024 * 4;
    /**
     * 512 chars: caps the download length in getCloudResult and the scan in spitCloudResult.
     */
    public final int MAX_CLOUD_OUTPUT_LENGTH = MAX_CORRECT_RESULT_LENGTH * 4;
    /**
     * Native result codes compared by the cloud methods; getFreedomCloudStream treats only
     * IME_NO_CLOUD as failure.
     */
    public final int IME_NO_CLOUD = -4;
    public final int IME_OK = 0;
    public final int IME_ERROR = -1;

    /**
     * Each wrapper overwrites this buffer, so the wrappers copy the text into StringBuilders
     * before returning; callers of the raw native methods must copy before the next engine call.
     */
    private char[] mOutputChars = new char[MAX_COMPOSING_LENGTH * 2];
    private short[] mOutputCorrectInfo = new short[MAX_COMPOSING_LENGTH * 2];
    private char[] mCaFirstWord = new char[MAX_WORD_LENGTH];
    /**
     * Fixed 816 bytes, zeroed and filled by getWordData, which returns this same array.
     */
    private byte[] mOutputBytes = new byte[816];
    private short[] mOutputPosX = new short[MAX_COMPOSING_LENGTH * 2];
    private short[] mOutputPosY = new short[MAX_COMPOSING_LENGTH * 2];
    // 拼音解释数据
    private char[] mToneChars = new char[MAX_WORD_LENGTH * MAX_TONE_LENGTH];

    // 每次上传的字节数
    private byte[] mCloudInputBytes = null;

    // 每次拿到的结果
    public byte[] mCloudOutputBytes = null;

    // 每次拿到的结果转为char型数据
    private char[] mOutputCloudChars = null;

    // 返回结果转为候选词
    private List<CharSequence> mCloudWord = null;

    // 返回结果转为拼写纠错
    private List<Boolean> mCloudCorrect = null;

    // 上传的数据长度
    public static int mCloudUploadLen = -1;
    // 接收返回的数据的总长度
    public static int mCloudDownLen = -1;

    public Map<String, String> mSmartSearchKeyValueMap = new HashMap<String, String>();
    // 智能搜索的pingback信息
    public Map<String, String> mSmartSearchPingbackKeyValueMap = new HashMap<String, String>();

    /**
     * Number of cached candidates at which paging starts evicting; 64 by default, changed by
     * setCapacity.
     */
    private int mCapacity = CANDIDATES_CAPACITY;

    // 候选窗当前的相对偏移
    private int mLocalOffset = 0;
    // 记录最后一次遍历前候选窗的相对偏移
    private int mLastLocalOffset = 0;

    /**
     * Word candidates: addTail pages down, addHead pages up, insert appends the engine's current
     * page, and remove returns a range to the string pool. Paging callbacks return how many
     * entries were evicted, and insert returns how many were fetched.
     */
    public CandidatesInfo.CandidatesSource mWordSource = new CandidatesInfo.CandidatesSource() {
        @Override
        public int remove(List<CharSequence> container, int container_start_index, int container_end_offset) {
            return mStringPool.collectGarbage(container, container_start_index, container_end_offset);
        }

        @Override
        public int addTail(List<CharSequence> container, int container_end_offset) {
            return handlePageDown(container, container_end_offset);
        }

        @Override
        public int addHead(List<CharSequence> container, int container_len) {
            return handlePageUp(container, container_len);
        }

        @Override
        public int insert(List<CharSequence> container, int container_end_offset, int container_len) {
            return appendCandidateWords(container, container_len);
        }
    };

    /**
     * Only insert does anything: it puts mInstantMessageInfo at index 0 followed by the end
     * marker; paging adds nothing.
     */
    public CandidatesInfo.CandidatesSource mSpecialSource = new CandidatesInfo.CandidatesSource() {
        @Override
        public int remove(List<CharSequence> candList, int start, int end) {
            return mStringPool.collectGarbage(candList, start, end);
        }

        @Override
        public int addTail(List<CharSequence> candList, int end) {
            return 0;
        }

        @Override
        public int addHead(List<CharSequence> candList, int length) {
            return 0;
        }

        @Override
        public int insert(List<CharSequence> candList, int end, int length) {
            return appendSpecialCandidateWords(candList, length);
        }
    };

    /**
     * insert first returns every existing entry to the pool, then appends up to length codes, so
     * the list holds only the current codes.
     */
    public CandidatesInfo.CandidatesSource mCodeSource = new CandidatesInfo.CandidatesSource() {
        @Override
        public int remove(List<CharSequence> candList, int start, int end) {
            return mStringPool.collectGarbage(candList, start, end);
        }

        @Override
        public int addTail(List<CharSequence> candList, int end) {
            return 0;
        }

        @Override
        public int addHead(List<CharSequence> candList, int length) {
            return 0;
        }

        @Override
        public int insert(List<CharSequence> candList, int end, int length) {
            mStringPool.collectGarbage(candList);
            return appendCandidateCodes(candList, length);
        }
    };

    /**
     * insert places the whole raw input text at index 0 as a single candidate.
     */
    public CandidatesInfo.CandidatesSource mDigitSource = new CandidatesInfo.CandidatesSource() {
        @Override
        public int remove(List<CharSequence> candList, int start, int end) {
            return mStringPool.collectGarbage(candList, start, end);
        }

        @Override
        public int addTail(List<CharSequence> candList, int end) {
            return 0;
        }

        @Override
        public int addHead(List<CharSequence> candList, int length) {
            return 0;
        }

        @Override
        public int insert(List<CharSequence> candList, int end, int length) {
            return appendCandidateDigits(candList, length);
        }
    };

    /**
     * Composing text comes from updateComposingText, which follows mStatus; committed length and
     * cursor come from getComposingInfo, and setCursor is ignored.
     */
    public ComposingInfo.ComposingSource mSogouIMEComposingSource = new ComposingInfo.ComposingSource() {
        @Override
        public void updateText(StringBuilder candComposing, StringBuilder codeComposing) {
            updateComposingText(candComposing, codeComposing);
        }

        @Override
        public int getCommittedLength() {
            return getComposingInfo(IMEInterface.IME_INFO_COMMITTED_LENGTH);
        }

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        @Override
        public int getCursor() {
            return getComposingInfo(IMEInterface.IME_INFO_CURSOR_POSITION);
        }

        @Override
        public void setCursor(int cursor) {
        }
    };

    /**
     * Candidate composing is the raw input text; code composing is left untouched, and committed
     * length and cursor are always 0.
     */
    public ComposingInfo.ComposingSource mComposingSourceDigits = new ComposingInfo.ComposingSource() {
        @Override
        public int getCommittedLength() {
            return 0;
        }

        @Override
        public void updateText(StringBuilder candComposing, StringBuilder codeComposing) {
            getInputText(candComposing);
        }

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        @Override
        public int getCursor() {
            return 0;
        }

        @Override
        public void setCursor(int cursor) {

        }
    };

    /**
     * Reads mHWCommitedData on every call: the composing text is that string, the cursor sits at
     * its end, and null counts as empty.
     */
    public ComposingInfo.ComposingSource mHWComposingSource = new ComposingInfo.ComposingSource() {
        @Override
        public int getCommittedLength() {
            String committed = mHWCommitedData;
            if (committed == null) {
                return 0;
            }
            return committed.length();
        }

        @Override
        public void updateText(StringBuilder candComposing, StringBuilder codeComposing) {
            candComposing.setLength(0);
            codeComposing.setLength(0);
            String committed = mHWCommitedData;
            if (committed != null) {
                candComposing.append(committed);
            }
        }

        @Override
        public boolean isComposingFull() {
            return isComposingFullNative() == 1;
        }

        @Override
        public int getCursor() {
            String committed = mHWCommitedData;
            if (committed == null) {
                return 0;
            }
            return committed.length();
        }

        @Override
        public void setCursor(int cursor) {

        }
    };

    /**
     * Source currently in use; the constructor sets the engine source, and callers may point it at
     * the digits or handwriting source.
     */
    public ComposingInfo.ComposingSource mComposingSource;

    @Override
    protected void finalize() {
        native_finalize();
    }

    private final native void native_finalize();

    private final native boolean native_setup(Context context);

    /**
     * A null entry marks the end of the candidates; the append helpers and handlePageDown add it
     * once the engine has no more.
     */
    private void addNullCand(List<CharSequence> container) {
        container.add(null);
    }

    private int appendCandidateCodes(List<CharSequence> target, int len) {
        // The engine writes up to len codes, each up to MAX_CODE_LENGTH long, into mOutputChars
        // and returns how many. The end marker follows when fewer came back than were asked for or
        // mStatus has IME_LAST_PAGE: len 8 with count 5 adds it, while count 0 never does.
        int count = getCandidatesNative(mOutputChars, MAX_CODE_LENGTH, len, IME_CANDIDATE_CODE);
        splitCandidates(mOutputChars, count, target, target.size());

        if ((count > 0) && (count < len || (mStatus & IME_LAST_PAGE) != 0)) {
            addNullCand(target);
        }

        return count;
    }

    private int appendCandidateDigits(List<CharSequence> target, int len) {
        // With no input, getInputText returns -1, nothing is added and -1 is returned.
        StringBuilder composing = new StringBuilder();
        int count = getInputText(composing);
        if (count > 0) {
            target.add(0, composing.toString());
            addNullCand(target);
        }
        return count;
    }

    private int appendCandidateWords(List<CharSequence> target, int len) {
        // Same pattern as appendCandidateCodes, but with the 64-char word limit and the word kind.
        int count = getCandidatesNative(mOutputChars, IMEInterface.CANDIDATES_CAPACITY, len, IMEInterface.IME_CANDIDATE_WORD);
        splitCandidates(mOutputChars, count, target, target.size());

        if ((count > 0) && (count < len || (mStatus & IME_LAST_PAGE) != 0)) {
            addNullCand(target);
        }

        return count;
    }

    // 即时通信的特殊候选
    private int appendSpecialCandidateWords(List<CharSequence> target, int len) {
        StringBuilder composing = new StringBuilder();
        composing.setLength(0);
        // If no info was set, StringBuilder.append renders the text "null"; the method always
        // reports one candidate.
        target.add(0, composing.append(mInstantMessageInfo));
        addNullCand(target);
        return 1;
    }

    /**
     * The buffer holds count words, each followed by one separator char; allocStringCompact reads
     * a word at start, and the next word starts length + 1 later. "ab\0c\0" with count 2 puts "ab"
     * at offset and "c" at offset + 1. An offset of target.size() appends, and 0 prepends in
     * order; a null from the pool leaves an empty string in that slot.
     */
    private void splitCandidates(char[] buff, int count, List<CharSequence> target, int offset) {
        int start = 0;
        int written = 0;
        try {
            for (int i = 0; i < count; i++, start += written) {
                StringBuilder word = mStringPool.allocStringCompact(buff, start);
                if (word != null) {
                    written = word.length() + 1;
                    target.add(i + offset, word);
                } else {
                    target.add(i + offset, "");
                }
            }
        } catch (IndexOutOfBoundsException obe) {
            // stop splitting on a malformed buffer
        }
    }

    /**
     * Splits at the first comma: chars before it go to candidate, chars after it to code, and
     * later commas are dropped. Reading stops at a NUL or after 128 chars: "你好,nihao\0" gives
     * candidate 你好 and code nihao. Both builders are cleared first.
     */
    private void splitCorrectResult(final char[] candibuffer, StringBuilder candidate, StringBuilder code) {
        boolean isPos = false;
        candidate.setLength(0);
        code.setLength(0);
        for (int i = 0; i < MAX_CORRECT_RESULT_LENGTH; ++i) {
            char ch = candibuffer[i];
            if (ch == 0)
                break;
            if (ch == ',') {
                isPos = true;
                continue;
            }
            if (isPos) {
                code.append(ch);
            } else {
                candidate.append(ch);
            }
        }
    }

    /**
     * Each comma ends a segment that is stored in key[i], so the last one wins; the text from the
     * last comma to the NUL goes to correctResult[i]. "4,gh\0" gives key "4" and result "gh". With
     * no NUL in 128 chars, correctResult[i] is left as it was.
     */
    private void splitPhoneKeyCorrectResult(final char[] candibuffer, String[] key, String[] correctResult, int i) {
        StringBuilder buff = new StringBuilder();
        buff.setLength(0);
        for (int j = 0; j < MAX_CORRECT_RESULT_LENGTH; j++) {
            char ch = candibuffer[j];
            if (ch == 0) {
                correctResult[i] = buff.toString();
                break;
            }

            if (ch == ',') {
                key[i] = buff.toString();
                buff.setLength(0);
            } else {
                buff.append(ch);
            }
        }
    }

    /**
     * Clears target, then reads count chars from offset, each positive char becoming true. Returns
     * false only for a null argument or a negative count.
     */
    private boolean spitCloudCorrectData(List<Boolean> target, char[] buff, int count, int offset) {
        if (target != null && buff != null && count >= 0) {
            target.clear();
            for (int i = 0; i < count; i++) {
                target.add(buff[offset] > 0 ? Boolean.TRUE : Boolean.FALSE);
                offset++;
            }
            return true;
        }
        return false;
    }

    // words in the buffer are separated by '\0'
    private boolean spitCloudResult(List<CharSequence> target, char[] buff, int count, int offset) {
        // From offset, non-NUL chars are gathered until a NUL; the word is added if non-empty, and
        // the next word starts after that NUL. Offset 3 over "ab\0c\0" gives ab and c. Two
        // adjacent NULs use up one of the count words without adding one, and the scan never
        // reaches index 512. True only when at least one word was added.
        if (target != null && buff != null && count >= 0) {
            target.clear();
            for (int i = 0; i < count; i++) {
                StringBuilder word = new StringBuilder(MAX_CLOUD_OUTPUT_LENGTH);
                int pos = offset;
                int length = 0;
                while (pos < MAX_CLOUD_OUTPUT_LENGTH) {
                    if (buff[pos] != 0) {
                        word.append(buff[pos]);
                        length++;
                        pos++;
                        continue;
                    }
                    if (length > 0) {
                        target.add(word);
                    }
                    pos++;
                    offset = pos;
                    break;
                }
            }
            if (target.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the builder and reads up to MAX_COMPOSING_LENGTH chars; a non-positive count leaves
     * it empty.
     */
    private void updateComposing(StringBuilder composing) {
        composing.setLength(0);
        int count = getComposingTextNative(mOutputChars, MAX_COMPOSING_LENGTH);

        if (count <= 0) {
            return;
        }

        composing.append(mOutputChars, 0, count);
    }

    private void updateComposingText(StringBuilder candComposing, StringBuilder codeComposing) {
        // The committed flag wins: codeComposing gets the engine text and candComposing is
        // cleared. Otherwise the composing-text flag fills candComposing and clears codeComposing;
        // with neither flag both builders stay unchanged.
        if ((mStatus & IME_COMMITTED_TEXT) != 0) {
            updateComposing(codeComposing);
            candComposing.setLength(0);
        } else if ((mStatus & IME_COMPOSING_TEXT) != 0) {
            updateComposing(candComposing);
            codeComposing.setLength(0);
        }
    }

    /**
     * Writes a heap dump to filename through Debug.dumpHprofData; an IOException is printed, not
     * thrown.
     */
    public static void dumpFile(String filename) {
        try {
            /**
             * 创建一个堆分析文件的全路径
             */
            Debug.dumpHprofData(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized native void init();

    /**
     * openDictFile calls this with the user folder, then the cell folder for both cell and
     * pattern.
     */
    public native int open(String userData, String cell, String pattern);

    public native int open(String dictPattern, String tableFile, String assoTab, FileDescriptor[] dictlist, long[] offsets, long[] dictItemSize);

    public native String getTextPinyin(String text);

    // --------------------------paramter control-----------------------------------------------------------------
    public native int setParameter(int type, int value);

    public native void selectDoubleInputSchemeNative(int type);

    public void setdouleinputtype(int type) {
        selectDoubleInputSchemeNative(type);
        return;
    }

    public final int setSuperKeyboardState(int type, boolean value) {
        return setSuperKeyboardStateNative(type, value);
    }

    public final int setMode(int value) {
        // When isPredictionOn is false, e.g. for IME_MODE_RAW, the native call is skipped and 0 is
        // returned.
        return isPredictionOn(value) ? setModeNative(value) : 0;
    }

    private native int setModeNative(int mode);

    private native int setSuperKeyboardStateNative(int type, boolean value);

    public native void setDeviceParamsNative(int screenWidth, int isHighDevice);

    public native int setHardHBEnable(boolean enable);

    public native void setTime(char time);

    /**
     * mCapacity is read only by the paging methods.
     */
    public void setCapacity(int capacity) {
        mCapacity = capacity;
    }

    /**
     * Must be called before any candidate source is used, since every remove and insert path goes
     * through the pool.
     */
    public void setPool(StringPool pool) {
        mStringPool = pool;
    }

    /**
     * Overwrites mStatus, which changes what updateComposingText reads and whether append helpers
     * add the end marker.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    //---------------导入导出数据-------------------------------------
    public native int isSerDataFileLegal(String path, int serDataType);

    public native int storeSerData2File(String path, int serDataType);

    public native boolean changeCmDict2UUD(String filePath);

    public native int changeSAMSUNGUsrDict2UUD(String filePath);

    public native int changeUsrDict2UUD(String filePath);

    public native int changeUUDs2UsrDict(String filePath);

    public native int mergeUUD2UsrDict(String filePath);

    public native boolean restoreLastWord();

    public native int deleteWord(int wordType);

    public native boolean getShutDownUsrData();

    //---------------------------user dict api-----------------------------------

    public native void clearUserDict();

    public native void clearUserInputNative();

    public native void clearWriteBackTimeNative();

    public native int deleteExpressionWordById(short wordID);

    public native int getAllExpressionIdList(char[] wordIDList);

    public native int deleteExpressionWord(String phrase, String code, short length);

    //---------------------------learn phrase api-----------------------------------
    public native int learnExpressionWord(String phrase, String code, short length);

    public native int learnExpressionWordUser(String phrase, String code, short length);

    public native int learnInstantMsgWord(char[] holder, boolean flag, int length);

    public native int hitInstantMsgWord(String word);

    public native int learnSmileWordUser(String word, int type);

    public native int learnWord(byte[] buffer);

    public native int learnWord(String code, String phrase, int type);

    public native int learnOldVersionWord(byte[] buff);

    public native int learnBaseFormatWord(byte[] buff);
    //-------------------------get info--------------------------------------------------
    public native int getExpressionWordCount();

    public native int getCandidateInfo(int candidateIndex, int candidateInfoType);

    public native int getScelInfo(byte[] scelfile, char[] code);

    public native int isExistExpressionWord(String phrase, short parameter);

    public native int associate(String text, boolean flag);

    public native int decideAddressType(String text);

    //--------------------pos correct---------------------------------------------------
    public native boolean importPosCorrectUsrInfoNative(final short[] correctSequence, int selectedCorrectIndex, int seqLen, int candidateLen, int extra);

    private native int getPosCorrectResultNative(char[] candibuffer, int candiBufLen);

    public int getPosCorrectResult(StringBuilder candidate, StringBuilder code) {
        // Returns -1 when the native result is negative; otherwise splits the "candidate,code"
        // text into the two builders.
        int result = getPosCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);
        if (result >= 0 && mOutputChars != null) {
            splitCorrectResult(mOutputChars, candidate, code);
            return result;
        }
        return -1;
    }

    //-------------------correct phone key--------------------------------------------
    private native int getPhoneKeyCorrectIndexNative(short[] columnMap, int rowNum);

    private native int getPhoneKeyCorrectInfoNative(char[] correctSequence, int row, int seqLen);

    public int getPhoneKeyCorrectResult(short[] index, String[] key, String[] correctResult) {
        // The native call writes row numbers into index; then, for each row within the index
        // length, the correction text is fetched into mOutputChars and split into key[i] and
        // correctResult[i], so both arrays need that many slots. A negative native count gives 0.
        int count = getPhoneKeyCorrectIndexNative(index, index.length);
        if (count >= 0 && index != null) {
            for (int i = 0; i < count && i < index.length; i++) {
                getPhoneKeyCorrectInfoNative(mOutputChars, index[i], MAX_CORRECT_RESULT_LENGTH);
                splitPhoneKeyCorrectResult(mOutputChars, key, correctResult, i);
            }
            return count;
        }
        return 0;
    }

    //channel infomation---------------------------------------------------------------
    public native String getRecommendDataName();

    public native void setClientPackageName(String packageName);

    public String getCellUpdateDate() {
        return EMPTY_TEXT;
    }

    public native float getTotalWordLearnNum();

    public void setCloudResultListener(CloudResultListener listener) {
        mCloudResultListener = listener;
        return;
    }

    public native void setSlideInput(int[][] key, boolean enable);

    public native void recordSlideInput();

    public void addSlideInputPoint(int code, short x, short y, boolean active, boolean down, boolean up) {
        // mStatus is replaced only for points flagged active, down or up; other points keep the
        // status from earlier.
        int status = addSlideInputPointNative(code, x, y, active, down, up);
        if (active || down || up) {
            mStatus = status;
        }
    }

    public native int addSlideInputPointNative(int code, short x, short y, boolean active, boolean down, boolean up);

    public void setInstantMessageInfo(String appName) {
        mInstantMessageInfo = appName;
    }

    public native int getResultElementType(int index, int type);

    public native String getResultElementInfo(int index);

    // --------------------------Get kernel ID info-----------------------------------

    public native String getCoreVersion();

    // ----------------------------resource api--------------------------------------
    public native void release();

    public synchronized native void release(boolean abandon);

    public synchronized native void saveUserDict();

    public synchronized native void saveUserDictOnlyTr();

    public native void releaseBigramDict();

    public native void loadBigramDict();

    public native void releaseExtDict();

    public native void loadExtDict(String str);

    // --------------------------cloud input-----------------------------------------
    public native int cloudPredict(byte[] data, int length, char[] result);

    public native int getCloudParameter(byte[] data, int length);

    public native int getCloudWhiteDogInfo(int index, char[] result);

    public native int getCloudCacheResult(byte[] buf, int size, char[] readchar);

    public native int getCloudAlternative(char[] szSegPinyin);

    public void initCloudInput() {
        // The guard checks the singleton field, not this object. Only missing buffers are
        // allocated, so repeat calls keep existing contents, and cloud input is then switched on
        // with IME_PARAM_CLOUD set to 1.
        if (mIMEInterface == null) {
            return;
        }
        if (mCloudInputBytes == null) {
            mCloudInputBytes = new byte[MAX_CLOUD_INPUT_LENGTH];
        }
        if (mCloudOutputBytes == null) {
            mCloudOutputBytes = new byte[MAX_CLOUD_OUTPUT_LENGTH];
        }
        if (mOutputCloudChars == null) {
            mOutputCloudChars = new char[MAX_COMPOSING_LENGTH * 2];
        }
        if (mCloudWord == null) {
            mCloudWord = new ArrayList<CharSequence>();
        }
        if (mCloudCorrect == null) {
            mCloudCorrect = new ArrayList<Boolean>();
        }
        setParameter(IME_PARAM_CLOUD, 1);
    }

    public void destroyCloudInput() {
        // Drops the output buffers and lists but keeps mCloudInputBytes, then switches cloud input
        // off; getCloudWord returns null until initCloudInput runs again.
        if (mIMEInterface == null) {
            return;
        }
        mCloudOutputBytes = null;
        mOutputCloudChars = null;
        mCloudWord = null;
        mCloudCorrect = null;
        setParameter(IME_PARAM_CLOUD, 0);
    }

    public void resetCloudInput() {
        // Setting the download length to -1 makes getCloudResult return false until a caller sets
        // a new length; the word and correction lists are emptied in place.
        if (mIMEInterface == null) {
            return;
        }
        mCloudDownLen = -1;
        if (mCloudWord != null) {
            mCloudWord.clear();
        }
        if (mCloudCorrect != null) {
            mCloudCorrect.clear();
        }
    }

    public boolean getCloudStream() {
        // The engine writes the request into mCloudInputBytes; any non-OK result sets the upload
        // length to -1. Otherwise the length comes from the first two bytes, capped at 4096, and
        // true means it is positive: bytes 0x10 and 0x02 give 16 + 512 = 528.
        if (mIMEInterface == null) {
            return false;
        }
        if (mCloudInputBytes == null) {
            initCloudInput();
        }
        if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) != IME_OK) {
            mCloudUploadLen = -1;
            return false;
        }
        // the first two bytes hold the length, low byte first
        mCloudUploadLen = (mCloudInputBytes[0] & 0xff) + ((mCloudInputBytes[1] & 0xff) << 8);
        mCloudUploadLen = mCloudUploadLen > MAX_CLOUD_INPUT_LENGTH ? MAX_CLOUD_INPUT_LENGTH : mCloudUploadLen;
        return mCloudUploadLen > 0;
    }

    public boolean getFreedomCloudStream() {
        // Unlike getCloudStream, only IME_NO_CLOUD counts as failure, and it keeps the previous
        // mCloudUploadLen. Any other result, IME_ERROR included, goes on to read the length bytes.
        if (mIMEInterface == null) {
            return false;
        }
        if (mCloudInputBytes == null) {
            initCloudInput();
        }
        if (getCloudParameter(mCloudInputBytes, MAX_CLOUD_INPUT_LENGTH) == IME_NO_CLOUD) {
            return false;
        }
        // the first two bytes hold the length, low byte first
        mCloudUploadLen = (mCloudInputBytes[0] & 0xff) + ((mCloudInputBytes[1] & 0xff) << 8);
        mCloudUploadLen = mCloudUploadLen > MAX_CLOUD_INPUT_LENGTH ? MAX_CLOUD_INPUT_LENGTH : mCloudUploadLen;
        return mCloudUploadLen > 0;
    }

    public boolean getCloudResult() {
        // Needs a caller to put the response into the public mCloudOutputBytes and set
        // mCloudDownLen to zero or more. Up to 512 bytes are copied and decoded into
        // mOutputCloudChars: char 0 is the count, chars 1 to count are correction flags, and words
        // follow, so count 2 puts flags at 1 and 2 and words from index 3.
        if (mIMEInterface != null && mCloudDownLen >= 0) {
            if (mCloudOutputBytes == null || mOutputCloudChars == null) {
                initCloudInput();
            }
            mCloudDownLen = mCloudDownLen > MAX_CLOUD_OUTPUT_LENGTH ? MAX_CLOUD_OUTPUT_LENGTH : mCloudDownLen;
            byte[] data = new byte[mCloudDownLen];
            System.arraycopy(mCloudOutputBytes, 0, data, 0, mCloudDownLen);
            if (cloudPredict(data, mCloudDownLen, mOutputCloudChars) == IME_OK) {
                int count = mOutputCloudChars[0];
                if (!spitCloudCorrectData(mCloudCorrect, mOutputCloudChars, count, 1)) {
                    return false;
                }
                if (spitCloudResult(mCloudWord, mOutputCloudChars, count, 1 + count)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getCloudCacheResult() {
        // Replays the request last built by getCloudStream, the first mCloudUploadLen bytes of
        // mCloudInputBytes, against the engine's cache and parses the reply with the same layout
        // as getCloudResult. False when no positive upload length is recorded.
        if (mIMEInterface != null && mOutputChars != null) {
            if (mOutputCloudChars == null) {
                initCloudInput();
            }
            if (mCloudUploadLen <= 0) {
                return false;
            }
            if (getCloudCacheResult(mCloudInputBytes, mCloudUploadLen, mOutputCloudChars) == IME_OK) {
                int count = mOutputCloudChars[0];
                if (!spitCloudCorrectData(mCloudCorrect, mOutputCloudChars, count, 1)) {
                    return false;
                }
                if (spitCloudResult(mCloudWord, mOutputCloudChars, count, 1 + count)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getCloudWhiteDogInfo(int index) {
        // Needs mOutputCloudChars from initCloudInput. A value is built from the first two chars
        // and one word read from index 2; the value is prepended as text, and true means the list
        // holds exactly that value and one word. Chars 5 and 1 give 5 + 65536 = 65541.
        if (mIMEInterface != null && mOutputCloudChars != null && index >= 0) {
            if (getCloudWhiteDogInfo(index, mOutputCloudChars) != IME_OK) {
                return false;
            }
            // the first two chars hold a 32-bit value, low half first
            int value = mOutputCloudChars[0] + ((mOutputCloudChars[1] << 16) & ~0xffff);
            boolean result = spitCloudResult(mCloudWord, mOutputCloudChars, 1, 2);
            mCloudWord.add(0, String.valueOf(value));
            if (result && mCloudWord.size() == 2) {
                return true;
            }
        }
        return false;
    }

    public List<CharSequence> getCloudWord() {
        // Returns the live list, which later cloud calls clear and refill.
        return mCloudWord;
    }

    public List<Boolean> getCloudCorrect() {
        return mCloudCorrect;
    }

    public byte[] getmCloudInputBytes() {
        return mCloudInputBytes;
    }

    // --------------------------init methods-----------------------------------------------------------------
    public native int setFloatCandCodeWindowShown(boolean value);

    private native void getNextSuggestKeyEN(char[] value);

    private native int getNextSuggestKeyPinyin(char[] inputText, char[] key, byte[] value);

    private native int handleInputNative(int keyCode, int keyState, int extra);

    private native int handleInputNative(int keyCode, int keyState, int extra, short x, short y);

    private native int handleInputNative(int keyCode, String letters, int keyState);

    private native void resetNative();

    private native void getWordData(byte[] data);

    public byte[] getWordData() {
        // Zeros the shared buffer before the native fill; the returned array is that buffer, so
        // the next call overwrites what the caller holds.
        Arrays.fill(mOutputBytes, (byte) 0);
        getWordData(mOutputBytes);
        return mOutputBytes;
    }

    public int handleInput(int keyCode, int keyState, int extra) {
        // The window offset is saved into mLastLocalOffset and reset to 0, because new input
        // restarts the candidate list at its first page; resetLocalOffset and restoreSourceState
        // bring the saved value back.
        mStatus = handleInputNative(keyCode, keyState, extra);
        mLastLocalOffset = mLocalOffset;
        mLocalOffset = 0;
        return mStatus;
    }

    public int handleInput(int keyCode, int keyState, int extra, int x, int y) {
        // Coordinates are narrowed to short before the native call.
        int status = handleInputNative(keyCode, keyState, extra, (short) x, (short) y);
        // key code -221 leaves the status untouched
        if (keyCode != -221) {
            mStatus = status;
        }
        mLastLocalOffset = mLocalOffset;
        mLocalOffset = 0;
        return mStatus;
    }

    public int handleInput(int keyCode, int[] keyList, int extra) {
        // Each int is narrowed to a char; unlike the other overloads, the window offsets are left
        // as they are.
        StringBuffer letters = new StringBuffer();
        for (int i = 0; i < keyList.length; i++) {
            letters.append((char) keyList[i]);
        }
        mStatus = handleInputNative(keyCode, letters.toString(), extra);
        return mStatus;
    }

    public int handleInputNativePublic(int keyCode, int keyState, int extra) {
        // Skips both the mStatus update and the offset bookkeeping.
        return handleInputNative(keyCode, keyState, extra);
    }

    // page down with key code -222, returns the number of candidates removed from the head
    public int handlePageDown(List<CharSequence> container, int pageSize) {
        // The cache counts as full at mCapacity entries. The loop pages the engine forward and
        // moves mLocalOffset one page each time. It stops either when the engine's page no longer
        // changes, in which case nothing is fetched or evicted, or when the offset passes the
        // cached entries. With 16 cached, pageSize 8 and offset 0, two page-downs bring the offset
        // to 16, and that page is then fetched and appended.
        boolean full = container.size() >= mCapacity;
        boolean cached = true;
        int removed = 0;
        int status;
        while (true) {
            status = handleInputNative(-222, 0, 0);
            if ((status & IME_PAGE_CHANGED) == 0) {
                full = false;
                break;
            }
            mLocalOffset += pageSize;
            if (mLocalOffset >= container.size()) {
                cached = false;
                break;
            }
        }
        // full can survive only the exit that leads to a fetch, so eviction happens only alongside
        // a fetch. It drops the first page and moves the offset back by the same amount, and the
        // caller learns from the return value how many head entries went.
        if (full) {
            mStringPool.collectGarbage(container, 0, pageSize);
            mLocalOffset -= pageSize;
            removed = pageSize;
        }
        if (!cached) {
            int count = getCandidatesNative(mOutputChars, CANDIDATES_CAPACITY, pageSize, IME_CANDIDATE_WORD);
            splitCandidates(mOutputChars, count, container, container.size());
        }
        // The end marker is added whenever the last status reports the last page, whether or not a
        // fetch happened.
        if ((status & IME_LAST_PAGE) != 0) {
            addNullCand(container);
        }
        return removed;
    }

    // page up with key code -223, returns the number of candidates removed from the tail
    public int handlePageUp(List<CharSequence> container, int pageSize) {
        // Full when one more page would pass capacity: with capacity 64 and pageSize 8, a size of
        // 60 exceeds 56.
        boolean full = container.size() > mCapacity - pageSize;
        boolean cached;
        // Pages the engine back and lowers the offset each time. It stops either when the engine's
        // page does not change, which counts as cached and fetches nothing, or when the offset
        // drops below 0, meaning the page comes before the cache.
        while (true) {
            if ((handleInputNative(-223, 0, 0) & IME_PAGE_CHANGED) == 0) {
                full = false;
                cached = true;
                break;
            }
            mLocalOffset -= pageSize;
            if (mLocalOffset < 0) {
                cached = false;
                break;
            }
        }
        int removed;
        if (full) {
            // Rounds the size up to a multiple of pageSize and steps back one page to find the
            // last block: size 60 with pageSize 8 gives (67 & ~7) - 8 = 56, so entries 56 to 59 go
            // back to the pool.
            int start = ((container.size() + pageSize - 1) & ~(pageSize - 1)) - pageSize;
            mStringPool.collectGarbage(container, start, container.size());
            removed = pageSize;
        } else {
            removed = 0;
        }
        if (!cached) {
            int count = getCandidatesNative(mOutputChars, CANDIDATES_CAPACITY, pageSize, IME_CANDIDATE_WORD);
            // Fetched candidates go in at index 0, because they come before everything already
            // cached, and the engine's page is then at the head of the container.
            splitCandidates(mOutputChars, count, container, 0);
            // Brings the offset back to non-negative now that a page sits in front of the old
            // entries.
            mLocalOffset += pageSize;
        }
        return removed;
    }

    public void restoreSourceState(List<CharSequence> container, int pageSize, int offset) {
        // Restores the offset saved by the last handleInput and replays page-downs so the engine's
        // page matches the cache, adding one page to offset when more than one page is cached.
        // Offset 16, pageSize 8 and size 24 become 24, so up to three page-downs run, stopping
        // early once the engine no longer changes page.
        mLocalOffset = mLastLocalOffset;
        if (container.size() > pageSize) {
            offset += pageSize;
        }
        // page down until the offset is reached or no more pages
        for (; offset > 0 && (handleInputNative(-222, 0, 0) & IME_PAGE_CHANGED) != 0; offset -= pageSize) {
        }
        // With more than one page cached, the offset is kept away from 0.
        if (container.size() > pageSize && mLocalOffset == 0) {
            mLocalOffset += pageSize;
        }
    }

    public void resetLocalOffset() {
        mLocalOffset = mLastLocalOffset;
    }

    public int refresh() {
        // Goes through handleInput, so the status is stored and the window offset reset.
        return handleInput(-254, 0, IME_COMPOSING_DONE);
    }

    public int refreshCandidates() {
        return refreshCandidatesNative();
    }

    public int refreshComposing(int type) {
        // The extra argument packs type into the upper 16 bits and IME_COMPOSING_TEXT into bit 0:
        // type 2 gives 0x20001. mStatus is updated but the offsets are not.
        mStatus = handleInputNative(-254, 0, (type << 16) | IME_COMPOSING_TEXT);
        return mStatus;
    }

    public void refreshComposingWithoutStatus(int type) {
        // Same engine call as refreshComposing, with the status thrown away.
        handleInputNative(-254, 0, (type << 16) | IME_COMPOSING_TEXT);
    }

    public void reset() {
        // Clears the Java-side status as well, so flags from before the reset do not steer later
        // composing reads.
        mStatus = 0;
        resetNative();
    }

    public void resetNativePublic() {
        resetNative();
    }

    public native void endSuccessiveInput();

    // --------------------------Get End Word Info-----------------------------------
    public native int getEnterCommittedText(char[] text);

    public int getEnterCommittedText(StringBuilder text) {
        // Clears the builder, returns -1 when the engine has nothing, and otherwise copies count
        // chars out of the shared buffer.
        text.setLength(0);
        int count = getEnterCommittedText(mOutputChars);
        if (count <= 0) {
            return -1;
        }

        text.append(mOutputChars, 0, count);
        return count;
    }

    // --------------------------Get status info-----------------------------------
    private native int getCandidatesNative(char[] buff, int maxLen, int maxCount, int kind);

    /**
     * Lets callers fill their own buffer instead of the shared one.
     */
    public int getCandidatesNativePublic(char[] buff, int maxLen, int maxCount, int kind) {
        return getCandidatesNative(buff, maxLen, maxCount, kind);
    }

    public void splitCandidatesPublic(char[] buff, int count, List<CharSequence> target, int offset) {
        splitCandidates(buff, count, target, offset);
    }

    private native int getCommittedAndChoosenInputTextNative(char[] composingText);

    private native int getComposingTextNative(char[] composingText, int len);

    public void getComposingTextNativePublic(char[] composingText, int len) {
        // The native count is discarded, so the caller cannot tell how much was written.
        getComposingTextNative(composingText, len);
    }

    private native int getCommitWordPinyinNative(char[] composingText, int len);

    public int getCommittedAndChoosenInputText(StringBuilder code) {
        // Same clear, fetch and copy pattern as getEnterCommittedText, returning -1 when empty.
        code.setLength(0);
        int count = getCommittedAndChoosenInputTextNative(mOutputChars);
        if (count <= 0) {
            return -1;
        }
        code.append(mOutputChars, 0, count);
        return count;

    }

    public native boolean getHistoryInputStatis(int[] histories);

    public native boolean resetInputStatis();

    public native boolean inputStatisAddWord(int word, int time, int type);

    public native void handleUserInputNative(int id, char[] input);

    private native int getInputTextNative(char[] buff);

    public void getInputTextNativePublic(char[] buff) {
        getInputTextNative(buff);
    }

    public int getInputText(StringBuilder text) {
        // Same pattern, reading the raw input text; -1 when empty.
        text.setLength(0);
        int count = getInputTextNative(mOutputChars);
        if (count <= 0) {
            return -1;
        }
        text.append(mOutputChars, 0, count);
        return count;
    }

    public int getInputText(ArrayList<Short> codes) {
        // Appends to codes without clearing it, narrowing each char to short; the native count is
        // returned even when negative, in which case nothing is added.
        int count = getInputTextNative(mOutputChars);
        for (int i = 0; i < count; i++) {
            codes.add(Short.valueOf((short) mOutputChars[i]));
        }
        return count;
    }

    // each code is followed by its x and y position
    public int getInputTextWithPos(ArrayList<Short> codes) {
        // Adds code, x and y triplets, so 2 inputs give 6 entries. The three counts must agree;
        // otherwise nothing is added and 0 is returned.
        int count = getInputTextNative(mOutputChars);
        int countX = getInputTextRelativeXNative(mOutputPosX);
        int countY = getInputTextRelativeYNative(mOutputPosY);
        if (count == countX && count == countY) {
            for (int i = 0; i < count; i++) {
                codes.add(Short.valueOf((short) mOutputChars[i]));
                codes.add(Short.valueOf(mOutputPosX[i]));
                codes.add(Short.valueOf(mOutputPosY[i]));
            }
            return count;
        }
        return 0;
    }

    public native int getUnCommittedLengthNative();

    /**
     * 将上屏的拼音同步到UI输入框
     *
     * @param pinyin
     * @return
     */
    public int updateCommitWordPinyin(StringBuilder pinyin) {
        // Reads up to 1024 chars; a non-positive native number is returned as it is, with pinyin
        // left empty.
        pinyin.setLength(0);
        int number = getCommitWordPinyinNative(mOutputChars, MAX_COMMITPINYIN_LENGTH);

        if (number <= 0) {
            return number;
        }

        pinyin.append(mOutputChars, 0, number);

        return number;
    }

    public native int invalidateCommitWordPinyinNative();

    private native int getKeyCorrectResultNative(char[] keyCorrectResult, int len);

    public int getKeyCorrectResult(StringBuilder candidate, StringBuilder code) {
        // Same flow as getPosCorrectResult, using the key-correction result.
        int result = getKeyCorrectResultNative(mOutputChars, MAX_CORRECT_RESULT_LENGTH);
        if (result >= 0 && mOutputChars != null) {
            splitCorrectResult(mOutputChars, candidate, code);
            return result;
        }
        return -1;
    }

    private native int getFloatSelectedCodeNative(char[] correct);

    public int getFloatSelectedCode(char[] correct) {
        return getFloatSelectedCodeNative(correct);
    }

    public native int getUnCommittedText(char[] text);

    public native int getCommittedLengthNative();

    public native int isComposingFullNative();

    private native int refreshCandidatesNative();

    private native int getInputTextRelativeXNative(short[] xbuff);

    private native int getInputTextRelativeYNative(short[] ybuff);

    public native int getHWMarkedPinyin(char code, boolean Tone, char[] str);

    public void getHWMarkedPinyinString(char code, boolean tone, StringBuilder pinyin) {
        // Zeros the whole shared buffer first and appends only when count is 1 to 37, so failed or
        // longer results leave pinyin empty.
        Arrays.fill(mOutputChars, (char) 0);
        pinyin.setLength(0);
        int count = getHWMarkedPinyin(code, tone, mOutputChars);
        if (count > 0 && count <= MAX_HW_MARKED_PINYIN_LENGTH) {
            pinyin.append(mOutputChars, 0, count);
        }
    }

    //-----------------------annotate apis-----------------------------
    private native int getNextDigitCandidateCodeNative(char[] buff);

    public int getNextDigitCandidateCode(char[] buff) {
        return getNextDigitCandidateCodeNative(buff);
    }

    public native int getCandidateProbableNumNative();

    public native int getComposingInfo(int type);

    public native int getCoreInfo(int type);

    public boolean haveCoreMijiInfo() {
        // A positive core info value means the data is present.
        return getCoreInfo(IME_CORE_INFO_HAVE_CORE_MIJI) > 0;
    }

    public native int getCorrectInfo(int correctInfo, int position, short[] outPos);

    public int getCorrectMarkTypeAndPosForSmartSearch(int position, StringBuilder types, StringBuilder positions) {
        // Each short holds a mark type in its low byte and a position in its upper byte, and
        // values are joined with '#': 0x0301 and 0x0502 give types "1#2" and positions "3#5". A
        // count of 0 or less leaves both empty.
        types.setLength(0);
        positions.setLength(0);
        int count = getCorrectInfo(IME_CORRECT_INFO_INPUT, position, mOutputCorrectInfo);
        for (int i = 0; i < count; i++) {
            // low byte is the mark type, high byte the position
            types.append(mOutputCorrectInfo[i] & 0xff);
            positions.append(mOutputCorrectInfo[i] >> 8);
            if (i < count - 1) {
                types.append("#");
                positions.append("#");
            }
        }
        return count;
    }

    public Map<String, String> getSmartSearchKeyValueMap() {
        return mSmartSearchKeyValueMap;
    }

    public Map<String, String> getSmartSearchPingbackKeyValueMap() {
        return mSmartSearchPingbackKeyValueMap;
    }

    public native void updateSelectionNative(int index);

    public native boolean isLastPage();

    public native String SimToTraConvertWord(String simplified);

    public native String TraToSimConvertWord(String traditional);

    public native int buildExtCellDict(byte[][] paths, int count, int totalSize, int largestSize, String outDir, byte[] result);

    public native int buildCellDict(byte[][] paths, int count, int totalSize, int largestSize, String outDir, byte[] result, boolean downFlag);

    public native int buildUpdateApp(byte[] streambuff1, byte[] streamNewAddr1, byte[] streamOldAddr);

    public native boolean profileNameForSpeechRecognition(
            String sgContent, char[] readchar);

    public void getNextSuggestKey_EN(char[] letter) {
        getNextSuggestKeyEN(letter);
    }

    public int getNextSuggestKey_Pinyin(char[] key, byte[] correction) {
        // Puts the input text into the shared buffer, which the native suggestion call then reads;
        // -1 when there is no input.
        final int inputLength = getInputTextNative(mOutputChars);
        if (inputLength <= 0) {
            return -1;
        }
        return getNextSuggestKeyPinyin(mOutputChars, key, correction);
    }

    public byte[] getCloudOutputBytes() {

        return mCloudOutputBytes;
    }

    public native int isTimeAwareAdjustCandidate(int type);

    public boolean isTimeAwareAdjust(int currType) {
        // Any non-zero native value counts as true.
        return isTimeAwareAdjustCandidate(currType) != 0;
    }

    public native int isContextAwareAdjustCandidate(int position);

    public boolean isContextAwareAdjust(int position) {
        return isContextAwareAdjustCandidate(position) != 0;
    }

    public native void setSentenceStart();

    public int getContextAwareAdjustType(int type) {
        // Returns the raw value from the same native call isContextAwareAdjust uses.
        return isContextAwareAdjustCandidate(type);
    }

    public int getUnCommittedText(StringBuilder text) {
        // Same clear, fetch and copy pattern; -1 when nothing is uncommitted.
        text.setLength(0);
        int count = getUnCommittedText(mOutputChars);
        if (count <= 0) {
            return -1;

        }
        text.append(mOutputChars, 0, count);

        return count;
    }

    public native boolean CheckKernelAndDict();

    /**
     * 提供给手写下特殊处理的内核接口
     *
     * @param words
     */
    public void selectHWCandidate(CharSequence words) {
        // Copies into the 64-char mCaFirstWord and NUL-terminates, so words may hold at most 63
        // chars; null or empty input sends nothing.
        if (words != null && words.length() > 0) {
            Arrays.fill(mCaFirstWord, (char) 0);
            for (int i = 0; i < words.length(); i++) {
                mCaFirstWord[i] = words.charAt(i);
            }
            mCaFirstWord[words.length()] = 0;
            selectHWCandidate(mCaFirstWord);
        }
    }

    public native void selectHWCandidate(char[] candidate);

    // ---------------内核词库分级定制用模板通知接口--------------------------
    public native void uninstallObserver(String msg);

    public native int getFirstCandBeforeCaAdjust(char[] firstWord);

    public int getFirstCandBeforeCaAdjust(StringBuilder word) {
        // The native call writes a word into mCaFirstWord, the same buffer selectHWCandidate uses.
        // Its length is found by scanning for a NUL: no NUL in 64 chars, or an empty word, gives
        // -1. Otherwise the builder is replaced with the word and the native result is returned.
        int result = getFirstCandBeforeCaAdjust(mCaFirstWord);
        int length = 0;
        while (true) {
            if (length >= mCaFirstWord.length) {
                length = -1;
                break;
            }
            if (mCaFirstWord[length] == 0) {
                break;
            }
            length++;
        }
        if (length <= 0) {
            return -1;
        }
        word.setLength(0);
        word.append(mCaFirstWord, 0, length);
        return result;
    }

    public native boolean GetDefaultAssociateOpen();

    public native int GetKernelFormatNum();
}
