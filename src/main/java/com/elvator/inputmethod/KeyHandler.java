package com.elvator.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.device.StoragePaths;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.activities.ClipboardPopup;
import com.elvator.inputmethod.alpha.AlphaKeyboard;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.alpha.CharacterPanel;
import com.elvator.inputmethod.alpha.NavigationMode;
import com.elvator.inputmethod.alpha.PinyinHelper;
import com.elvator.inputmethod.alpha.PunctuationPanel;
import com.elvator.inputmethod.alpha.SpecialKeyboardMode;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;

import java.text.MessageFormat;
import java.util.Random;

public class KeyHandler
{
  private static boolean deviceLenovoA588t;
  private static boolean deviceNiaoK13;
  private static boolean deviceUW2015;
  private static boolean deviceGioneeW900;
  private static boolean deviceGioneeW900S;
  private static boolean deviceTangweiTw2015;
  private static boolean deviceSamsungSmW2015;
  private static boolean deviceXiangmiW518;
  private static boolean deviceSamsungSmW2015Prefix;
  private static boolean deviceKonkaK77;
  public static boolean isSpecialMenuDevice;
  private static boolean deviceOukiT77;
  private static boolean deviceGioneeW909;
  public static boolean deviceHtF8Full;
  private static boolean deviceJklA28;
  public static boolean deviceNoainX7;
  public static boolean deviceN11;
  public static boolean deviceHtF8;
  public static boolean deviceSamsungW2016;
  public static boolean deviceSamsungG1600;
  public static boolean deviceCoobeX909;
  public static boolean deviceHc15;
  // Never set here; when true, media keys are passed on instead of being consumed
  public static boolean passMediaKeys;
  public static boolean deviceSamsungW2017;
  public static boolean deviceSgmsV5;
  public static boolean deviceSamsungG1650;
  public static boolean deviceSamsungW2018;
  public static boolean devicePhilipsS351f;
  public static boolean deviceSamsungW2019;
  public static boolean deviceSamsungG9298;
  public static boolean allowKeyFallback;
  private static boolean deviceGtB5510;
  private static boolean deviceGtB5330;
  private static boolean deviceSonyEricssonSk17i;
  private static boolean deviceHtcChacha;
  private static boolean deviceGioneeGn600;
  private static boolean modelW601;
  private static boolean devicePhilipsT939;
  private static boolean modelU2013;
  private static boolean modelSchW2013;
  private static boolean deviceChanghongA9800;
  private static boolean deviceDesayTs928;
  private static boolean deviceGioneeW800;
  private static boolean modelW2014;
  private static boolean modelM678a;
  private static boolean deviceW9388;
  private static boolean modelW789;
  private static boolean modelTm1;
  private static boolean deviceRatech72Wet;
  private static boolean deviceGioneeW808;
  private static boolean deviceBowayF3;
  private static boolean deviceUnistarQ168;
  static boolean dtmfSendPending;
  static boolean keyFilterEnabled = true;
  private static long keyDownTime;
  public static String volumeDownDoubleClickAction = "com.elvator.action.volumedown_dbclick";
  public static String volumeUpPressedAction = "com.elvator.action.volumeup_pressed";
  public static String softRightKeyAction = "com.elvator.action.keycode_soft_right";
  private static String asciiPunctuationChars = " ,.?:;!@\n";
  private static String fullWidthPunctuationChars = "\u3000\uff0c\u3002\uff1f\uff1a\uff1b\uff01\uffe5\n";
  public static int imeActionId;
  private static String currentPackageName;
  private static String[] keypadLetters = new String[] { " ", "@,.?", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
  private SparseArray<String> mediaKeyLabels = new SparseArray<>();
  private SparseArray<String> disabledKeyLabels = new SparseArray<>();
  private SparseIntArray keyToCharMap = new SparseIntArray();
  private SparseIntArray shiftKeyToCharMap = new SparseIntArray();
  private SparseIntArray keyRepeatIntervals = new SparseIntArray();
  private int lastDownKeyCode = 0;
  private int lastUpKeyCode = 0;
  private long lastDownEventTime = 0L;
  private long lastUpEventTime = 0L;
  private String asciiSymbols = "`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?";
  private String fullWidthSymbols = "\u00b7~\uff01\uff20\uff03\uffe5\uff05\u2026\uff06\uff0a\uff08\uff09-\u2014\uff1d\uff0b\u3010\uff5b\u3011\uff5d\u3001\uff5c\uff1b\uff1a\u2018\u201c\uff0c\u300a\u3002\u300b\u3001\uff1f";
  private String sk17iAsciiSymbols = "!$_=[-+*^#();\":&<]{\\~/>%|}";
  private String sk17iFullWidthSymbols = "\uff01\uffe5_\uff1d\u2019\uff0d\uff0b\uff0a\u00d7\uff03\uff08\uff09\uff1b\u201c\uff1a\uff06\u300a\u201d\uff5b\u3001\uff5e\uff0f\u300b\uff05\uff5c\uff5d";
  private String samsungGtAsciiSymbols = "_#}[<]%@^&;:'~()/>-=\u00a5\"+{$*";
  private String samsungGtFullWidthSymbols = "_\uff03\uff5d\u201c\u300a\u201d\uff05\uff20|\uff06\uff1b\uff1a\u2018\uff5e\uff08\uff09\uff0f\u300b\uff0d\uff1d\uffe5\u2019\uff0b\uff5b\uff04\uff0a";
  private String chachaAsciiSymbols = ")\"|>]^/_%-+=;:&~(#<!$'[}@{";
  private String chachaFullWidthSymbols = "\uff09\u201c\u201d\u300b\u3011\u2018\u2019\uff0d%\u2014\uff0b\uff1d\uff1b\uff1a\uff06\uff5e\uff08\uff03\u300a\uff01\uffe5\u2026\u3010\uff5d\uff20\uff5b";
  private long volumeUpTapTime = -1L;
  private long volumeDownTapTime = -1L;
  private int volumeUpCount = 0;
  private int volumeDownCount = 0;
  private boolean volumeUpHeld = false;
  private boolean volumeDownHeld = false;
  private Runnable volumeUpLongPressTask = new Runnable()
  {
      @Override
      public void run()
      {
    	  KeyHandler.sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_VOLUME_UP);
      }
  };
  private Runnable volumeDownLongPressTask = new Runnable()
  {
      @Override
      public void run()
      {
    	  KeyHandler.sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_VOLUME_DOWN);
      }
  };
  private Runnable resetTapCountTask = new Runnable()
  {
	  @Override
	  public void run()
	  {
	  	tapCount = 0;
	  	BaseGestureHandler.speakTextOrSelection(softKeyboard);
	  }
  };
  private int lastKeyCodeHandled = 0;
  private long lastKeyEventTime = 0L;
  private boolean pendingSpecialKey = false;
  private boolean shiftLeftDown = false;
  private boolean shiftRightDown = false;
  private char lastCommittedChar = '\u0000';
  private int pendingDigitKey = -1;
  private int keypadColumnIndex = 0;
  private int keypadRowIndex = 0;
  private char currentSymbolChar = '\u0000';
  private int starKeyHoldCount = 0;
  private int enterHoldCount = 0;
  private boolean poundHoldHandled = false;
  private boolean starHoldHandled = false;
  private boolean enterHoldHandled = false;
  private int tapCount = 0;
  private int pendingKeyCode = -1;
  private int pendingKeyAction = -1;
  private boolean pendingLongPress = false;
  private int touchExplorationState = 0;
  private boolean touchStateUnchecked = true;
  private TelephonyManager telephonyManager = null;
  private long lastCallStateCheckTime = 0L;
  private boolean pendingExitKey = false;
  private int wechatPressCount = 0;
  private boolean skipNextSpeak = false;
  private boolean longPressDone = false;
  private boolean selectKeyDown = false;
  private int wechatState = 0;

  private final SoftKeyboard softKeyboard;
  private final SharedPreferences prefs;

  public KeyHandler(SoftKeyboard service)
  {
    softKeyboard = service;
    prefs = PreferenceManager.getDefaultSharedPreferences(softKeyboard);
    initDeviceFlags();
  }

  private void startLongPress(int keyCode, int action) {
    pendingKeyCode = keyCode;
    if (volumeDownCount > 0 && volumeUpCount > 0) {
      volumeUpHeld = true;
      volumeDownHeld = true;
      pendingKeyCode = 419430400;
    }
    pendingKeyAction = action;
    pendingLongPress = true;

    Speaker.getInstance().setInt("CustomLongClickEffectKey", -1);
    if (prefs.getBoolean("LONG_PRESSED_PROMPT", true)) {
    	Speaker.getInstance().announce("\u8bf7\u677e\u624b\u6267\u884c\u957f[=chang2]\u6309\u64cd\u4f5c");
      prefs.edit().putBoolean("LONG_PRESSED_PROMPT", false).commit();
    }
  }

  	public static void deleteBeforeCursor(InputConnection ic) {
  		CharSequence lastChars = ic.getTextBeforeCursor(10, 0);
  		EmotionView.MatchResult m;
  		int deleteCount;
  		if (lastChars != null && lastChars.length() > 0 && (m = EmotionView.matchEnd(lastChars)) != null) {
  			deleteCount = m.getLength();
  		} else {
  			deleteCount = 1;
  		}
  		ic.deleteSurroundingText(deleteCount, 0);
  	}
  
  public static void sendKeyToEditor(SoftKeyboard softKeyboard, int code)
  {
    InputConnection ic = softKeyboard.getCurrentInputConnection();

    if (ic != null) {
      if (code == KeyEvent.KEYCODE_DEL) {
    	deleteBeforeCursor(ic);
        UndoHistory.getInstance().saveState();
      } else if (code == KeyEvent.KEYCODE_ENTER) {
    	String label = SoftKeyboard.actionLabel(imeActionId);
        Speaker.getInstance().speak(label);
        ic.performEditorAction(imeActionId);

        if ((imeActionId != EditorInfo.IME_ACTION_NONE) && (imeActionId != EditorInfo.IME_ACTION_DONE) && (imeActionId != EditorInfo.IME_ACTION_UNSPECIFIED)) {
          InputController controller = InputController.getInstance();
          if (controller != null) {
            CharacterPanel chinese = controller.chineseMode;
            if (chinese != null)
              chinese.reset();
          }
        }
        else {
        	softKeyboard.sendDownUpKeyEvents(code);
        }
      } else {
    	softKeyboard.sendDownUpKeyEvents(code);
        
        if (code == KeyEvent.KEYCODE_HEADSETHOOK) softKeyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_CALL);
      }

      if (code == KeyEvent.KEYCODE_SOFT_RIGHT) {
    	  softKeyboard.sendBroadcast(new Intent(softRightKeyAction));
      }
      
      BaseGestureHandler.selectionStart = -1;
    }
  }
  
  public static void setCurrentPackage(String packageName)
  {
    currentPackageName = packageName;
  }

  public static void setKeyFlags(boolean dtmfSend, boolean keyFilter)
  {
    dtmfSendPending = dtmfSend;
    keyFilterEnabled = keyFilter;
  }
  
  private boolean isKeyEventAccepted(int keyCode, KeyEvent event, boolean ringing) {
    if (ringing || event.getEventTime() - lastCallStateCheckTime < 5000L) {
    	lastCallStateCheckTime = event.getEventTime();
    	return true;	
    }
    return false;
  }

  private boolean commitKeyChar(InputConnection ic, boolean shiftPressed, int keyCode)
  {
    return commitKeyChar(ic, shiftPressed, keyCode, false, false);
  }

  private boolean commitKeyChar(InputConnection ic, boolean shiftPressed, int keyCode, boolean forceFullWidth)
  {
    return commitKeyChar(ic, shiftPressed, keyCode, false, forceFullWidth);
  }

  private boolean commitKeyChar(InputConnection ic, boolean shiftPressed, int keyCode, boolean numberOnly, boolean forceFullWidth)
  {
    char ascii;
    if (shiftPressed) {
      ascii = getShiftKeyChar(keyCode);
      if ((ascii == 0) && (keyCode >= 29) && (keyCode <= 54)) {
        ascii = (char) (keyCode + 65 - 29);
      }
    } else {
      ascii = getKeyChar(keyCode);
      if ((ascii == 0) && (keyCode >= 29) && (keyCode <= 54)) {
        ascii = (char) (keyCode + 97 - 29);
      }
    }
    int keyIndex = asciiSymbols.indexOf(ascii);
    if ((keyIndex >= 0) && ((!PunctuationPanel.englishMode) || (forceFullWidth)))
    {
      ascii = fullWidthSymbols.charAt(keyIndex);
    }

    // A repeated opening quote becomes the closing one
    if ((ascii == '\u2018') && (lastCommittedChar == '\u2018'))
    {
      ascii = '\u2019';
    }
    if ((ascii == '\u201c') && (lastCommittedChar == '\u201c'))
    {
      ascii = '\u201d';
    }

    lastCommittedChar = ascii;

    if ((ascii != 0) && (ic != null))
    {
      if (numberOnly)
      {
    	Speaker.getInstance().speak("\u6b64\u6a21\u5f0f\u4e0b\u53ea\u80fd\u8f93\u5165\u6570\u5b57\uff0c\u661f\u53f7\uff0c\u4e95\u53f7");
      } else {
        SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(ascii), String.valueOf(ascii), 1);
        StatsTracker.getInstance().trackPunctuation(softKeyboard, ascii);
      }
      return true;
    }

    return false;
  }

  public static String getCurrentPackage()
  {
    return currentPackageName;
  }

  private void sendLongPressKey(int keyCode, int action)
  {
    PhoneKeyController.sendImKeyEvent(softKeyboard, keyCode, action);
  }

  public static void sendKeyDown(SoftKeyboard keyboard, int keyCode)
  {
    InputConnection ic = keyboard.getCurrentInputConnection();
    if (ic != null) {
      keyDownTime = SystemClock.uptimeMillis();
      ic.sendKeyEvent(new KeyEvent(keyDownTime, keyDownTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
    }
  }

private void initDeviceFlags()
{
  mediaKeyLabels.clear();
  mediaKeyLabels.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "\u524d\u4e00\u9996\u6b4c");
  mediaKeyLabels.put(KeyEvent.KEYCODE_MEDIA_NEXT, "\u540e\u4e00\u9996\u6b4c");
  mediaKeyLabels.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "\u6b4c\u66f2\u64ad\u653e\u6682\u505c");

  disabledKeyLabels.clear();
  disabledKeyLabels.put(KeyEvent.KEYCODE_MUTE, "\u9759\u97f3\uff0c\u4e3a\u9632\u6b62\u8bef\u64cd\u4f5c\uff0c\u6b64\u952e\u5df2\u5c4f\u853d\u6389");

  keyToCharMap.clear();
  keyToCharMap.put(7, 48);
  keyToCharMap.put(8, 49);
  keyToCharMap.put(9, 50);
  keyToCharMap.put(10, 51);
  keyToCharMap.put(11, 52);
  keyToCharMap.put(12, 53);
  keyToCharMap.put(13, 54);
  keyToCharMap.put(14, 55);
  keyToCharMap.put(15, 56);
  keyToCharMap.put(16, 57);
  keyToCharMap.put(68, 96);
  keyToCharMap.put(69, 45);
  keyToCharMap.put(71, 91);
  keyToCharMap.put(72, 93);
  keyToCharMap.put(73, 92);
  keyToCharMap.put(75, 39);
  keyToCharMap.put(55, 44);
  keyToCharMap.put(56, 46);
  keyToCharMap.put(76, 47);
  keyToCharMap.put(74, 59);
  keyToCharMap.put(70, 61);
  keyToCharMap.put(62, 32);
  keyToCharMap.put(61, 9);

  shiftKeyToCharMap.clear();
  shiftKeyToCharMap.put(7, 41);
  shiftKeyToCharMap.put(8, 33);
  shiftKeyToCharMap.put(9, 64);
  shiftKeyToCharMap.put(10, 35);
  shiftKeyToCharMap.put(11, 36);
  shiftKeyToCharMap.put(12, 37);
  shiftKeyToCharMap.put(13, 94);
  shiftKeyToCharMap.put(14, 38);
  shiftKeyToCharMap.put(15, 42);
  shiftKeyToCharMap.put(16, 40);
  shiftKeyToCharMap.put(68, 126);
  shiftKeyToCharMap.put(69, 95);
  shiftKeyToCharMap.put(71, 123);
  shiftKeyToCharMap.put(72, 125);
  shiftKeyToCharMap.put(73, 124);
  shiftKeyToCharMap.put(75, 34);
  shiftKeyToCharMap.put(55, 60);
  shiftKeyToCharMap.put(56, 62);
  shiftKeyToCharMap.put(76, 63);
  shiftKeyToCharMap.put(74, 58);
  shiftKeyToCharMap.put(70, 43);

  String deviceKey = CommonUtils.getDeviceKey();
  CommonUtils.log("Util_", "key:" + deviceKey);

  deviceGtB5510 = deviceKey.equals("samsung_GT-B5510_GT-B5510");
  deviceSonyEricssonSk17i = deviceKey.equals("Sony Ericsson_SK17i_SK17i_1250-2205");
  deviceGtB5330 = deviceKey.startsWith("samsung_GT-B5330_");
  deviceHtcChacha = deviceKey.equals("HTC_HTC A810e_htc_chacha");
  deviceGioneeGn600 = deviceKey.startsWith("GiONEE_GiONEE GN600_");
  deviceGioneeW800 = deviceKey.equals("GiONEE_W800_GiONEE");
  devicePhilipsT939 = deviceKey.startsWith("Philips_Philips T939_");
  deviceChanghongA9800 = deviceKey.startsWith("Changhong_Changhong A9800");

  modelU2013 = "U2013".equals(Build.MODEL);
  modelSchW2013 = "SCH-W2013".equals(Build.MODEL);
  deviceDesayTs928 = (deviceKey.startsWith("Spreadtrum_DESAY TS928")) || ("DESAY TS928".equals(Build.MODEL));

  modelW2014 = Build.MODEL.contains("W2014");
  modelM678a = Build.MODEL.contains("M678A");
  modelW601 = Build.MODEL.contains("W601");
  modelW789 = Build.MODEL.contains("W789");
  modelTm1 = "TM1".equals(Build.MODEL);

  deviceRatech72Wet = "alps_ratech72_wet_rlk_jb3_ratech72_wet_rlk_jb3".equals(deviceKey);
  deviceGioneeW808 = "GiONEE_W808_GiONEE".equals(deviceKey);
  deviceBowayF3 = "BOWAY_BOWAY F3_boway72_t_jb3".equals(deviceKey);
  deviceUnistarQ168 = "alps_UNISTAR Q168_kpt72_wet_jb3".equals(deviceKey);
  deviceLenovoA588t = "Lenovo_LenovoA588t_LenovoA588t".equals(deviceKey);
  deviceNiaoK13 = "NIAO_K13_Z5".equals(deviceKey);
  deviceUW2015 = ("U W2015_U W2015_U W2015".equals(deviceKey)) || ("Uniscop_U W2015_U W2015".equals(deviceKey));
  deviceGioneeW900 = "GiONEE_W900_GiONEE".equals(deviceKey);
  deviceGioneeW900S = "GiONEE_W900S_W900S".equals(deviceKey);
  deviceTangweiTw2015 = ("Tangwei_TW2015_MSM8612".equals(deviceKey)) || ("Tangwei_TW2015_msm8212".equals(deviceKey));
  deviceSamsungSmW2015 = "Samsung_SM_W2015_MSM8612".equals(deviceKey);
  deviceXiangmiW518 = "xiangmi_W518_xiangmi".equals(deviceKey);
  deviceSamsungSmW2015Prefix = deviceKey.startsWith("samsung_SM-W2015_");
  deviceKonkaK77 = "KJ_KONKA K77_msm8x25q_n378_k77".equals(deviceKey);
  deviceOukiT77 = "OUKI_T77_T77".equals(deviceKey);
  deviceGioneeW909 = "GiONEE_W909_W909".equals(deviceKey);
  deviceHtF8Full = "alps_HT-F8_full_nx35asm".equals(deviceKey);
  deviceJklA28 = "JKL_JKL A28_JKL A28".equals(deviceKey);

  deviceCoobeX909 = deviceKey.equals("Coobe X909_Coobe X909_Coobe X909");
  deviceHc15 = deviceKey.equals("alps_HC15_HC15");
  isSpecialMenuDevice = (deviceKey.equals("alps_MY-2016_MY-2016")) || (deviceKey.equals("alps_DM-2016_DM-2016")) || (deviceCoobeX909) || (deviceHc15);

  deviceNoainX7 = (deviceKey.equals("NOAIN_NOAIN X7-C_NOAIN_X7-C")) || (deviceKey.equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc")) || (passMediaKeys);
  deviceN11 = deviceKey.equals("N11_N11_N11");
  deviceHtF8 = deviceKey.equals("alps_HT-F8_HT-F8");
  deviceSamsungW2016 = deviceKey.equals("samsung_SM-W2016_royceltectc");
  deviceSamsungG1600 = deviceKey.equals("samsung_SM-G1600_eliteltezc");
  deviceSamsungW2017 = deviceKey.equals("samsung_SM-W2017_veyronltectc");
  deviceSgmsV5 = deviceKey.equals("SGMSGMS_V5+_V5+");
  deviceSamsungG1650 = deviceKey.equals("samsung_SM-G1650_elitexltezc");
  deviceSamsungW2018 = deviceKey.equals("samsung_SM-W2018_kellyltezc");
  deviceSamsungW2019 = deviceKey.equals("samsung_SM-W2019_lykanltezc");
  devicePhilipsS351f = deviceKey.equals("Philips_Philips S351F_S351F_CN");
  deviceSamsungG9298 = deviceKey.equals("samsung_SM-G9298_venenoltezc");
  allowKeyFallback = true;

  deviceW9388 = deviceKey.equals("alps_W9388_W9388");

  if ((modelU2013) || (modelSchW2013) || (modelW2014) || (deviceTangweiTw2015) || (deviceSamsungSmW2015) || (deviceUW2015) || (deviceCoobeX909))
  {
    initKeyRepeatIntervals();
  }

  telephonyManager = ((TelephonyManager)softKeyboard.getSystemService(Context.TELEPHONY_SERVICE));
}

public static void sendKeyUp(SoftKeyboard softKeyboard, int keyCode)
{
  InputConnection ic = softKeyboard.getCurrentInputConnection();
  if (ic != null)
    ic.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), keyDownTime, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
}

