/*
 * Holds process-wide input settings in one lazily created instance. loadSettings reads stored
 * values through Speaker.getInstance() into public fields that other code reads directly; for
 * example, the alpha keyboard uses alphaSelectionDistance in its row-step threshold. setKeyboard
 * must be called before loadSettings(true) for the stored associating flag to reach the keyboard.
 * The remaining state is flags and strings that other code sets and reads: package name, label,
 * readiness, context-menu visibility and the emotion hint.
 */
package com.elvator.inputmethod.session;

import android.os.Handler;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.SoftKeyboard;

public class InputSettings {
    private static InputSettings instance;

    private SoftKeyboard keyboard = null;
    private boolean contextMenuShown = false;
    private boolean emotionHintEnabled = true;
    private boolean ready = false;

    private String packageName = null;

    public int characterSelectionDistance = 2;
    /**
     * The alpha keyboard multiplies this by 20 to get its row-step distance. loadSettings replaces
     * stored values of zero or less with 2.
     */
    public int alphaSelectionDistance = 2;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * initializes this class.
     */
    public static Handler handler = new Handler();

    private String label = "";

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static InputSettings getInstance() {
        if (instance != null) return instance;
        instance = new InputSettings();
        return instance;
    }

    // 一些全局设置
    public int chineseInputMode;
    public boolean mwPrompt;
    public int letterPrompting;
    public int inputMethod;
    public boolean speakDetailForWords;
    public boolean associatingEnabled;
    public boolean justShow24568Key = true;

    public int doubleInputMode;
    public int bfChineseInputMode;

    //字母相关设置
    public boolean explainAlphaCaseSensitive;
    public boolean explainAlphaIndex;
    //符号相关设置
    public boolean explainSymbol;
    public boolean explainSymbolCnEnSensitive;

    public String getPackageName() {
        return packageName;
    }

    public void setKeyboard(SoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Can run again after the first call; isFirstTime only controls whether associatingEnabled is
     * pushed into the keyboard.
     */
    public void loadSettings(boolean isFirstTime) {

        // The default depends on CommonUtils.prefersFixedIntelligentInput: 7 when it holds, otherwise 2.
        chineseInputMode = Speaker.getInstance().getInt("ChineseInputmode",
                CommonUtils.prefersFixedIntelligentInput() ? 7 : 2);
        inputMethod = Speaker.getInstance().getInt("Inputmethod", 1);
        associatingEnabled = Speaker.getInstance().getBoolean("AssociatingEnabled", true);
        mwPrompt = Speaker.getInstance().getBoolean("MWPrompt", true);
        if (keyboard != null && isFirstTime) {
            keyboard.setAssociating(associatingEnabled);
        }
        characterSelectionDistance = Speaker.getInstance().getInt("CharacterSelectionDistance", 2);
        if (characterSelectionDistance <= 0) {
            characterSelectionDistance = 2;
        }
        alphaSelectionDistance = Speaker.getInstance().getInt("AlphaSelectionDistance", 2);
        // Example: a stored 0 or -1 becomes 2, which gives the alpha keyboard a threshold of 2 *
        // 20 - 2 = 38.
        if (alphaSelectionDistance <= 0) {
            alphaSelectionDistance = 2;
        }
        // When letter_prompting has never been stored (-1), it is derived from QPPrompt for input
        // method 1, from SPPrompt for 2, or set to 0 otherwise. The value is then written back so
        // later loads read it directly.
        if (Speaker.getInstance().getInt("letter_prompting", -1) == -1) {
            int im = Speaker.getInstance().getInt("Inputmethod", 1);
            int value = 0;
            switch (im) {
                case 1:
                    value = Speaker.getInstance().getInt("QPPrompt", 0);
                    break;
                case 2:
                    value = Speaker.getInstance().getInt("SPPrompt", 0);
                    break;
            }

            Speaker.getInstance().putInt("letter_prompting", value);
        }
        letterPrompting = Speaker.getInstance().getInt("letter_prompting", 0);
        bfChineseInputMode = Speaker.getInstance().getInt("BFChineseInputmode", 2);

        Speaker.getInstance().getInt("NavKeyboardSwitchMode", 0);
        Speaker.getInstance().getBoolean("SpeakerSwitchManually", true);
        Speaker.getInstance().getBoolean("VibrateWithVoice", false);
        Speaker.getInstance().getBoolean("EffectPromptOn", true);
        Speaker.getInstance().getBoolean("AllowFivewayKeyboard", false);
        speakDetailForWords = Speaker.getInstance().getBoolean("SpeakDetailForWords", true);
        justShow24568Key = Speaker.getInstance().getBoolean("JustShow24568Key", true);

        doubleInputMode = Speaker.getInstance().getInt("doubleinput", 6);

        explainAlphaCaseSensitive = Speaker.getInstance().getBoolean("ExplainAlphaCaseSensitive", true);

        explainAlphaIndex = Speaker.getInstance().getBoolean("ExplainAlphaIndex", true);

        // Inverted: the stored key holds the opposite flag, so with nothing stored explainSymbol
        // is false.
        explainSymbol = !Speaker.getInstance().getBoolean("NotExplainSymbol", true);
        explainSymbolCnEnSensitive = Speaker.getInstance().getBoolean("ExplainSymbolCnEnSensitive", true);
    }

    public SoftKeyboard getKeyboard() {
        return keyboard;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContextMenuShown(boolean contextMenuShown) {
        this.contextMenuShown = contextMenuShown;
    }

    /**
     * A label set to null reads back as an empty string.
     */
    public String getLabel() {
        return label != null ? label : "";
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isContextMenuShown() {
        return contextMenuShown;
    }

    public boolean isEmotionHintEnabled() {
        return emotionHintEnabled;
    }

    public void disableEmotionHint() {
        emotionHintEnabled = false;
    }

}
