/*
 * Lets other components drive the input method. Bound clients get an IInputService stub whose
 * commitChar sends a key for a keypad character. Started intents carry an "InputServiceCmd" extra
 * that onStartCommand dispatches to visibility, key-sending, text-replacement, clipboard and
 * foreground actions. Most actions work on the SoftKeyboard held by InputSettings and do nothing
 * while none is registered. setForegroundMode goes through the same command path, restarting this
 * service with a foreground command.
 */
package com.elvator.inputmethod;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.alpha.ComposeBuffer;
import com.elvator.inputmethod.session.InputSettings;
import com.iflytek.cloud.SpeechUtility;

public class InputServiceForApp extends Service {
	IInputService.InputServiceStub keyCallback = new IInputService.InputServiceStub() {
		@Override
		public void commitChar(char ch, int keyCode) {
			SoftKeyboard sk = InputSettings.getInstance().getKeyboard();
			KeyHandler.sendKeyToEditor(sk, keyCodeOf(ch));
		}
	};
	
	/**
	 * Digits map to consecutive key codes, so '7' gives 7 - 0 + KEYCODE_0 = KEYCODE_7. '*' and '#'
	 * get their own codes, and every other character falls back to KEYCODE_0.
	 */
	public static int keyCodeOf(char ch) {
		if (ch >= '0' && ch <= '9')
			return ch - '0' + KeyEvent.KEYCODE_0;
		
		if (ch == '*') {
			return KeyEvent.KEYCODE_STAR;
		}
		if (ch == '#') {
			return KeyEvent.KEYCODE_POUND;
		}
		
		return KeyEvent.KEYCODE_0;
	}
	
	public static void setForegroundMode(Context context, boolean isForeground) {
		Intent intent = new Intent(context, InputServiceForApp.class);
		intent.putExtra("InputServiceCmd", isForeground ? "startForeground" : "stopForeground");
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return keyCallback;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A key is derived from the app's signature serial through SignatureCrypto and passed to
		// the speech utility. The gesture sounds are then loaded with the application context.
		String encrypt = SignatureCrypto.getSignatureSerial(this, getPackageName());
	      String key = SignatureCrypto.decryptString(encrypt, "wheSa+bEwXjkJdonfAhi5A==", "EPx1LxnP5st3eSI7O7t5Og==");
	        SpeechUtility.createUtility(this.getApplicationContext(), key);
		BaseGestureHandler.initSound(this.getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
        InputController controller = null;
        SoftKeyboard keyboard = InputSettings.getInstance().getKeyboard();
        // A null intent carries no command and is passed straight to the superclass.
        if (intent != null) {
			String cmd = intent.getStringExtra("InputServiceCmd");
			// An intent with no command behaves exactly like "visibility": show the mask window by
			// default, or hide input when "visibility" is false.
			if (cmd == null) {
				if (keyboard != null) {
					controller = InputController.getInstance();
				}
				if (controller != null) {
					boolean show = intent.getBooleanExtra("visibility", true);
					if (show) {
						controller.showMaskWindow();
					} else {
						controller.hideInput();
					}
				}
			} else if (cmd.equals("visibility")) {
                if (keyboard != null) {
                    controller = InputController.getInstance();
                }
                if (controller != null) {
                    boolean show = intent.getBooleanExtra("visibility", true);
                    if (show) {
                        controller.showMaskWindow();
                    } else {
                        controller.hideInput();
                    }
                }
            } else if (cmd.equals("showkeyboard")) {
                String packageName = intent.getStringExtra("app");
				if (keyboard != null) {
                    InputController inputController = InputController.getInstance();
					// For "mm", keyboard setup continues only while the controller's input type
					// equals the password variation. Otherwise the method returns early without
					// restoreState.
					if ("mm".equals(packageName)) {
                        if (inputController.inputType != InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            return super.onStartCommand(intent, flags, startId);
						inputController.presetDefault();
					}

					if ("mm_luckymoney".equals(packageName)) {
					    inputController.presetDefault();
                    }

					if ("taobao".equals(packageName)) {
						ComposeBuffer.instance.setEnabled(true);
					}
					inputController.restoreState();
				}
			} else if (cmd.equals("sendkey")) {
				char ch = intent.getCharExtra("sendkey", ' ');
				// A space doubles as the "extra absent" default, so a space character can never be
				// sent through this command.
				if (ch != ' ') {
                    if (InputSettings.getInstance().getKeyboard() != null) {
                        SoftKeyboard sk = InputSettings.getInstance().getKeyboard();
                        KeyHandler.sendKeyToEditor(sk, keyCodeOf(ch));
                    }
				}
			} else if (cmd.equals("sendkeyvalue")) {
				int keyValue = intent.getIntExtra("keyvalue", 0);
				// 0 is the "extra absent" default here and in sendKeyDown, so key value 0 is never
				// sent.
				if (keyValue != 0) {
                    if (InputSettings.getInstance().getKeyboard() != null) {
                        SoftKeyboard sk = InputSettings.getInstance().getKeyboard();
                        KeyHandler.sendKeyToEditor(sk, keyValue);
                    }
				}
			} else if (cmd.equals("sendKeyDown")) {
				int keyValue = intent.getIntExtra("keyCode", 0);
				if (keyValue != 0 && InputSettings.getInstance().getKeyboard() != null) {
					SoftKeyboard sk = InputSettings.getInstance().getKeyboard();
					KeyHandler.sendKeyToEditor(sk, keyValue);
				}
			} else if (cmd.equals("infoContextMenuShown")) {
				int shown = intent.getIntExtra("ContextMenuShown", 0);
				InputSettings.getInstance().setContextMenuShown(shown != 0);
			} else if (cmd.equals("replaceAll")) {
				InputMethodService sk = InputSettings.getInstance().getKeyboard();
				if (sk != null) {
					InputConnection ic = sk.getCurrentInputConnection();
					if (ic != null) {
						ExtractedText extractedText=ic.getExtractedText(new ExtractedTextRequest(), 0);
						if (extractedText != null) {
							// All current text is selected first, so the commit below replaces it.
							// If ReplaceContent is empty, the text is left selected and unchanged.
							if(!TextUtils.isEmpty(extractedText.text))
								ic.setSelection(0, extractedText.text.length());
						}
						String content = intent.getStringExtra("ReplaceContent");
						if(content != null && content.length() > 0)
							SoftKeyboard.commitAndRecord(ic, null, content.subSequence(0, content.length()), 1);
					}
				}
			} else if (cmd.equals("senddtmf")) {
				boolean	isSending = intent.getBooleanExtra("senddtmf", false);
				boolean	hasDtmfShortCut = intent.getBooleanExtra("hasDtmfShortCut", true);
				KeyHandler.setKeyFlags(isSending, hasDtmfShortCut);
			} else if (cmd.equals("openNotificationBar")) {
				KeyHandler.sendKeyToEditor(InputSettings.getInstance().getKeyboard(), 1000);
			} else if (cmd.equals("COPY_WITH_APPEND")) {
				ClipboardUtil.appendText(intent.getStringExtra("content"), this);
			} else if (cmd.equals("REPORT_CLIPBOARD_CONTENT")) {
				String content = ClipboardUtil.getText(this);
				Speaker.getInstance().speak(TextUtils.isEmpty(content) ? "剪贴板内容为空" : content);
			} else if (cmd.equals("startForeground")) {
				// Notification id 1 is used; stopForeground(true) also removes that notification.
				startForeground(1, new Notification());
			} else if (cmd.equals("stopForeground")) {
				stopForeground(true);
			}
		}
        return super.onStartCommand(intent, flags, startId);
	}
}