private boolean isDpadModeEnabled()
{
  return Settings.System.getInt(softKeyboard.getContentResolver(), "dm.dpadkey.mode", 0) == 1;
}

public static boolean isSpecialDevice()
{
  return deviceGioneeGn600 || deviceGioneeW800 || devicePhilipsT939 || modelU2013 || modelSchW2013 || deviceChanghongA9800
      || deviceDesayTs928 || modelM678a || modelW2014 || deviceW9388 || modelW601 || modelW789 || modelTm1 || deviceRatech72Wet
      || deviceGioneeW808 || deviceBowayF3 || deviceUnistarQ168 || deviceLenovoA588t || deviceNiaoK13 || deviceUW2015
      || deviceGioneeW900 || deviceGioneeW900S || deviceTangweiTw2015 || deviceSamsungSmW2015 || deviceXiangmiW518
      || deviceKonkaK77 || isSpecialMenuDevice || deviceNoainX7 || deviceSamsungSmW2015Prefix || deviceOukiT77 || deviceGioneeW909
      || deviceHtF8Full || deviceJklA28 || deviceN11 || deviceHtF8 || deviceSamsungW2016 || deviceSamsungG1600 || deviceHc15
      || deviceSamsungW2017 || deviceSgmsV5 || deviceSamsungG1650 || deviceSamsungW2018 || deviceSamsungW2019
      || devicePhilipsS351f || deviceSamsungG9298 || allowKeyFallback;
}

