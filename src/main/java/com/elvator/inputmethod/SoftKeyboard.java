/*
 * Runs the input method service. onCreate sets up settings, speech, the candidate engine and
 * native stroke recognition, then binds to the companion speech service. Settings load, engine
 * parameters and a cell-dictionary reload three seconds later happen either in the connection
 * callback or, when unbound, directly in onCreate. For each field, onStartInput and
 * onStartInputView pass the EditorInfo through applyEditorInfo, which sets per-field flags and may
 * keep the view hidden, then through restartInputFor or showKeyboardFor, which apply package and
 * device rules before handing the field to InputController. Static commit helpers send text
 * through ComposeBuffer or the InputConnection and add speech or an input effect according to the
 * InputSubmitEffect preference.
 */
package com.elvator.inputmethod;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.core.Bootstrap;
import app.device.StoragePaths;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.activities.SettingsLauncher;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.alpha.ComposeBuffer;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.tv.R;
import com.elvator.phoneapp.InputService;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.Environment;
import com.sohu.inputmethod.shotdict.StringPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The static fields speakService and chinesePunctuation let the static commit helpers and
 * isEvaluationVersion work without an instance; instance fields hold the per-field state set in
 * onStartInput and onStartInputView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class SoftKeyboard extends InputMethodService {
	/**
	 * Assigned in onCreate. setImeMode, setAssociating, applyAssociateSettings and
	 * installCellDicts use it without a null check, so none of them may run before onCreate.
	 */
	private IMEInterface imeInterface = null;
	/**
	 * Created lazily by getHelper; the other helper methods do nothing while it is still null.
	 */
	private ShortcutMenuController keyboardHelper = null;
	private LatinKeyboardView keyboardView = null;
	private KeyHandler keyHandler = null;
	/**
	 * Holds the last applyEditorInfo result from onStartInput; onEvaluateInputViewShown and
	 * onShowInputRequested both return its negation.
	 */
	private boolean inputViewHidden = false;
	/**
	 * Set and cleared only by serviceConnection. While null, isEvaluationVersion reads the system
	 * setting instead and onStartInput tries to bind again.
	 */
	public static com.elvator.phoneapp.ISpeakService speakService = null;
	/** Set once bindService has bound serviceConnection; the binding stays until onDestroy. */
	private boolean speakServiceBound = false;
	private static StringPool stringPool;

	/**
	 * Overwritten after the commit by every helper whose name ends in Flag.
	 */
	public static boolean chinesePunctuation = false;
	public String pendingText;
	/**
	 * Reloads settings with the true flag whenever Speaker reports a change; registered either on
	 * connect or in the unbound branch of onCreate.
	 */
	private final Speaker.PrefsListener prefsListener = new Speaker.PrefsListener() {
		@Override
		public void onPrefsChanged() {
			InputSettings.getInstance().loadSettings(true);
		};
	};

	/**
	 * On connect, passes the binder to Speaker, registers prefsListener, loads settings, pushes
	 * engine parameters and schedules the dictionary reload for 3000 ms later. On disconnect,
	 * clears the service, turns off the context-menu flag and hands the null service to Speaker.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			speakService = com.elvator.phoneapp.ISpeakService.Stub
					.asInterface(iBinder);
			Speaker.getInstance()
					.setSpeakService(speakService, SoftKeyboard.this, serviceConnection);
			Speaker.getInstance().addPrefsListener(prefsListener);

			InputSettings.getInstance().loadSettings(true);
			applyAssociateSettings();
			handler.postDelayed(loadCellDictRunnable, 3000);
		}

		public void onServiceDisconnected(ComponentName componentName) {
			speakService = null;
			InputSettings.getInstance().setContextMenuShown(false);
			Speaker.getInstance().setSpeakService(speakService, SoftKeyboard.this, serviceConnection);
		}
	};

	/**
	 * Tied to the looper of the thread that constructs the service, so all three runnables run on
	 * the main thread.
	 */
	private Handler handler = new Handler();

	private Runnable loadCellDictRunnable = new Runnable() {
		@Override
		public void run() {
			loadInstalledCellDicts();
		}
	};

	private EditorInfo currentEditorInfo = null;
	/**
	 * Copied from onStartInput's restarting flag. While it is true, showKeyboardFor stops before
	 * laying out the keyboard; onStartInputView resets it before showing.
	 */
	private boolean inputRestarting = false;

	/**
	 * Chooses between a full open (titleOnly false) and a title-only announcement. The listed
	 * packages on the listed device brand on N and later always get title-only. Otherwise the
	 * FirstOpenInputMethod preference, defaulting to false on the two listed models, or an
	 * inputType of exactly 128, gives a full open. On O and later, two listed packages with a
	 * nonzero inputType get that open 500 ms later through delayedShowRunnable.
	 */
	private void restartInputFor(final EditorInfo attribute) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& CommonUtils.getDeviceModel().startsWith("HUAWEI")
				&& (TextUtils.equals("com.huawei.hwid", attribute.packageName) || TextUtils
						.equals("com.android.settings", attribute.packageName))) {
			showKeyboardFor(attribute, true);
			return;
		}

		boolean allowOpen = true;
		if ("alps_TM1_ratech72_wet_rlk_lca".equals(CommonUtils.getDeviceModel())
				|| "Lenovo_LenovoA588t_LenovoA588t".equals(CommonUtils.getDeviceModel())) {
			allowOpen = false;
		}
		// Drops a delayed show left pending by an earlier field, so only the newest field can
		// trigger one.
		handler.removeCallbacks(delayedShowRunnable);
		if (Speaker.getInstance().getBoolean("FirstOpenInputMethod", allowOpen)
				|| attribute.inputType == 128) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& attribute.inputType != 0) {
				if ("com.eg.android.AlipayGphone".equals(attribute.packageName)
						|| "com.tencent.mm".equals(attribute.packageName)) {
					handler.postDelayed(delayedShowRunnable, 500);
					return;
				}
			}
			showKeyboardFor(attribute, false);
		} else {
			showKeyboardFor(attribute, true);
		}
	}

	/**
	 * ComposeBuffer gets the first chance at the text. Only when it declines does the text go
	 * straight to the connection, followed by an UndoHistory snapshot. The gesture selection start
	 * is reset to -1 in both cases.
	 */
	private static void commitSequence(InputConnection ic, CharSequence text,
			int newCursorPosition) {
		if (!ComposeBuffer.instance.appendAndCommit(ic, text, newCursorPosition)) {
			ic.commitText(text, newCursorPosition);
			UndoHistory.getInstance().saveState();
		}
		BaseGestureHandler.selectionStart = -1;
	}

	/**
	 * 在输入框提交文本，message不为空时语音播报message
	 */
	public static void commitAndRecord(InputConnection ic, String message,
			CharSequence text, int newCursorPosition) {
		if (message != null) {
			Speaker.getInstance().speak(message);
		}
		commitSequence(ic, text, newCursorPosition);

		// The effect plays only when the preference is 2, its default; here the message is spoken
		// before the commit, whatever the preference.
		if (Speaker.getInstance().getInt("InputSubmitEffect", 2) == 2) {
			BaseGestureHandler.playInputEffect();
		}
	}

	public static void commitAndRecordFlag(InputConnection ic, String message,
			CharSequence text, int newCursorPosition, boolean chinesePunctuation) {
		commitAndRecord(ic, message, text, newCursorPosition);
		// The flag is set only after the commit and its speech or effect have finished.
		SoftKeyboard.chinesePunctuation = chinesePunctuation;
	}

	/**
	 * Does nothing without a connection. Routed through commitWithAssociateFlag, so speech happens
	 * only when InputSubmitEffect is 1, and chinesePunctuation ends up true. For c = 'a', "a" is
	 * committed with the cursor placed after it.
	 */
	public static void commitChar(SoftKeyboard ims, String speech, char c) {
		InputConnection connection = ims.getCurrentInputConnection();
		if (connection != null) {
			commitWithAssociateFlag(connection, speech, "" + c, 1, true);
		}
	}

	/**
	 * Speech is suppressed when the field's privateImeOptions contained notSpeakKeyValue. The
	 * preference is read before speaking, and the effect plays after speech when it is 2.
	 */
	public static void commitKeyboardText(SoftKeyboard ims, String message,
			CharSequence text, int newCursorPosition) {
		InputConnection connection = ims.getCurrentInputConnection();
		commitSequence(connection, text, newCursorPosition);
		int submitEffect = Speaker.getInstance().getInt("InputSubmitEffect", 2);
		if (message != null && !ims.notSpeakKeyValue) {
			Speaker.getInstance().speak(message);
		}
		if (submitEffect == 2) {
			BaseGestureHandler.playInputEffect();
		}
	}

	public static void commitKeyboardTextFlag(SoftKeyboard ims, String message,
			CharSequence text, int newCursorPosition, boolean chinesePunctuation) {
		commitKeyboardText(ims, message, text, newCursorPosition);
		SoftKeyboard.chinesePunctuation = chinesePunctuation;
	}

	/**
	 * 是否为评估版
	 */
	public static boolean isEvaluationVersion(Context context) {
		// A remote call that throws, or a system setting that is absent, falls through to the
		// final true; from the settings path, only a stored value of 1 gives true.
		if (speakService != null) {
			try {
				return speakService.isEvaluationVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			try {
				int val = Settings.System.getInt(context.getContentResolver(),
						"com.elvator.setting.EvaluationVersion");
				return val == 1;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Maps the action bits from imeOptions to a spoken label. NONE, DONE and any unlisted ID, such
	 * as IME_ACTION_UNSPECIFIED, all give the Enter label.
	 */
	public static String actionLabel(int id) {
		switch (id) {
		case EditorInfo.IME_ACTION_GO:
			return "执行";
		case EditorInfo.IME_ACTION_NEXT:
			return "下一步";
		case EditorInfo.IME_ACTION_SEARCH:
			return "查找";
		case EditorInfo.IME_ACTION_SEND:
			return "发送";
		case EditorInfo.IME_ACTION_PREVIOUS:
			return "前一步";

		case EditorInfo.IME_ACTION_NONE:
		case EditorInfo.IME_ACTION_DONE:
			return "回车";
		}
		return "回车";
	}

	public static void commitPlain(InputConnection ic, CharSequence text,
			int newCursorPosition) {
		commitSequence(ic, text, newCursorPosition);
	}

	/**
	 * The effect plays here regardless of the preference; commitKeyboardText plays it once more
	 * when InputSubmitEffect is 2.
	 */
	public static void commitCharWithEffect(SoftKeyboard ims, String speech,
			char c) {
		BaseGestureHandler.playInputEffect();
		commitKeyboardTextFlag(ims, speech, "" + c, 1, true);
	}

	/**
	 * Preference value 1 speaks the speech text, 2 plays the effect, and any other value does
	 * neither; the commit always happens first.
	 */
	public static void commitWithAssociate(InputConnection ic,
			String speech, CharSequence text, int newCursorPosition) {
		commitSequence(ic, text, newCursorPosition);
		int submitEffect = Speaker.getInstance().getInt("InputSubmitEffect", 2);
		if (submitEffect == 1) {
			if (speech != null) {
				Speaker.getInstance().speak(speech);
			}
		} else if (submitEffect == 2) {
			BaseGestureHandler.playInputEffect();
		}
	}

	public static void commitWithAssociateFlag(InputConnection ic,
			String speech, CharSequence text, int newCursorPosition,
			boolean chinesePunctuation) {
		commitWithAssociate(ic, speech, text, newCursorPosition);
		SoftKeyboard.chinesePunctuation = chinesePunctuation;
	}

	/**
	 * 判断是否为点明输入法本身的界面
	 */
	private boolean isSelfInput(EditorInfo attribute) {
		// True only for this package's own field with inputType 0 while a shared recognizer
		// exists.
		if (attribute != null
				&& attribute.packageName.equals("com.elvator.inputmethod")
				&& attribute.inputType == 0
				&& InputController.getSharedRecognizer() != null) {
			return true;
		}
		return false;
	}

	public boolean allowColon = false;
	public boolean specialInputType = false;
	public boolean numberFirst = false;
	public boolean notSpeakKeyValue = false;

	/**
	 * 应用EditorInfo，返回true表示不显示键盘
	 */
	private boolean applyEditorInfo(EditorInfo attribute, boolean restarting) {
		specialInputType = false;
		if (attribute != null) {
			InputSettings.getInstance().setLabel(attribute.packageName);
			specialInputType = isSpecialInputType(attribute.inputType);
		}

		if (restarting) {
			InputController.lastTipTime = System.currentTimeMillis();
		}

		if (isSelfInput(attribute)) {
			return true;
		}

		/**
		 * 特殊界面关闭键盘
		 */
		if (attribute != null && specialInputType) {
			if ("com.elvator.browser".equals(attribute.packageName)) {
				InputController.getInstance().hideInput();
				return true;
			} else {
				if ("com.elvator.weibo".equals(attribute.packageName)) {
					if (attribute.inputType != 32929) {
						InputController.getInstance().hideInput();
						return true;
					}
				}
			}
		}

		allowColon = false;
		numberFirst = false;
		notSpeakKeyValue = false;
		// Matching uses contains, so one options string can turn on several flags;
		// "numberFirst,allowColon" sets both numberFirst and allowColon.
		if (attribute != null && attribute.privateImeOptions != null) {
			if (attribute.privateImeOptions.contains("numberFirst")) {// 重排数字在前默认
				numberFirst = true;
			}

			if (attribute.privateImeOptions.contains("allowColon")) {
				allowColon = true;
			}
			if (attribute.privateImeOptions.contains("notSpeakKeyValue")) {
				notSpeakKeyValue = true;
			}
		}

		return false;
	}

	/**
	 * 判断是否为网页文本、网页邮件地址或网页密码输入类型
	 */
	private boolean isSpecialInputType(int inputType) {
		// Each clause is a bit-superset test, not equality with the variation. Any inputType
		// containing all bits of 0xA0 passes the first clause; that includes the web password
		// value 0xE0 and the filter variation 0xB0.
		if ((inputType & InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
				|| (inputType & InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
				|| (inputType & InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
			return true;
		}
		return false;
	}

	public void refreshHelperMenu() {
		if (keyboardHelper != null) {
			keyboardHelper.refreshMenu();
		}
	}

	public void sendHelperKey(int keyCode) {
		if (keyboardHelper != null) {
			keyboardHelper.handleKeyCode(keyCode);
		}
	}

	private ShortcutMenuController getHelper() {
		if (keyboardHelper == null) {
			keyboardHelper = new ShortcutMenuController(this);
		}
		return keyboardHelper;
	}

	public void setImeMode(int im_type, int im_style) {
		// The hard HB flag is turned off before the mode changes. Note the argument order:
		// makeIMEMode takes style first and type second.
		imeInterface.setHardHBEnable(false);
		int mode = IMEInterface.makeIMEMode(im_style, im_type);
		imeInterface.setMode(mode);
	}

	public void drawHelper(Canvas canvas) {
		if (keyboardHelper != null) {
			keyboardHelper.drawPopup(canvas);
		}
	}

	/**
	 * Reads currentEditorInfo when it runs, not when it was posted. Once onStartInputView has
	 * nulled that field, the post does nothing.
	 */
	private Runnable delayedShowRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentEditorInfo != null) {
				showKeyboardFor(currentEditorInfo, false);
			}
		}
	};

	/**
	 * Posted for 100 ms by showKeyboardFor when a field has no input type.
	 */
	private Runnable delayedHideRunnable = new Runnable() {
		@Override
		public void run() {
			InputController.getInstance().hideInput();
		}
	};

	public void showKeyboardFor(EditorInfo attribute, boolean titleOnly) {
		// A show right after speech is skipped entirely, including the view inflation below.
		if (InputController.wasRecentSpeech()) {
			return;
		}
		if (keyboardView == null) {
			keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(
					R.layout.input, null);
			InputController.getInstance().setKeyboardView(keyboardView);
		}

		if (attribute != null) {
			// Keeps only the action bits. For example, IME_ACTION_SEARCH combined with flag bits
			// gives 3.
			KeyHandler.imeActionId = attribute.imeOptions
					& EditorInfo.IME_MASK_ACTION;

			if (attribute.packageName != null) {
				// Must come before setupKeyboardLayout further down, which picks its layout from
				// this package.
				KeyHandler.setCurrentPackage(attribute.packageName);
				Speaker.getInstance().saveString("LastPackageName", attribute.packageName);
				// Fields in the app's own com.elvator packages start the companion speech service
				// with TouchExplorationMode 0 and always get a full open.
				if (attribute.packageName.startsWith("com.elvator.")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Intent intent = new Intent(
								"com.elvator.phoneapp.SpeakServiceForApp");
						intent.setPackage("com.elvator.phoneapp.tv");
						intent.putExtra("TouchExplorationMode", 0);
						startService(intent);
					}

					titleOnly = false;
				}
			}
		}

		// Clearing before the possible re-post leaves at most one pending hide.
		handler.removeCallbacks(delayedHideRunnable);
		// On Jelly Bean and later, a null field or inputType 0 never lays out the keyboard. A hide
		// is scheduled unless the package is the one listed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& (attribute == null || attribute.inputType == 0)) {
			if (attribute == null || !"com.taobao.taobao".equals(attribute.packageName)) {
				handler.postDelayed(delayedHideRunnable, 100);
			}
			return;
		}

		if (attribute != null
				&& attribute.packageName != null
				&& (attribute.packageName.equals("com.android.phone")
						|| attribute.packageName.equals("com.android.incallui") || attribute.packageName
							.equals("com.android.dialer"))) {
			// In call or dialer packages, the keyboard is hidden while a call or recording is in
			// progress.
			if (StoragePaths.isInCallOrRecording(this)) {// 通话或录音中
				InputController.getInstance().hideInput();
				return;
			}
		}

		if (attribute == null || inputRestarting) {
			return;
		}

		// From here on, attribute is non-null and the view exists. The layout is set, any popup is
		// closed, and then InputController starts input.
		setupKeyboardLayout();

		keyboardView.closing();

		InputController.getInstance().onStartInput(attribute, titleOnly);

	}

	public void showEmotionPanel(EmotionView.MatchType matchType) {
		getHelper().showEmotion(matchType);
	}

	public void showPanel(BaseGestureHandler mode, boolean attach) {
		getHelper().showMenu(mode, attach);
	}

	public void hideHelper(boolean showHint) {
		if (keyboardHelper != null) {
			keyboardHelper.hide(showHint);
		}
	}

	/**
	 * 安装搜狗细胞词库
	 */
	public boolean installCellDicts(List<String> dicList) {
		// Each file's size is read through available() on a freshly opened stream. A file that
		// fails to open adds nothing to the totals, but its path is still passed to the engine.
		File cellDir = new File(Environment.CELL_BIN_PATH);
		if (!cellDir.exists()) {
			cellDir.mkdirs();
		}
		byte[][] cellDicList = new byte[dicList.size()][];
		int totalSize = 0, largestSize = 0;
		for (int i = 0; i < dicList.size(); i++) {
			cellDicList[i] = SettingsLauncher.PathUtil.getPathBytes(android.os.Environment.getExternalStorageDirectory() + "/sogou/scel/"
					+ dicList.get(i));
			try {
				FileInputStream fis = new FileInputStream(android.os.Environment.getExternalStorageDirectory() + "/sogou/scel/"
						+ dicList.get(i));
				int size;
				size = fis.available();
				fis.close();
				totalSize += size;
				if (largestSize <= size) {
					largestSize = size;
				}
			} catch (IOException e) {
			}
		}
		// Both totals get 512000 bytes of headroom. For files of 100000 and 300000 bytes:
		// totalSize 912000, largestSize 812000.
		totalSize += 512000;
		largestSize += 512000;
		// Zero-filled 4096-byte buffer passed to buildCellDict as its result argument.
		byte[] result = new byte[4096];
		for (int i = 0; i < 4096; i++) {
			result[i] = 0;
		}
		int status = imeInterface.buildCellDict(cellDicList, dicList.size(),
				totalSize, largestSize, Environment.CELL_BIN_PATH, result,
				false);

		// The engine is released and initialised again, and prediction is applied again after
		// init. All of this happens even when the build failed.
		imeInterface.release(false);// 重新加载联想词库
		imeInterface.init();
		setAssociating(Speaker.getInstance().getBoolean("AssociatingEnabled", true));
		// Only status -1 counts as failure, and the stored list stays untouched. Any other status
		// saves the names joined with semicolons; ["a.scel", "b.scel"] is stored as
		// "a.scel;b.scel;".
		if (status == -1) {
			return false;
		}
		StringBuilder builder = new StringBuilder("");
		for (String str : dicList) {
			builder.append(str + ";");
		}
		Speaker.getInstance().putString("celldicetinstalled", builder.toString());
		Speaker.getInstance().commit();
		return true;
	}

	/**
	 * Prunes the stored list down to files still present and writes it back before the emptiness
	 * check. "a.scel;;b.scel;" with only b.scel on disk stores "b.scel;" and rebuilds from
	 * [b.scel]. If every file is gone, "" is stored and nothing is rebuilt.
	 */
	private void loadInstalledCellDicts() {
		List<String> dicList = new ArrayList<>();
		String results = Speaker.getInstance().getString("celldicetinstalled", "");
		StringBuilder builder = new StringBuilder();
		if (results != null && results.length() > 0) {
			String[] strResult = results.split(";");
			for (int i = 0; i < strResult.length; i++) {
				if (strResult[i].length() > 0) {
					File f = new File(android.os.Environment.getExternalStorageDirectory() + "/sogou/scel/" + strResult[i]);
					if (f.exists()) {
						builder.append(strResult[i]);
						builder.append(";");
						dicList.add(strResult[i]);
					}
				}
			}
		}
		Speaker.getInstance().putString("celldicetinstalled", builder.toString());
		Speaker.getInstance().commit();
		if (dicList.isEmpty()) {
			return;
		}
		installCellDicts(dicList);
	}

	private void applyAssociateSettings() {
		// Defaults when unset: prediction on, fuzzy 0, jianfan 0, rare words 1. Hybrid mode is
		// always 1.
		setAssociating(Speaker.getInstance().getBoolean("AssociatingEnabled", true));
		imeInterface.setParameter(IMEInterface.IME_PARAM_FUZZY, Speaker.getInstance().getInt("fuzzySet", 0));
		imeInterface.setParameter(IMEInterface.IME_PARAM_ENABLE_CHT, Speaker.getInstance().getInt("jianfanSet", 0));
		imeInterface.setParameter(IMEInterface.IME_PARAM_HYBRID_MODE, 1);
		imeInterface.setParameter(IMEInterface.IME_PARAM_RARE_WORDS_SHOW, Speaker.getInstance().getInt("showRarewordSet", 1));
	}

	public void speakHelperHint() {
		if (keyboardHelper != null) {
			keyboardHelper.speakHint();
		}
	}

	public void setAssociating(boolean isAssociation) {
		// Enabled passes -1 and disabled passes 0.
		imeInterface.setParameter(IMEInterface.IME_PARAM_PREDICTION, isAssociation ? -1 : 0);
	}

	/**
	 * 关闭当前键盘
	 */
	public void hideKeyboard() {
		// Speaks the announcement only while the mask is showing; the hide happens either way.
		if (InputController.isMaskShowing()) {
			Speaker.getInstance().speak("收起键盘");
		}
		InputController.getInstance().hideInput();
	}

	public DrawView getDrawView() {
		return InputController.getInstance().getDrawView();
	}

	public EditorInfo getEditorInfo() {
		return currentEditorInfo;
	}

	public boolean isInputRestarting() {
		return inputRestarting;
	}

	public IMEInterface getImeInterface() {
		return imeInterface;
	}

	public boolean isHelperActive() {
		return keyboardHelper != null ? keyboardHelper.isShowing() : false;
	}

	public void showCommonPhrases() {
		getHelper().showCommonPhrases();
	}

	/**
	 * Both checks compare the same package name, so at most one emotion panel opens.
	 */
	public void checkEmotionApp() {
		String packagename = InputSettings.getInstance().getPackageName();
		if (packagename != null && packagename.equals("com.tencent.mobileqq")) {// QQ
			showEmotionPanel(EmotionView.MatchType.QQEmotion);
		}
		if (packagename != null && packagename.equals("com.tencent.mm")) {// 微信
			showEmotionPanel(EmotionView.MatchType.WXEmotion);
		}
	}

	public void refreshDrawView() {
		// Redraws only when both a view and a current mode exist.
		if (keyboardView != null
				&& InputController.getInstance().getCurrentMode() != null) {
			InputController.getInstance().getCurrentMode()
					.redraw(InputController.getInstance().getDrawView());
		}
	}

	public void onBindInput() {
		super.onBindInput();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen size goes to Speaker and CommonUtils, and key sizes are recomputed with 3. Modes
		// are released only when a view exists, so they are rebuilt for the new size.
		DisplayMetrics newMetrics = new DisplayMetrics();
		getWindow().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(newMetrics);
		Speaker.getInstance().setScreenSize(newMetrics.widthPixels, newMetrics.heightPixels);
		BaseGestureHandler.computeKeySizes(3);
		CommonUtils.setScreenSize(
				newMetrics.widthPixels, newMetrics.heightPixels);
		if (keyboardView != null) {
			if (InputController.getInstance().getDrawView() != null) {
				InputController.getInstance().getDrawView().invalidate();
			}
			InputController.getInstance().releaseModes();// 释放模式，便于重新加载
		}
	}

	public void onInitializeInterface() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Bootstrap runs first. The screen size is stored before computeKeySizes and before
		// JniStokeInit, which reads it back from Speaker.
		Bootstrap.init(this);
		InputSettings.getInstance().setKeyboard(this);
		UndoHistory.getInstance().setKeyboard(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		Speaker.getInstance().setScreenSize(metrics.widthPixels, metrics.heightPixels);
		BaseGestureHandler.computeKeySizes(3);
		CommonUtils.setScreenSize(metrics.widthPixels,
				metrics.heightPixels);
		CommonUtils.init(this);

		keyHandler = new KeyHandler(this);

		// Every create stamps the current time and clears first_start in this second preferences
		// file.
		SharedPreferences prefs = getSharedPreferences("com.iflytek.msc",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ad_last_update", System.currentTimeMillis());
		editor.putBoolean("first_start", false);
		editor.commit();

		Speaker.getInstance().init(this);
		Environment.initInstance(this);
		stringPool = new StringPool();
		// The engine must exist before either settings path below, because applyAssociateSettings
		// uses it.
		imeInterface = IMEInterface.getInstance(this);
		imeInterface.setPool(stringPool);

		InputSettings.getInstance().setReady(true);

		// Binding is tried only when both packages pass verifyPackage. If bindService fails,
		// Speaker still receives the null service.
		boolean bound = false;
		if (CommonUtils.verifyPackage(this, getPackageName())
				&& CommonUtils.verifyPackage(this,
						"com.elvator.phoneapp.tv")) {
			Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
			intent.setPackage("com.elvator.phoneapp.tv");
			boolean result = bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			bound = result;
			speakServiceBound = result;
			if (!result) {
				Speaker.getInstance().setSpeakService(speakService, this, serviceConnection);
			}
		}

		// 未绑定到读屏服务时直接加载本地设置
		if (!bound) {
			InputSettings.getInstance().loadSettings(false);
			Speaker.getInstance().addPrefsListener(prefsListener);
			applyAssociateSettings();
			handler.postDelayed(loadCellDictRunnable, 3000);
		}

		InputService.JniInit(null);
		// Each asset is extracted to a file, passed to native init, then deleted. Dictionary data
		// is initialised and removed before stroke recognition.
		String templatePath = CommonUtils.extractAsset(this,"Data.atpl.2710.bin");
		String grfDictPath = CommonUtils.extractAsset(this,"GrfP3TDLE32.dic");

		String promptsPath = CommonUtils.extractAsset(this,"prompts.dat");
		String bfPath = CommonUtils.extractAsset(this,"bfnew.dat");
		InputService.JniInitDictoryData(promptsPath, bfPath);// 词典
		ClipboardUtil.deleteFile(promptsPath);
		ClipboardUtil.deleteFile(bfPath);

		InputService.JniStokeInit(Speaker.getInstance().getScreenWidth(), Speaker.getInstance()
				.getScreenHeight(), templatePath, grfDictPath);

		ClipboardUtil.deleteFile(templatePath);
		ClipboardUtil.deleteFile(grfDictPath);

		// The companion service is started and the ready broadcast sent before modes are
		// initialised, which is the last step.
		startService(new Intent(this, InputServiceForApp.class));
		sendBroadcast(new Intent("com.elvator.inputmethod.ready"));

		InputController.getInstance().initModes(this);
	}

	@Override
	public View onCreateCandidatesView() {
		return null;
	}

	public View onCreateInputView() {
		// Replaces any view that showKeyboardFor inflated earlier, and InputController receives
		// the new one.
		keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(
				R.layout.input, null);
		InputController.getInstance().setKeyboardView(keyboardView);
		setupKeyboardLayout();
		return keyboardView;
	}

	private void setupKeyboardLayout() {
		KeyboardLayout keyboard;
		// The "com.elvator.phoneapp.tv" package gets the qwerty1 layout; every other package gets
		// qwerty.
		if (TextUtils.equals(KeyHandler.getCurrentPackage(),
				"com.elvator.phoneapp.tv")) {
			keyboard = new KeyboardLayout(this, R.xml.qwerty1);
		} else {
			keyboard = new KeyboardLayout(this, R.xml.qwerty);
		}
		// Both callers create keyboardView before calling this, so it is never null here.
		keyboardView.setKeyboard(keyboard);
	}

	public void onDestroy() {
		// Unbinds whenever bound, connected or not: a binding outlives onServiceDisconnected.
		if (speakServiceBound) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	public boolean onEvaluateFullscreenMode() {
		// Never fullscreen, in any orientation.
		return false;
	}

	public boolean onEvaluateInputViewShown() {
		return !inputViewHidden;
	}

	public void onFinishInput() {
		super.onFinishInput();
		if (keyboardView != null) {
			keyboardView.closing();
		}
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling depends on keyHandler, which is created in onCreate.
		return keyHandler.onKeyDown(keyCode, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyHandler.onKeyUp(keyCode, event);
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public boolean onShowInputRequested(int flags, boolean configChange) {
		return !inputViewHidden;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only an intent with StartFromLauncher opens settings. START_STICKY restarts deliver a
		// null intent, which the null check covers.
		if (intent != null && intent.getBooleanExtra("StartFromLauncher", false)) {
			Intent settingsIntent = new Intent(this, SettingsLauncher.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
		}

		return START_STICKY;
	}

	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Stored first, so the showKeyboardFor calls below see this call's restarting value.
		inputRestarting = restarting;
		// Binds again when no service is connected. The flag is set only on success, so onDestroy
		// unbinds just what was bound.
		if (speakService == null
				&& CommonUtils.verifyPackage(this, getPackageName())
				&& CommonUtils.verifyPackage(this,
						"com.elvator.phoneapp.tv")) {
			Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
			intent.setPackage("com.elvator.phoneapp.tv");
			if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				speakServiceBound = true;
			}
		}

		inputViewHidden = applyEditorInfo(attribute, restarting);

		if (inputViewHidden) {
			return;
		}
		// This listed package with inputType 147457 returns before currentEditorInfo is updated,
		// so the previous field stays stored.
		if (attribute != null && attribute.inputType == 147457
				&& TextUtils.equals(attribute.packageName, "com.tencent.mm")) {
			return;
		}

		currentEditorInfo = attribute;
		// One listed package with inputType 129 shows the keyboard at once; all other fields go
		// through restartInputFor.
		if (attribute != null && attribute.inputType == 129
				&& "com.taobao.taobao".equals(attribute.packageName)) {
			showKeyboardFor(attribute, false);
		} else {
			restartInputFor(attribute);
		}
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);

		if (applyEditorInfo(attribute, restarting)) {
			return;
		}

		// Shows again unless the same field comes back while the mask is already up. Either way
		// currentEditorInfo is cleared, which turns a pending delayedShowRunnable into a no-op.
		if (currentEditorInfo == null || !currentEditorInfo.equals(attribute)
				|| !InputController.isMaskShowing()) {
			inputRestarting = false;
			showKeyboardFor(attribute, false);
		}
		currentEditorInfo = null;
	}

	public void onUnbindInput() {
		super.onUnbindInput();
	}

	public void onWindowShown() {
	}

	@Override
	public void showWindow(boolean showInput) {
		try {
			// A BadTokenException is dropped silently; any other exception is printed and not
			// rethrown.
			super.showWindow(showInput);
		} catch (WindowManager.BadTokenException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