private boolean isKeyIgnored(int keyCode)
{
  return false;
}

private boolean handleAiKey(int keyCode, KeyEvent event)
{
  if (keyCode == KeyEvent.KEYCODE_F11)
  {
    if (InputController.getInstance().isInactive()) {
      if (((event.getAction() == KeyEvent.ACTION_DOWN) && (!selectKeyDown)) || (event.getAction() == KeyEvent.ACTION_UP))
      {
        Intent intent = new Intent("com.elvator.dmvoice.aikey");
        intent.setPackage("com.elvator.dmvoice.tv");
        intent.putExtra("action", event.getAction());
        softKeyboard.startService(intent);
      }
    } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (!selectKeyDown)) {
      BaseGestureHandler modeHandler = InputController.getInstance().getCurrentMode();
      if (modeHandler != null) modeHandler.handleAction(modeHandler, 11);
    } else if ((event.getAction() == KeyEvent.ACTION_UP) && (!BaseGestureHandler.voiceInputIdle)) {
      InputController.getInstance().handleRecognitionKey(false);
    }
    selectKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
  } else {
    selectKeyDown = false;
  }
  return false;
}

private boolean isKeyboardGuideEnabled()
{
  return Settings.System.getInt(softKeyboard.getContentResolver(), "dm.keyboard.guide", 0) == 1;
}

private boolean handleStarKeyHold(int keyCode)
{
  if (keyCode == KeyEvent.KEYCODE_STAR) {
    starKeyHoldCount += 1;
    if ((starKeyHoldCount > 10) && (!starHoldHandled) && (!InputController.getInstance().isInactive())) {
      softKeyboard.refreshDrawView();
      starKeyHoldCount = 0;
      starHoldHandled = true;
    }
    return true;
  }
  return false;
}

private boolean isBackKeyFromDevice3(int keyCode, KeyEvent event)
{
  return (keyCode == KeyEvent.KEYCODE_BACK) && (deviceW9388) && (event.getDeviceId() == 3);
}

private boolean shouldHandleTouchExploration()
{
  if (!Speaker.getInstance().getFlag("ShouldHandleKey", true))
    return false;

  if ((deviceGioneeW800) && ("com.gionee.launcher".equals(currentPackageName)))
  {
    return false;
  }
  if ((currentPackageName == null) || (currentPackageName.startsWith("com.elvator.")) || (InputController.hasMaskViews()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN))
  {
    return false;
  }

  if (touchStateUnchecked) {
    touchExplorationState = Speaker.getInstance().getIntValue("TouchExplorationState", 0);
    touchStateUnchecked = false;
  }

  return (touchExplorationState != 0) && (touchExplorationState != 2) && (touchExplorationState == 1);
}

private boolean handleVolumeDownPress(int keyCode)
{
  boolean handled = false;
  if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    if (volumeDownCount == 0) volumeDownHeld = false;
    volumeDownCount += 1;
    if ((volumeDownCount > 10) && (!volumeDownHeld)) {
      volumeDownHeld = true;
      startLongPress(keyCode, 3);
    }
    handled = true;
  }
  return handled;
}

private boolean isBackKeyFromDevice1(int keyCode, KeyEvent event)
{
  return (keyCode == KeyEvent.KEYCODE_BACK) && (deviceW9388) && (event.getDeviceId() == 1);
}

private boolean handleVolumeUpPress(int keyCode)
{
  boolean handled = false;
  if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    if (volumeUpCount == 0) volumeUpHeld = false;
    volumeUpCount += 1;
    if ((volumeUpCount > 10) && (!volumeUpHeld)) {
      volumeUpHeld = true;
      startLongPress(keyCode, 3);
    }
    handled = true;
  }
  return handled;
}

private boolean handleDialpadDtmf(int keyCode, KeyEvent event)
{
  if (dtmfSendPending)
  {
    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
    {
      if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_POUND)
      {
        if (event.getAction() == KeyEvent.ACTION_UP) {
          String key = MessageFormat.format("dialpad_preset_{0}{1}", Character.valueOf(event.getDisplayLabel()), "_new_value");
          String value = Speaker.getInstance().getValue(key, "");

          if (Speaker.getInstance().getFlagValue("SENDDTMF_IN_SHORTCUT", false) && !TextUtils.isEmpty(value)) {
            // The digits go out on a thread of their own, so the pauses between them hold up no key.
            new Thread() {
              @Override
              public void run() {
            for (int i = 0; i < value.length(); i++)
            {
              Random random = new Random();

              try
              {
                Thread.sleep(200 + random.nextInt(100));
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }

              char keyChar = value.charAt(i);
              KeyHandler.sendKeyToEditor(InputSettings.getInstance().getKeyboard(), InputServiceForApp.keyCodeOf(keyChar));
            }
              }
            }.start();
          }
          else {
            KeyHandler.sendKeyToEditor(InputSettings.getInstance().getKeyboard(), keyCode);
          }
        }
        return true;
      }
    }
    else {
      dtmfSendPending = false;
    }
  }

  return false;
}

private boolean isEnterKey(int keyCode)
{
  return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER);
}

private boolean handleEnterOrPoundKey(int keyCode, KeyEvent event)
{
  if (!BaseGestureHandler.voiceInputIdle) {
    if ((keyCode == KeyEvent.KEYCODE_POUND) && (!poundHoldHandled)) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        InputController.getInstance().handleRecognitionKey(true);
      }
      return true;
    }
    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        InputController.getInstance().handleRecognitionKey(false);
      }
      return true;
    }
  }
  return false;
}

private boolean isNavOrEnterKey(int keyCode)
{
  return (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER);
}

private boolean isDirectionKey(int keyCode)
{
  return (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
}

private static boolean isMenuKeyOnSpecialDevice(int keyCode)
{
  return (keyCode == KeyEvent.KEYCODE_MENU) && (isSpecialMenuDevice);
}

public String getShortcutLabel(int keyCode)
{
  return mediaKeyLabels.get(keyCode);
}

public void initKeyRepeatIntervals()
{
  keyRepeatIntervals.put(67, 150);
  keyRepeatIntervals.put(19, 150);
  keyRepeatIntervals.put(20, 150);
  keyRepeatIntervals.put(21, 150);
  keyRepeatIntervals.put(22, 150);
  keyRepeatIntervals.put(7, 250);
  keyRepeatIntervals.put(8, 250);
  keyRepeatIntervals.put(9, 250);
  keyRepeatIntervals.put(10, 250);
  keyRepeatIntervals.put(11, 250);
  keyRepeatIntervals.put(12, 250);
  keyRepeatIntervals.put(13, 250);
  keyRepeatIntervals.put(14, 250);
  keyRepeatIntervals.put(15, 250);
  keyRepeatIntervals.put(16, 250);
  keyRepeatIntervals.put(17, 250);
  keyRepeatIntervals.put(18, 250);
  keyRepeatIntervals.put(4, 50);
  keyRepeatIntervals.put(23, 50);
}

public boolean isRepeatedDown(int keyCode, KeyEvent event)
{
  if ((modelU2013) || (modelSchW2013) || (modelW2014) || (deviceTangweiTw2015) || (deviceSamsungSmW2015) || (deviceUW2015) || (deviceCoobeX909))
  {
    int interval = keyRepeatIntervals.get(keyCode);
    if (interval > 0) {
      if ((keyCode == lastDownKeyCode) && (event.getEventTime() - lastDownEventTime < interval)) {
        return true;
      }
      lastDownKeyCode = keyCode;
      lastDownEventTime = event.getEventTime();
    }
  }
  return false;
}

public char getKeyChar(int keyCode)
{
  return (char)keyToCharMap.get(keyCode);
}

public boolean isRepeatedUp(int keyCode, KeyEvent event)
{
  if ((modelU2013) || (modelSchW2013) || (modelW2014) || (deviceTangweiTw2015) || (deviceSamsungSmW2015) || (deviceUW2015) || (deviceCoobeX909))
  {
    int interval = keyRepeatIntervals.get(keyCode);
    if (interval > 0) {
      if ((keyCode == lastUpKeyCode) && (event.getEventTime() - lastUpEventTime < interval)) {
        return true;
      }
      lastUpKeyCode = keyCode;
      lastUpEventTime = event.getEventTime();
    }
  }
  return false;
}

public String getDisabledKeyLabel(int keyCode)
{
  return disabledKeyLabels.get(keyCode);
}

public boolean onKeyDown(int keyCode, KeyEvent event)
{
  if (handleAiKey(keyCode, event)) return true;
  if (isKeyboardGuideEnabled()) return false;

  if (TextUtils.equals("com.tencent.karaoketv.module.ugc.ui.WorkPlayActivity", Speaker.getInstance().getText("com.elvator.phoneapp.lastscreen.screenname", null)))
  {
    return false;
  }

  if (PhoneKeyController.getInstance(softKeyboard).onKeyDown(keyCode, event)) {
    return true;
  }

  if (PhoneKeyController.getInstance(softKeyboard).hasPhoneKeys() && ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) || (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_CALL)))
  {
    return !passMediaKeys || keyCode == KeyEvent.KEYCODE_CALL;
  }

  if (handleDialpadDtmf(keyCode, event)) {
    return true;
  }
  if (((deviceTangweiTw2015) || (deviceSamsungSmW2015) || (deviceCoobeX909) || (deviceHc15) || (allowKeyFallback)) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
    keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
  }
  skipNextSpeak = false;

  InputController inputController = InputController.getInstance();
  if ((inputController != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (inputController.isRecognizing()))
  {
    return true;
  }

  if (ClipboardPopup.getInstance().isShowing()) {
    ClipboardPopup.getInstance().onKeyEvent(softKeyboard, event);
    return true;
  }

  if (softKeyboard.isHelperActive()) {
    if (isDirectionKey(keyCode)) {
      softKeyboard.sendHelperKey(keyCode);
      return true;
    }
    if ((isEnterKey(keyCode)) || (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      return true;
    }
  }

  if (InputSettings.getInstance().isContextMenuShown()) {
    if (isDirectionKey(keyCode)) {
      sendLongPressKey(keyCode, 1);
      return true;
    }
    if ((isEnterKey(keyCode)) || (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      return true;
    }
  }

  if (!isSpecialMenuDevice && !deviceNoainX7 && (isNavOrEnterKey(keyCode) || keyCode == 61 || keyCode == 221)
      && (keyCode == 61 || keyCode == 221 || shouldHandleTouchExploration()))
  {
    if ((keyCode != 61 && !isEnterKey(keyCode)) || !deviceLenovoA588t) {
      if ((keyCode == 221) && (deviceKonkaK77)) {
        sendLongPressKey(61, 4);
        return true;
      }
      if ((isEnterKey(keyCode)) && (deviceKonkaK77)) {
        sendLongPressKey(keyCode, 4);
        return true;
      }
      if ((isEnterKey(keyCode)) && ("alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceKey()))) {
        if (!longPressDone) {
          sendLongPressKey(keyCode, 4);
          longPressDone = true;
        }
        return true;
      }
      if ((isEnterKey(keyCode)) && ("U W2015_U W2015_U W2015".equals(CommonUtils.getDeviceKey()))) {
        if (!longPressDone) {
          sendLongPressKey(keyCode, 4);
          longPressDone = true;
        }
        return true;
      }
      if ((isEnterKey(keyCode)) && (CommonUtils.getDeviceKey().startsWith("Tangwei_TW2015_"))) {
        if (!longPressDone) {
          sendLongPressKey(KeyEvent.KEYCODE_DPAD_CENTER, 4);
          longPressDone = true;
        }
        return true;
      }
      if ((isEnterKey(keyCode)) && ("com.tencent.mm".equals(currentPackageName)))
      {
        wechatPressCount += 1;
        if (wechatPressCount > 3) {
          if (wechatState == 1)
          {
            if (Speaker.getInstance().getFlagValue("GotTrueSpeakButton", false))
            {
              sendKeyDown(softKeyboard, KeyEvent.KEYCODE_DPAD_CENTER);
              wechatState = 2;
              return true;
            }
          }
          else
          {
            if (wechatState == 2)
            {
              sendKeyDown(softKeyboard, KeyEvent.KEYCODE_DPAD_CENTER);
              return true;
            }
            if (Speaker.getInstance().getFlagValue("GotSpeakButton", false))
            {
              Speaker.getInstance().setFlag("StartSearchKey", true);
              wechatState = 1;
              return true;
            }
          }
        }
      }
      return isDpadModeEnabled();
    }
    if (!longPressDone)
    {
      sendLongPressKey(keyCode, 4);
      longPressDone = true;
    }
    return true;
  }

  if (isRepeatedDown(keyCode, event)) {
    return true;
  }

  pendingExitKey = false;
  if (keyCode != KeyEvent.KEYCODE_STAR) {
    starKeyHoldCount = 0;
    starHoldHandled = false;
  }
  if (keyCode != KeyEvent.KEYCODE_POUND) {
    poundHoldHandled = false;
  }
  if (!isEnterKey(keyCode)) {
    enterHoldCount = 0;
    enterHoldHandled = false;
  }

  InputController controller = InputController.getInstance();
  if (controller == null) {
    return false;
  }

  if (deviceHtcChacha && keyCode == 57) {
    return true;
  }
  if (deviceHtcChacha && keyCode == 127) {
    return true;
  }

  shiftLeftDown = keyCode == KeyEvent.KEYCODE_SHIFT_LEFT;
  shiftRightDown = keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT;

  boolean shiftPressed = event.isShiftPressed();

  String shortcutLabel = getShortcutLabel(keyCode);
  if (shortcutLabel != null)
  {
    Speaker.getInstance().speak(shortcutLabel);
    return false;
  }
  if (getDisabledKeyLabel(keyCode) != null) {
    return true;
  }

  String currentImeLabel = InputSettings.getInstance().getLabel();
  boolean isTravelInputMode = currentImeLabel != null && currentImeLabel.equals("com.lenwotion.travel");

  if (!isTravelInputMode) {
    if (!isKeyEventAccepted(keyCode, event, telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
      handleVolumeUpPress(keyCode);
      handleVolumeDownPress(keyCode);
    }
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
      return true;
    }
  }

  if (InputSettings.getInstance().isReady() && controller != null && controller.getCurrentMode() != null && controller.getDrawView() != null)
  {
    if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
      return true;
    }
    if (softKeyboard.isHelperActive()) {
      return true;
    }

    pendingSpecialKey = false;
    if ((lastKeyCodeHandled == KeyEvent.KEYCODE_ALT_LEFT || lastKeyCodeHandled == KeyEvent.KEYCODE_ALT_RIGHT || lastKeyCodeHandled == KeyEvent.KEYCODE_KANA) && event.getEventTime() - lastKeyEventTime < 3000L && !controller.isInactive())
    {
      if (keyCode == KeyEvent.KEYCODE_SPACE) {
        pendingSpecialKey = true;
        return true;
      }
      if (isEnterKey(keyCode)) {
        pendingSpecialKey = true;
        return true;
      }
    }

    if (controller.isInactive()) return false;

    if ((keyCode == KeyEvent.KEYCODE_BACK && !deviceW9388) || isBackKeyFromDevice3(keyCode, event) || (keyCode == KeyEvent.KEYCODE_MENU && !isSpecialMenuDevice)) {
      String packageLabel = InputSettings.getInstance().getLabel();
      if ((packageLabel == null) || (!packageLabel.startsWith("com.elvator."))) {
        pendingExitKey = true;
        return true;
      }
      if (isBackKeyFromDevice3(keyCode, event)) return true;
    }
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      return true;
    }

    char keypadCharacter = event.getNumber();
    InputConnection ic = softKeyboard.getCurrentInputConnection();

    if (isSpecialDevice())
    {
      if (isMenuKeyOnSpecialDevice(keyCode) && InputController.isMaskShowing()) {
        controller.chineseMode.handleKeyCode(controller.getDrawView(), 258);
        return true;
      }

      if ((keyCode >= 7 && keyCode <= 16 && (controller.isChineseMode() || controller.isDialDigitMode() || controller.isDigitMode()))
          || (keyCode >= 8 && keyCode <= 16 && (controller.isPunctuationMode() || controller.isEnglishCompose()))
          || (keyCode == 7 && !controller.isDialDigitMode() && !controller.isDigitMode())
          || handleStarKeyHold(keyCode) || keyCode == KeyEvent.KEYCODE_POUND || isKeyIgnored(keyCode) || handleEnterOrPoundKey(keyCode, event)) {
        return true;
      }

      if (controller.isPunctuationMode()) {
        if (isNavOrEnterKey(keyCode)) {
          if (!isEnterKey(keyCode)) {
            if (currentSymbolChar == 0) {
              keypadColumnIndex = 0;
              keypadRowIndex = 0;
            } else {
              if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) keypadColumnIndex -= 1;
              if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) keypadColumnIndex += 1;
              if (keyCode == KeyEvent.KEYCODE_DPAD_UP) keypadRowIndex -= 1;
              if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) keypadRowIndex += 1;
            }
            if (keypadRowIndex < 0) keypadRowIndex = 0;
            if (keypadColumnIndex < 0) keypadColumnIndex = 0;

            char[] symbols;
            if (PunctuationPanel.englishMode) {
              if (keypadRowIndex >= SpecialKeyboardMode.PUNCT_ROWS_ASCII.length - 1) {
                keypadRowIndex = SpecialKeyboardMode.PUNCT_ROWS_ASCII.length - 2;
              }
              if ((keypadRowIndex == SpecialKeyboardMode.PUNCT_ROWS_ASCII.length - 2) && (keypadColumnIndex == 0)) {
                keypadColumnIndex = 1;
              }
              symbols = SpecialKeyboardMode.PUNCT_ROWS_ASCII[keypadRowIndex];
            } else {
              if (keypadRowIndex >= SpecialKeyboardMode.PUNCT_ROWS_CJK.length - 1) {
                keypadRowIndex = SpecialKeyboardMode.PUNCT_ROWS_CJK.length - 2;
              }
              if ((keypadRowIndex == SpecialKeyboardMode.PUNCT_ROWS_CJK.length - 2) && (keypadColumnIndex == 0)) {
                keypadColumnIndex = 1;
              }
              symbols = SpecialKeyboardMode.PUNCT_ROWS_CJK[keypadRowIndex];
            }

            if (keypadColumnIndex > symbols.length - 1) {
              keypadColumnIndex = symbols.length - 1;
            }

            controller.getDrawView().setSubDrawMode(21);

            currentSymbolChar = symbols[keypadColumnIndex];
            controller.getDrawView().showCenterText("" + currentSymbolChar);

            Speaker.getInstance().speak(CommonUtils.getCharName(currentSymbolChar));
            CommonUtils.clearNotice(softKeyboard);

            ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
          }
          return true;
        }
      } else if (isNavOrEnterKey(keyCode)) {
        BaseGestureHandler currentMode = controller.getCurrentMode();
        CharacterPanel chinese = controller.chineseMode;
        if ((currentMode != chinese) || (!chinese.isCandidateActive()))
        {
          if (isEnterKey(keyCode)) {
            enterHoldCount += 1;
            if ((enterHoldCount > 10) && (!enterHoldHandled) && (!controller.isInactive())) {
              BaseGestureHandler mode = controller.getCurrentMode();
              if (mode != null) mode.toggleSelection(controller.getDrawView());
              enterHoldHandled = true;
            }
            return true;
          }

          int navKeyCode = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 52 : 0;
          if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) navKeyCode = 54;

          return navKeyCode == 0 || !NavigationMode.handleKey(navKeyCode, softKeyboard, true);
        }
      }
    }

    char keyChar = event.getDisplayLabel();
    char symbol = '.';
    boolean consumed;

    if (!controller.isDialDigitMode() && !controller.isDigitMode()) {
      consumed = false;
    } else {
      if (deviceGtB5330) {
        int idx = "0ERTDFGXCVZB".indexOf(keyChar);
        if (idx >= 0)
        {
          if (idx == 10) {
            if (controller.isDialDigitMode())
              symbol = '*';
            else
              symbol = '-';
          }
          else if (idx == 11) {
            if (controller.isDialDigitMode())
              symbol = '#';
          }
          else {
            symbol = (char)(idx + 48);
          }
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(symbol), String.valueOf(symbol), 1);
          return true;
        }
      } else if (deviceHtcChacha) {
        char digit;
        if (keypadCharacter == '*') {
          if (controller.isDialDigitMode())
            digit = '*';
          else
            digit = '-';
        }
        else if (keypadCharacter == '0') {
          digit = '0';
        }
        else {
          int idx = "WERSDFZXC,".indexOf(keyChar);
          if (idx >= 0) {
            if (keyChar == ',') {
              if (controller.isDialDigitMode())
                digit = '#';
              else
                digit = '.';
            }
            else {
              digit = (char)(idx + 49);
            }
          } else {
            digit = '\0';
          }
        }
        if (digit > '\0') {
          SoftKeyboard.commitKeyboardText(softKeyboard, String.valueOf(digit), String.valueOf(digit), 1);
          return true;
        }
      } else {
        if ((keypadCharacter == '3') && (shiftPressed))
        {
          SoftKeyboard.commitKeyboardText(softKeyboard, "#", String.valueOf('#'), 1);
          return true;
        }
        if ((keypadCharacter == '8') && (shiftPressed))
        {
          SoftKeyboard.commitKeyboardText(softKeyboard, "*", String.valueOf('*'), 1);
          return true;
        }
        if ((keypadCharacter <= '9' && keypadCharacter >= '0') || keypadCharacter == '#' || keypadCharacter == '*') {
          SoftKeyboard.commitKeyboardText(softKeyboard, String.valueOf(keypadCharacter), String.valueOf(keypadCharacter), 1);
          return true;
        }
        if (commitKeyChar(ic, shiftPressed, keyCode, true)) {
          return true;
        }
      }
      consumed = true;
    }

    if (controller.isEnglishCompose()) {
      if ((keyCode >= 29) && (keyCode <= 54)) {
        char letter = (char)(keyCode + 97 - 29);
        if (AlphaKeyboard.upperCase) {
          letter = Character.toUpperCase(letter);
        }
        controller.alphaMode.commitChar(letter);
        return true;
      }
      int commitChar;
      if (deviceSonyEricssonSk17i) {
        if (keyCode == 55) commitChar = 44;
        else if (keyCode == 56) commitChar = 46;
        else if (keyCode == 62) commitChar = 32;
        else if (keyCode == 68) commitChar = 63;
        else if (keyCode == 77) commitChar = 64;
        else commitChar = 0;
      } else if (deviceGtB5510) {
        if (keyCode == 7) commitChar = 63;
        else if (keyCode == 62) commitChar = 32;
        else if (keyCode == 75) commitChar = 33;
        else if (keyCode == 55) commitChar = 44;
        else if (keyCode == 56) commitChar = 46;
        else commitChar = 0;
      } else if (deviceGtB5330) {
        if (keyCode == 7) commitChar = 63;
        else if (keyCode == 62) commitChar = 32;
        else if (keyCode == 304) commitChar = 33;
        else if (keyCode == 55) commitChar = 44;
        else if (keyCode == 56) commitChar = 46;
        else commitChar = 0;
      } else if (deviceHtcChacha) {
        if (keyCode == 55) commitChar = 44;
        else if (keyCode == 56) commitChar = 46;
        else if (keyCode == 62) commitChar = 32;
        else if (keyCode == 118) commitChar = 42;
        else if (keyCode == 124) commitChar = 63;
        else commitChar = 0;
      } else {
        if (commitKeyChar(ic, shiftPressed, keyCode)) {
          return true;
        }
        commitChar = 0;
      }
      if (commitChar != 0) {
        SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName((char) commitChar), String.valueOf((char) commitChar), 1);
        return true;
      }
      consumed = true;
    }

    if (((controller.isDefaultModes()) || (controller.isFullModes())) && ((controller.getCurrentMode() == controller.symbolMode) || (controller.getCurrentMode() == controller.punctuationInput)) && (ic != null))
    {
      if (deviceSonyEricssonSk17i) {
        if ((keyCode >= 29) && (keyCode <= 54)) {
          char punct = (PunctuationPanel.englishMode ? sk17iAsciiSymbols : sk17iFullWidthSymbols).charAt(keyCode - 29);
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(punct), String.valueOf(punct), 1);
          controller.switchMode(true, 3);
          return true;
        }
        int punctCode;
        if (PunctuationPanel.englishMode) {
          if (keyCode == 55) punctCode = 44;
          else if (keyCode == 56) punctCode = 46;
          else if (keyCode == 62) punctCode = 32;
          else if (keyCode == 68) punctCode = 63;
          else if (keyCode == 75) punctCode = 39;
          else if (keyCode == 77) punctCode = 64;
          else punctCode = 0;
        } else {
          if (keyCode == 55) punctCode = 65292;
          else if (keyCode == 56) punctCode = 12290;
          else if (keyCode == 62) punctCode = 12288;
          else if (keyCode == 68) punctCode = 65311;
          else if (keyCode == 75) punctCode = 8216;
          else if (keyCode == 77) punctCode = 65312;
          else punctCode = 0;
        }
        if ((punctCode != 0) && (ic != null)) {
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName((char) punctCode), String.valueOf((char) punctCode), 1);
          controller.switchMode(true, 3);
          return true;
        }
      } else if (deviceGtB5510) {
        if ((keyCode >= 29) && (keyCode <= 54)) {
          char punct = (PunctuationPanel.englishMode ? samsungGtAsciiSymbols : samsungGtFullWidthSymbols).charAt(keyCode - 29);
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(punct), String.valueOf(punct), 1);
          controller.switchMode(true, 3);
          return true;
        }
        int punctCode;
        if (PunctuationPanel.englishMode) {
          if (keyCode == 7) punctCode = 63;
          else if (keyCode == 75) punctCode = 33;
          else if (keyCode == 55) punctCode = 44;
          else if (keyCode == 56) punctCode = 46;
          else if (keyCode == 62) punctCode = 32;
          else if (keyCode == 63) punctCode = 92;
          else punctCode = 0;
        } else {
          if (keyCode == 7) punctCode = 65311;
          else if (keyCode == 75) punctCode = 65281;
          else if (keyCode == 55) punctCode = 65292;
          else if (keyCode == 56) punctCode = 12290;
          else if (keyCode == 62) punctCode = 12288;
          else if (keyCode == 63) punctCode = 12289;
          else punctCode = 0;
        }
        if ((punctCode != 0) && (ic != null)) {
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName((char) punctCode), String.valueOf((char) punctCode), 1);
          controller.switchMode(true, 3);
          return true;
        }
      } else if (deviceGtB5330) {
        if ((keyCode >= 29) && (keyCode <= 54)) {
          char punct = (PunctuationPanel.englishMode ? samsungGtAsciiSymbols : samsungGtFullWidthSymbols).charAt(keyCode - 29);
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(punct), String.valueOf(punct), 1);
          controller.switchMode(true, 3);
          return true;
        }
        int punctCode;
        if (PunctuationPanel.englishMode) {
          if (keyCode == 7) punctCode = 63;
          else if (keyCode == 304) punctCode = 33;
          else if (keyCode == 55) punctCode = 44;
          else if (keyCode == 56) punctCode = 46;
          else if (keyCode == 62) punctCode = 32;
          else if (keyCode == 63) punctCode = 92;
          else punctCode = 0;
        } else {
          if (keyCode == 7) punctCode = 65311;
          else if (keyCode == 304) punctCode = 65281;
          else if (keyCode == 55) punctCode = 65292;
          else if (keyCode == 56) punctCode = 12290;
          else if (keyCode == 62) punctCode = 12288;
          else if (keyCode == 63) punctCode = 12289;
          else punctCode = 0;
        }
        if ((punctCode != 0) && (ic != null)) {
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName((char) punctCode), String.valueOf((char) punctCode), 1);
          controller.switchMode(true, 3);
          return true;
        }
      } else if (deviceHtcChacha) {
        if ((keyCode >= 29) && (keyCode <= 54)) {
          char punct = (PunctuationPanel.englishMode ? chachaAsciiSymbols : chachaFullWidthSymbols).charAt(keyCode - 29);
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(punct), String.valueOf(punct), 1);
          controller.switchMode(true, 3);
          return true;
        }
        if (PunctuationPanel.englishMode) {
          if (keyCode == 55) symbol = ',';
          else if (keyCode == 56) { }
          else if (keyCode == 62) symbol = ' ';
          else if (keyCode == 118) symbol = '*';
          else if (keyCode == 127) symbol = '?';
          else symbol = '\0';
        } else {
          if (keyCode == 55) symbol = '\uff0c';
          else if (keyCode == 56) symbol = '\u3002';
          else if (keyCode == 62) symbol = ' ';
          else if (keyCode == 118) symbol = '\uff0a';
          else if (keyCode == 127) symbol = '\uff1f';
          else symbol = '\0';
        }
        if ((symbol != '\0') && (ic != null)) {
          SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(symbol), String.valueOf(symbol), 1);
          controller.switchMode(true, 3);
          return true;
        }
      } else if (commitKeyChar(ic, shiftPressed, keyCode)) {
        return true;
      }
    }

    if (controller.getCurrentMode() == controller.chineseMode) {
      int inputMethod = InputSettings.getInstance().inputMethod;
      if (keyCode == KeyEvent.KEYCODE_SPACE) {
        if (controller.chineseMode.isCandidateActive()) {
          controller.chineseMode.candidateManager.commitSelected(softKeyboard, controller.getDrawView());
          return true;
        }
        SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName('\u3000'), String.valueOf('\u3000'), 1);
        return true;
      }
      if (inputMethod == 0) {
        if ((deviceGtB5330) && (keyCode >= 29) && (keyCode <= 54)) {
          int idx = "ertdfgxcv".indexOf((char)(keyCode + 97 - 29));
          if (idx != -1) {
            char digit = "123456789".charAt(idx);
            controller.chineseMode.candidateManager.onDigitInput(softKeyboard, controller.getDrawView(), digit);
            return true;
          }
        }
        if ((deviceHtcChacha) && (keyCode >= 29) && (keyCode <= 54)) {
          int idx = "wersdfzxc".indexOf((char)(keyCode + 97 - 29));
          if (idx != -1) {
            char digit = "123456789".charAt(idx);
            controller.chineseMode.candidateManager.onDigitInput(softKeyboard, controller.getDrawView(), digit);
            return true;
          }
        }
        if ((keypadCharacter <= '9') && (keypadCharacter >= '1'))
        {
          return true;
        }
        if (commitKeyChar(ic, shiftPressed, keyCode, true))
        {
          return true;
        }
      } else if ((inputMethod != 1) && (inputMethod != 2)) {
        if (inputMethod == 3 && keyCode >= 29 && keyCode <= 54) {
          return true;
        }
      } else {
        int chineseInputMode = InputSettings.getInstance().chineseInputMode;
        if ((chineseInputMode != 7) && (chineseInputMode != 5)) {
          if (isSpecialDevice()) {
            if ((keyCode >= 8) && (keyCode <= 16)) {
              return true;
            }
          } else {
            if ((keyCode >= 29) && (keyCode <= 54)) {
              controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), (char)(keyCode + 97 - 29));
              return true;
            }
            if (commitKeyChar(ic, shiftPressed, keyCode, true)) return true;
          }
        } else if (deviceGtB5330) {
          int idx = "ERTDFGXCV".indexOf(keyChar);
          if (idx >= 0) {
            controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), (char)(idx + 49));
            if ((keyChar == 'E') && (inputMethod == 1)) Speaker.getInstance().speak("\u5206\u9694\u7b26");
            return true;
          }
          if (commitKeyChar(ic, shiftPressed, keyCode, true)) return true;
        } else if (deviceHtcChacha) {
          int idx = "WERSDFZXC".indexOf(keyChar);
          if (idx >= 0) {
            controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), (char)(idx + 49));
            if ((keyChar == 'W') && (inputMethod == 1)) Speaker.getInstance().speak("\u5206\u9694\u7b26");
            return true;
          }
          if (commitKeyChar(ic, shiftPressed, keyCode, true)) return true;
        } else {
          if ((keypadCharacter <= '9') && (keypadCharacter >= '1'))
          {
            return true;
          }
          if (commitKeyChar(ic, shiftPressed, keyCode, true))
          {
            return true;
          }
        }
      }

      int punctCode;
      if (deviceHtcChacha) {
        if (keyCode == 55) punctCode = 65292;
        else if (keyCode == 56) punctCode = 12290;
        else if (keyCode == 62) punctCode = 12288;
        else if (keyCode == 124) punctCode = 65311;
        else punctCode = 0;
      } else {
        if (keyCode == 7) punctCode = 65311;
        else if (keyCode == 63) punctCode = 12289;
        else if (keyCode == 68) punctCode = 65311;
        else if (keyCode == 75) punctCode = 65281;
        else if (keyCode == 55) punctCode = 65292;
        else if (keyCode == 56) punctCode = 12290;
        else punctCode = 0;
      }
      if (punctCode != 0) {
        SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName((char) punctCode), String.valueOf((char) punctCode), 1);
        return true;
      }

      if ((isEnterKey(keyCode)) && (controller.chineseMode.isCandidateActive())) {
        controller.chineseMode.candidateManager.commitSelected(softKeyboard, controller.getDrawView());
        enterHoldHandled = true;
        return true;
      }

      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        controller.chineseMode.handleArrow(controller.getDrawView(), true);
        return true;
      }
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        controller.chineseMode.handleArrow(controller.getDrawView(), false);
        return true;
      }
      if ((keyCode == KeyEvent.KEYCODE_DEL) || (isBackKeyFromDevice1(keyCode, event))) {
        controller.chineseMode.handleKeyCode(controller.getDrawView(), 258);
        return true;
      }
      consumed = true;
    }

    if ((controller.getCurrentMode() != controller.navigationInput) && (controller.getCurrentMode() != controller.editPanelInput) && (controller.getCurrentMode() != controller.navigationMode))
    {
      if (Speaker.getInstance().getText("LastPackageName", "").startsWith("com.elvator.") && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
        return true;
      }
      if (isNavOrEnterKey(keyCode)) {
        return false;
      }
      if ((isMenuKeyOnSpecialDevice(keyCode)) && (InputController.isMaskShowing())) {
        controller.getCurrentMode().deleteAndRefresh(false);
        return false;
      }
      if (keyCode == KeyEvent.KEYCODE_HOME) {
        return false;
      }
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (isBackKeyFromDevice1(keyCode, event)) controller.getCurrentMode().deleteAndRefresh(false);
        return false;
      }
      if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) {
        return false;
      }
      if (keyCode == KeyEvent.KEYCODE_DEL) {
        controller.getCurrentMode().deleteAndRefresh(false);
        return false;
      }
      return consumed;
    }

    if ((controller.getModeType() != 0) && (isNavOrEnterKey(keyCode))) {
      return true;
    }

    return (!isNavOrEnterKey(keyCode)) && ((keyCode != KeyEvent.KEYCODE_BACK) || (deviceW9388)) && (!isBackKeyFromDevice3(keyCode, event)) && (keyCode != KeyEvent.KEYCODE_HOME) && ((keyCode != KeyEvent.KEYCODE_MENU) || (isSpecialMenuDevice)) && (keyCode != KeyEvent.KEYCODE_ENTER);
  }
  return false;
}

public char getShiftKeyChar(int keyCode)
{
  return (char)shiftKeyToCharMap.get(keyCode);
}

public boolean onKeyUp(int keyCode, KeyEvent event)
{
  CommonUtils.log("Util_", "Enter into onKeyUp with keyCode:" + keyCode + ", event:" + event);

  if (handleAiKey(keyCode, event)) return true;
  if (isKeyboardGuideEnabled()) return false;

  String currentModule = Speaker.getInstance().getText("com.elvator.phoneapp.lastscreen.screenname", null);
  if ((TextUtils.equals("com.tencent.karaoketv.module.ugc.ui.WorkPlayActivity", currentModule)) || (TextUtils.equals("com.dianshijia.newlive.home.LiveVideoActivity", currentModule)))
  {
    return false;
  }

  if (handleEnterOrPoundKey(keyCode, event)) return true;

  if (PhoneKeyController.getInstance(softKeyboard).onKeyUp(keyCode, event)) {
    return true;
  }

  if (PhoneKeyController.getInstance(softKeyboard).hasPhoneKeys() && ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) || (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_CALL)))
  {
    return !passMediaKeys || keyCode == KeyEvent.KEYCODE_CALL;
  }

  if (handleDialpadDtmf(keyCode, event)) {
    return true;
  }
  longPressDone = false;
  if (((deviceTangweiTw2015) || (deviceSamsungSmW2015) || (deviceCoobeX909) || (deviceHc15) || (allowKeyFallback)) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
    keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
  }
  if (pendingLongPress) {
    pendingLongPress = false;
    sendLongPressKey(pendingKeyCode, pendingKeyAction);
  }

  InputController inputController = InputController.getInstance();
  if (inputController == null) {
    return true;
  }

  if ((keyCode == KeyEvent.KEYCODE_BACK) && (inputController.isRecognizing()))
  {
    inputController.releaseRecognizers();
    Speaker.getInstance().stop();
    Speaker.getInstance().speak("\u53d6\u6d88\u8bed\u97f3\u8f93\u5165");
    return true;
  }

  if (ClipboardPopup.getInstance().isShowing()) {
    ClipboardPopup.getInstance().onKeyEvent(softKeyboard, event);
    return true;
  }

  if (softKeyboard.isHelperActive()) {
    if (isDirectionKey(keyCode)) {
      return true;
    }
    if ((isEnterKey(keyCode)) || ((keyCode >= 7) && (keyCode <= 16))) {
      softKeyboard.sendHelperKey(keyCode);
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      softKeyboard.hideHelper(true);
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      softKeyboard.speakHelperHint();
    }
  }

  if (InputSettings.getInstance().isContextMenuShown()) {
    if (isDirectionKey(keyCode)) {
      return true;
    }
    if ((isEnterKey(keyCode)) || (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      sendLongPressKey(keyCode, 1);
      return true;
    }
  }

  if (keyCode == 302) {
    Intent intent = new Intent("com.elvator.simaction");
    intent.setPackage("com.elvator.phonepackage");
    softKeyboard.sendBroadcast(intent);
    return true;
  }

  if (!isSpecialMenuDevice && !deviceNoainX7 && (isNavOrEnterKey(keyCode) || keyCode == 61 || keyCode == 221)
      && (keyCode == 61 || keyCode == 221 || shouldHandleTouchExploration()))
  {
    if ((keyCode != 61 && !isEnterKey(keyCode)) || !deviceLenovoA588t) {
      if ((keyCode == 221) && (deviceKonkaK77)) {
        sendLongPressKey(61, 5);
        return true;
      }
      if ((isEnterKey(keyCode)) && (deviceKonkaK77)) {
        sendLongPressKey(keyCode, 5);
        return true;
      }
      if ((isEnterKey(keyCode)) && ("alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceKey()))) {
        sendLongPressKey(keyCode, 5);
        return true;
      }
      if ((isEnterKey(keyCode)) && ("U W2015_U W2015_U W2015".equals(CommonUtils.getDeviceKey()))) {
        sendLongPressKey(keyCode, 5);
        return true;
      }
      if ((isEnterKey(keyCode)) && (CommonUtils.getDeviceKey().startsWith("Tangwei_TW2015_"))) {
        sendLongPressKey(KeyEvent.KEYCODE_DPAD_CENTER, 5);
        return true;
      }
      if (isEnterKey(keyCode)) {
        if ("com.tencent.mm".equals(currentPackageName)) {
          if (wechatState == 2) {
            sendKeyUp(softKeyboard, KeyEvent.KEYCODE_DPAD_CENTER);
            wechatState = 0;
          } else {
            sendLongPressKey(KeyEvent.KEYCODE_DPAD_CENTER, 1);
          }
          return true;
        }
        if (isDpadModeEnabled()) {
          sendLongPressKey(KeyEvent.KEYCODE_DPAD_CENTER, 1);
        }
      }
      else if (isDpadModeEnabled()) {
        sendLongPressKey(keyCode, 1);
      }

      wechatPressCount = 0;
      return isDpadModeEnabled();
    }
    sendLongPressKey(keyCode, 5);
    return true;
  }

  touchStateUnchecked = true;
  wechatState = 0;
  wechatPressCount = 0;

  if (isRepeatedUp(keyCode, event)) return true;

  if ((telephonyManager != null) && (isSpecialDevice()) && (keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING))
  {
    Intent toSpeaker = new Intent(volumeUpPressedAction);
    softKeyboard.sendBroadcast(toSpeaker);
  }

  InputController controller = InputController.getInstance();
  if (controller == null) return false;

  int shiftKey = KeyEvent.KEYCODE_SHIFT_RIGHT;
  if (deviceGtB5510) shiftKey = 116;
  if (deviceSonyEricssonSk17i) shiftKey = 95;
  if (deviceGtB5330) shiftKey = 305;
  if (deviceHtcChacha) shiftKey = 57;

  if ((deviceHtcChacha) && (keyCode == 127)) return true;

  String shortcutLabel = getShortcutLabel(keyCode);
  if (shortcutLabel != null)
  {
    Speaker.getInstance().speak(shortcutLabel);
    return false;
  }

  String disabledLabel = getDisabledKeyLabel(keyCode);
  if (disabledLabel != null)
  {
    Speaker.getInstance().speak(disabledLabel);
    return true;
  }

  if (((lastKeyCodeHandled == KeyEvent.KEYCODE_ALT_LEFT) || (lastKeyCodeHandled == KeyEvent.KEYCODE_ALT_RIGHT) || (lastKeyCodeHandled == KeyEvent.KEYCODE_KANA)) && (pendingSpecialKey) && (!InputController.getInstance().isInactive()))
  {
    if (keyCode == KeyEvent.KEYCODE_SPACE) {
      lastKeyCodeHandled = keyCode;
      lastKeyEventTime = event.getEventTime();
      softKeyboard.refreshDrawView();
      return true;
    }
    if (isEnterKey(keyCode)) {
      lastKeyCodeHandled = keyCode;
      lastKeyEventTime = event.getEventTime();
      BaseGestureHandler.speakTextOrSelection(softKeyboard);
      return true;
    }
  }

  lastKeyCodeHandled = keyCode;
  lastKeyEventTime = event.getEventTime();

  String currentImeLabel = InputSettings.getInstance().getLabel();
  boolean isTravelInputMode = (currentImeLabel != null) && (currentImeLabel.equals("com.lenwotion.travel"));

  if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (!isTravelInputMode))
  {
    InputSettings.handler.removeCallbacks(volumeUpLongPressTask);
    long current = event.getEventTime();
    if ((volumeUpTapTime != -1L) && (current - volumeUpTapTime < 300L))
    {
      volumeUpTapTime = -1L;
      volumeUpHeld = false;
      sendLongPressKey(keyCode, 2);
    }
    else
    {
      volumeUpTapTime = current;
      if (!volumeUpHeld)
        InputSettings.handler.postDelayed(volumeUpLongPressTask, 300L);
    }
    volumeUpCount = 0;
    volumeUpHeld = false;
    return true;
  }

  if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (!isTravelInputMode))
  {
    InputSettings.handler.removeCallbacks(volumeDownLongPressTask);
    long current = event.getEventTime();
    if ((volumeDownTapTime != -1L) && (current - volumeDownTapTime < 300L))
    {
      volumeDownTapTime = -1L;
      if (StoragePaths.isInCallOrRecording(softKeyboard)) {
        Intent dblclickIntent = new Intent(volumeDownDoubleClickAction);
        softKeyboard.sendBroadcast(dblclickIntent);
      } else {
        sendLongPressKey(keyCode, 2);
      }
    }
    else {
      volumeDownTapTime = current;
      if (!volumeDownHeld) {
        InputSettings.handler.postDelayed(volumeDownLongPressTask, 300L);
      }
    }
    volumeDownCount = 0;
    volumeDownHeld = false;
    return true;
  }

  if ((deviceGtB5510) && (keyCode == 63)) return true;
  if ((deviceGtB5330) && (keyCode == 63)) return true;

  if (InputSettings.getInstance().isReady() && controller != null && controller.getCurrentMode() != null && controller.getDrawView() != null)
  {
    if ((((keyCode == KeyEvent.KEYCODE_BACK) && (!deviceW9388)) || (isBackKeyFromDevice3(keyCode, event)) || ((keyCode == KeyEvent.KEYCODE_MENU) && (!isSpecialMenuDevice))) && pendingExitKey) {
      if (InputController.isMaskShowing()) {
        Speaker.getInstance().announce("\u6536\u8d77\u952e\u76d8");
      }
      controller.hideInput();
      return true;
    }

    if (controller.isInactive()) return false;

    if (isSpecialDevice())
    {
      if (isMenuKeyOnSpecialDevice(keyCode) && InputController.isMaskShowing()) {
        return true;
      }

      InputConnection ic = softKeyboard.getCurrentInputConnection();

      if (keyCode == KeyEvent.KEYCODE_STAR) {
        if (!starHoldHandled) {
          if (!controller.isDialMode() && !controller.isDecimalMode()) {
            controller.switchMode(true, 1);
          } else if (ic != null) {
            String symbol = controller.isDecimalMode() ? "-" : "*";
            SoftKeyboard.commitKeyboardText(softKeyboard, symbol, symbol, 1);
          }
        }
        starHoldHandled = false;
        pendingDigitKey = -1;
        return true;
      }

      if (isNavOrEnterKey(keyCode)) {
        if (controller.isPunctuationMode()) {
          if ((currentSymbolChar != 0) && (isEnterKey(keyCode))) {
            SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(currentSymbolChar), String.valueOf(currentSymbolChar), 1);
            StatsTracker.getInstance().trackPunctuation(softKeyboard, currentSymbolChar);
            controller.getDrawView().clearCenterText();
            controller.getDrawView().hideHighlight();
            controller.switchMode(true, 3);
          }
          return true;
        }

        if (isEnterKey(keyCode)) {
          enterHoldCount = 0;
          InputSettings.handler.removeCallbacks(resetTapCountTask);
          if (!enterHoldHandled) {
            tapCount += 1;
            // A second tap within the delay sends Enter
            if (tapCount == 2) {
              tapCount = 0;
              if (ic != null) {
                sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_ENTER);
              }
            }
            else
            {
              InputSettings.handler.postDelayed(resetTapCountTask, 500L);
            }
            return true;
          }
          enterHoldHandled = false;
          return true;
        }
      }

      if ((keyCode >= 7) && (keyCode <= 16)) {
        if (controller.isDigitMode() || controller.isDialDigitMode()) {
          char mainChar = (char)(keyCode + 48 - 7);
          SoftKeyboard.commitKeyboardText(softKeyboard, String.valueOf(mainChar), String.valueOf(mainChar), 1);
          return true;
        }
        if (controller.isChineseMode()) {
          int idx = keyCode - 7;
          char keyChar = "012\uff1f45\uff0c78\u3002".charAt(idx);
          if ("\uff1f\uff0c\u3002".indexOf(keyChar) >= 0) {
            SoftKeyboard.commitCharWithEffect(softKeyboard, CommonUtils.getCharName(keyChar), keyChar);
          } else if (keyChar == '0') {
            if (!"".equals(controller.chineseMode.candidateManager.inputText)) {
              PinyinHelper.announceChar(softKeyboard, SpecialKeyboardMode.PHONE_SPECIAL_KEYS[1]);
              controller.chineseMode.candidateManager.handleStrokeKey(softKeyboard, controller.getDrawView(), SpecialKeyboardMode.PHONE_SPECIAL_KEYS[1]);
              skipNextSpeak = true;
            }
          } else {
            char strokeChar = "0140250360".charAt(idx);
            controller.chineseMode.candidateManager.handleStrokeKey(softKeyboard, controller.getDrawView(), strokeChar);
          }
          return true;
        }
      }

      if ((keyCode >= 8) && (keyCode <= 16))
      {
        if (controller.isPunctuationMode()) {
          char punctChar = (PunctuationPanel.englishMode ? asciiPunctuationChars : fullWidthPunctuationChars).charAt(keyCode - 8);
          if (punctChar == '\n') {
            sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_ENTER);
          } else {
            SoftKeyboard.commitKeyboardText(softKeyboard, CommonUtils.getCharName(punctChar), String.valueOf(punctChar), 1);
          }
          controller.switchMode(true, 3);
          return true;
        }
        if (controller.isEnglishCompose()) {
          if (pendingDigitKey == -1) {
            pendingDigitKey = keyCode;
            Speaker.getInstance().speak(String.valueOf((char)(keyCode + 48 - 7)));
          } else {
            String letters = keypadLetters[pendingDigitKey - 7];
            int idx = keyCode - 8;
            if ((idx < letters.length()) && (idx >= 0)) {
              char letter = letters.charAt(idx);
              if (AlphaKeyboard.upperCase) letter = Character.toUpperCase(letter);
              SoftKeyboard.commitKeyboardTextFlag(softKeyboard, CommonUtils.getCharName(letter), String.valueOf(letter), 1, false);
            }
            else {
              ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
            }
            pendingDigitKey = -1;
          }
          return true;
        }

        if (controller.getCurrentMode() == controller.chineseMode) {
          int inputMethod = InputSettings.getInstance().inputMethod;
          int chineseInputMode = InputSettings.getInstance().chineseInputMode;
          if (((inputMethod == 1) || (inputMethod == 2)) && (chineseInputMode != 7) && (chineseInputMode != 5))
          {
            if (pendingDigitKey == -1) {
              if (keyCode == KeyEvent.KEYCODE_1) {
                boolean separatorInput = false;
                if (controller.isChineseInput()) {
                  int doubleInputMode = InputSettings.getInstance().doubleInputMode;
                  if ((doubleInputMode == 6) || (doubleInputMode == 2)) {
                    Speaker.getInstance().speak("\u82f1");
                    controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), '\'');
                    separatorInput = true;
                  }
                }
                if (!separatorInput) ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
              } else {
                pendingDigitKey = keyCode;
                Speaker.getInstance().speak(String.valueOf((char)(keyCode + 48 - 7)));
              }
            }
            else {
              String letters = keypadLetters[pendingDigitKey - 7];
              int idx = keyCode - 8;
              if ((idx < letters.length()) && (idx >= 0)) {
                char letter = letters.charAt(idx);
                if ((letter >= 'a') && (letter <= 'z')) {
                  controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), letter);
                }
              }
              else {
                ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_ERROR);
              }
              pendingDigitKey = -1;
            }
            return true;
          }
        }
      }

      if (keyCode == KeyEvent.KEYCODE_0) {
        if ((!controller.isDigitMode()) && (!controller.isDialDigitMode())) {
          if (controller.isEnglishCompose()) {
            Speaker.getInstance().speak("\u8f6c\u6362\u4e3a" + (AlphaKeyboard.upperCase ? "\u5c0f\u5199\u5b57\u6bcd\u8f93\u5165" : "\u5927\u5199\u5b57\u6bcd\u8f93\u5165"));
            AlphaKeyboard.upperCase ^= true;
            controller.getDrawView().refresh(AlphaKeyboard.upperCase);
          } else if ((!controller.isDefaultModes() && !controller.isFullModes()) || (controller.getCurrentMode() != controller.symbolMode && controller.getCurrentMode() != controller.punctuationInput))
          {
            if ((controller.isChineseInputMode()) && (!skipNextSpeak)) {
              if (InputSettings.getInstance().inputMethod == 0) {
                PinyinHelper.announceCharMode(softKeyboard, '0', true);
                controller.chineseMode.candidateManager.onDigitInput(softKeyboard, controller.getDrawView(), '0');
              } else {
                SoftKeyboard.commitCharWithEffect(softKeyboard, CommonUtils.getCharName('\u3000'), '\u3000');
              }
            }
          }
          else {
            controller.getDrawView().clearCenterText();
            controller.getDrawView().hideHighlight();
            PunctuationPanel.englishMode ^= true;
            Speaker.getInstance().speak(PunctuationPanel.englishMode ? "\u8f6c\u6362\u4e3a\u82f1\u6587\u7b26\u53f7\u8f93\u5165" : "\u8f6c\u6362\u4e3a\u4e2d\u6587\u7b26\u53f7\u8f93\u5165");
            controller.getDrawView().invalidate();
          }
        }
        pendingDigitKey = -1;
        return true;
      }

      if (keyCode == KeyEvent.KEYCODE_POUND) {
        if (!poundHoldHandled) {
          if (!controller.isDialMode() && !controller.isDecimalMode()) {
            if (!BaseGestureHandler.modeSwitchedByKey) {
              BaseGestureHandler.modeSwitchedByKey = true;
              if (!controller.switchToModeType(6, true)) {
                BaseGestureHandler.modeSwitchedByKey = false;
                Speaker.getInstance().speak("\u6b64\u6a21\u5f0f\u4e0b\u4e0d\u5141\u8bb8\u8f6c\u6362");
              }
            }
          } else if (ic != null) {
            String symbol = controller.isDecimalMode() ? "." : "#";
            SoftKeyboard.commitKeyboardText(softKeyboard, symbol, symbol, 1);
          }
        }
        poundHoldHandled = false;
        pendingDigitKey = -1;
        return true;
      }
    }
    else if (keyCode == shiftKey) {
      if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
        if (shiftRightDown)
          controller.switchToNextMode(true);
        return true;
      }
      controller.switchToNextMode(true);
      return true;
    }

    if (controller.getCurrentMode() == controller.chineseMode) {
      int inputMethod = InputSettings.getInstance().inputMethod;
      if (inputMethod == 0) {
        char keyCharDigit = event.getNumber();
        if ((keyCharDigit <= '9') && (keyCharDigit >= '1')) {
          controller.chineseMode.candidateManager.onDigitInput(softKeyboard, controller.getDrawView(), keyCharDigit);
          return true;
        }
      }
      else if ((inputMethod == 1) || (inputMethod == 2)) {
        int chineseInputMode = InputSettings.getInstance().chineseInputMode;
        if ((chineseInputMode == 7) || (chineseInputMode == 5)) {
          char keyCharDigit = event.getNumber();
          if ((!deviceGtB5330) && (!deviceHtcChacha) && (keyCharDigit <= '9') && (keyCharDigit >= '1'))
          {
            controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), keyCharDigit);
            if ((keyCharDigit == '1') && (inputMethod == 1)) Speaker.getInstance().speak("\u5206\u9694\u7b26");
            return true;
          }
        }
      }
    }

    if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) && (shiftLeftDown) && (controller.isEnglishCompose())) {
      Speaker.getInstance().speak("\u8f6c\u6362\u4e3a" + (AlphaKeyboard.upperCase ? "\u5c0f\u5199\u5b57\u6bcd\u8f93\u5165" : "\u5927\u5199\u5b57\u6bcd\u8f93\u5165"));
      AlphaKeyboard.upperCase ^= true;
      return true;
    }
    if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) && (shiftLeftDown) && (controller.isChineseInput())) {
      int doubleInputMode = InputSettings.getInstance().doubleInputMode;
      if ((doubleInputMode == 6) || (doubleInputMode == 2)) {
        Speaker.getInstance().speak("\u82f1");
        controller.chineseMode.candidateManager.onLetterInput(softKeyboard, controller.getDrawView(), '\'');
      }
      return true;
    }

    if (((controller.isDefaultModes()) || (controller.isFullModes())) && ((controller.getCurrentMode() == controller.symbolMode) || (controller.getCurrentMode() == controller.punctuationInput)) && (shiftLeftDown) && (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT))
    {
      PunctuationPanel.englishMode ^= true;
      Speaker.getInstance().speak(PunctuationPanel.englishMode ? "\u8f6c\u6362\u4e3a\u82f1\u6587\u7b26\u53f7\u8f93\u5165" : "\u8f6c\u6362\u4e3a\u4e2d\u6587\u7b26\u53f7\u8f93\u5165");
      return true;
    }

    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      String packageName = currentPackageName;
      if ((packageName != null) && (packageName.startsWith("com.elvator."))) {
        if (softKeyboard.getCurrentInputConnection() == null) return true;
      }
      else
      {
        String label = SoftKeyboard.actionLabel(imeActionId);
        Speaker.getInstance().speak(label);
      }
      sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_ENTER);
      return true;
    }

    char keyChar = event.getDisplayLabel();
    if (((controller.isDecimalMode()) || (controller.isDialMode())) && (deviceGtB5330) && ("0ERTDFGXCVZB".indexOf(keyChar) >= 0)) {
      return true;
    }

    if ((controller.getCurrentMode() != controller.navigationInput) && (controller.getCurrentMode() != controller.editPanelInput) && (controller.getCurrentMode() != controller.navigationMode))
    {
      if (Speaker.getInstance().getText("LastPackageName", "").startsWith("com.elvator.")) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_SOFT_LEFT);
          return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_SOFT_RIGHT);
          return true;
        }
      }
      if (isBackKeyFromDevice3(keyCode, event)) {
        BaseGestureHandler mode = controller.getCurrentMode();
        if (mode != null) mode.deleteAll();
        sendKeyToEditor(softKeyboard, KeyEvent.KEYCODE_BACK);
        return true;
      }
      return false;
    }

    if (controller.getModeType() != 0) {
      if (!deviceGtB5330) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          NavigationMode.dispatchKey('5', softKeyboard);
          return true;
        }
        switch (keyCode) {
          case KeyEvent.KEYCODE_DPAD_UP:
            NavigationMode.dispatchKey('2', softKeyboard);
            return true;
          case KeyEvent.KEYCODE_DPAD_DOWN:
            NavigationMode.dispatchKey('8', softKeyboard);
            return true;
          case KeyEvent.KEYCODE_DPAD_LEFT:
            NavigationMode.dispatchKey('4', softKeyboard);
            return true;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            NavigationMode.dispatchKey('6', softKeyboard);
            return true;
          case KeyEvent.KEYCODE_DPAD_CENTER:
            NavigationMode.dispatchKey('5', softKeyboard);
            return true;
          default:
            break;
        }
      } else {
        if (keyCode == 31) {
          NavigationMode.dispatchKey('8', softKeyboard);
          return true;
        }
        if (keyCode == 32) {
          NavigationMode.dispatchKey('4', softKeyboard);
          return true;
        }
        if (keyCode == 34) {
          NavigationMode.dispatchKey('5', softKeyboard);
          return true;
        }
        if (keyCode == 35) {
          NavigationMode.dispatchKey('6', softKeyboard);
          return true;
        }
        if (keyCode == 46) {
          NavigationMode.dispatchKey('2', softKeyboard);
          return true;
        }
      }
    }

    if ((!isNavOrEnterKey(keyCode)) && ((keyCode != KeyEvent.KEYCODE_BACK) || (deviceW9388)) && (!isBackKeyFromDevice3(keyCode, event)) && (keyCode != KeyEvent.KEYCODE_HOME) && ((keyCode != KeyEvent.KEYCODE_MENU) || (isSpecialMenuDevice)) && (keyCode != KeyEvent.KEYCODE_ENTER)) {
      return true;
    }
  }
  return false;
}
}
