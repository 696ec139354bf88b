/*
 * Turns key taps and long presses reported by the superclass into editing commands, phone actions,
 * app launches and service intents. The constructor registers keyListener as the superclass
 * callback, and onKeyLongPress and onKeyTap do the work. On devices where hasPhoneKeys() is true,
 * taps use delayed keyHandler messages keyed by key code as a double-tap window of
 * longPressTimeoutMs: a first tap posts a marker, and a second tap that finds the marker still
 * pending runs the double-tap action. Handled long presses set consumeNextKey, which onKeyUp uses
 * to swallow the matching key-up. Callers share one instance made by getInstance.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import app.device.KeyLongPressHelper;
import app.device.StoragePaths;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class PhoneKeyController extends KeyLongPressHelper {
   /**
    * Shared instance. It is created on the first getInstance call and keeps that call's context.
    */
   private static PhoneKeyController instance;
   /**
    * Keys whose long press goes to handleInCallKey on devices where hasPhoneKeys() is true and
    * the mask is hidden.
    */
   private final Set<Integer> handledKeyCodes;
   /**
    * Set by a first F2 tap in the two listed messaging packages while the tap skips double-tap
    * handling. Cleared by a second such tap or by resetWechatKeyTask after longPressTimeoutMs.
    */
   private boolean wechatKeyPending;
   /**
    * Context used for every broadcast, service and activity start. It comes from the first
    * getInstance call.
    */
   private Context context;
   /**
    * Set when a long press is handled. The next onKeyUp returns true and clears it, so the key-up
    * of that press is not passed on as a normal key.
    */
   private boolean consumeNextKey;
   /**
    * Posted on keyHandler to close the F2 double-tap window that wechatKeyPending tracks.
    */
   private Runnable resetWechatKeyTask;
   /**
    * Used for the off-hook check in handleInCallKey and, through reflection, for the per-slot call
    * state on a pound tap.
    */
   private final TelephonyManager telephonyManager;
   /**
    * Its pending messages are the double-tap markers. hasMessages(code) means that key was tapped
    * less than longPressTimeoutMs ago, and onKeyDown also reads them.
    */
   @SuppressLint({"HandlerLeak"})
   private Handler keyHandler;
   /**
    * Receives the superclass's long-press and tap callbacks. It is registered by setCallback at
    * the end of the constructor.
    */
   private KeyCallback keyListener;
   /**
    * With lastKeyDownTime, records the press whose first key-up was swallowed after a long press.
    * A second key-up with the same code and down time is swallowed too. The value -1 means none.
    */
   private int lastKeyCode;
   private long lastKeyDownTime;

   private PhoneKeyController(Context context) {
      super();
      this.handledKeyCodes = new HashSet<>();
      this.wechatKeyPending = false;
      this.consumeNextKey = false;
      this.resetWechatKeyTask = new Runnable() {
         @Override
         public void run() {
            PhoneKeyController.this.wechatKeyPending = false;
         }
      };
      this.keyHandler = new Handler() {
         @Override
         @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
         public void handleMessage(Message message) {
            // Message codes are the key codes posted from onKeyTap. Only POWER and F3 do work when
            // they fire. Every other code, including the empty cases, ends at break, so those
            // messages serve only as first-tap markers.
            switch(message.what) {
               // A POWER marker fires either at once or after the double-tap window expires,
               // depending on onKeyTap. If isInCall() is false or fails, nothing is sent.
               // Otherwise gesture 3 is broadcast and control falls through to break.
               case KeyEvent.KEYCODE_POWER:
                  if (!PhoneKeyController.this.isInCall()) {
                     return;
                  }

                  Intent intent = new Intent("com.elvator.action.special_gesture");
                  intent.setPackage("com.elvator.phonepackage");
                  intent.putExtra("GestureId", 3);
                  PhoneKeyController.this.context.sendBroadcast(intent);
               case 27:
               case 28:
               case 29:
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
               case 35:
               case 36:
               case 37:
               case 38:
               case 39:
               case 40:
               case 41:
               case 42:
               case 43:
               case 44:
               case 45:
               case 46:
               case 47:
               case 48:
               case 49:
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 55:
               case 56:
               case 57:
               case 58:
               case 59:
               case 60:
               case 61:
               case 62:
               case 63:
               case 64:
               case 65:
               case 66:
               case 67:
               case 68:
               case 69:
               case 70:
               case 71:
               case 72:
               case 73:
               case 74:
               case 75:
               case 76:
               case 77:
               case 78:
               case 79:
               case 80:
               case 81:
               case 82:
               case 83:
               case 84:
               case 85:
               case 86:
               case 87:
               case 88:
               case 89:
               case 90:
               case 91:
               case 92:
               case 93:
               case 94:
               case 95:
               case 96:
               case 97:
               case 98:
               default:
                  break;
               // Reached only when a first F3 tap gets no second tap within the window, because a
               // second tap removes the marker first. The single tap is then reported as IM key
               // type 1.
               case KeyEvent.KEYCODE_F3:
                  PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, KeyEvent.KEYCODE_F3, 1);
            }

         }
      };
      this.keyListener = new KeyCallback() {
         @Override
         public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            // On phone-key devices with the mask hidden, every long press is consumed outside the
            // calculator package, even one not listed in handledKeyCodes. Only listed keys get an
            // action.
            if (PhoneKeyController.this.hasPhoneKeys() && !InputController.isMaskShowing() && !"com.elvator.calculator".equals(KeyHandler.getCurrentPackage())) {
               if (PhoneKeyController.this.handledKeyCodes.contains(keyCode)) {
                  PhoneKeyController.this.handleInCallKey(PhoneKeyController.this.context, keyCode);
               }

               return true;
            } else {
               SoftKeyboard keyboard = InputSettings.getInstance().getKeyboard();
               InputConnection ic;
               // Long press of 0 commits a '.' only while the digit keyboard (code 2) runs under the
               // mask on a special device.
               if (keyCode == KeyEvent.KEYCODE_0 && KeyHandler.isSpecialDevice() && InputController.isMaskShowing() && InputController.getInstance().isDigitMode()) {
                  SoftKeyboard.commitKeyboardTextFlag(keyboard, CommonUtils.getCharName('.'), String.valueOf('.'), 1, false);
                  StatsTracker.getInstance().trackPunctuation(keyboard, '.');
               } else {
                  // Without key fallback, the mask, a keyboard or an input connection, the long
                  // press is not consumed.
                  if (!KeyHandler.allowKeyFallback || !InputController.isMaskShowing() || keyboard == null || (ic = keyboard.getCurrentInputConnection()) == null) {
                     return false;
                  }

                  ExtractedText et;
                  // Each case that ends in break falls through to setting consumeNextKey, so the
                  // key-up is swallowed. Keys with no case return false and leave the flag alone.
                  switch(keyCode) {
                     case KeyEvent.KEYCODE_0:
                        keyboard.showCommonPhrases();
                        break;
                     case KeyEvent.KEYCODE_1:
                        ic.setSelection(0, 0);
                        Speaker.getInstance().speak("到行首");
                        break;
                     case KeyEvent.KEYCODE_2:
                        // Requesting the full extracted length makes getTextBeforeCursor return
                        // everything before the cursor. The scan below then measures back from the
                        // cursor.
                        et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (et == null) {
                           break;
                        }

                        CharSequence cs = ic.getTextBeforeCursor(et.text.length(), 0);
                        if (!TextUtils.isEmpty(cs)) {
                           // Move back to just after the previous line break
                           int start = cs.length();

                           // Counts back from the cursor until a '\n'. With "ab\ncd" before the
                           // cursor, 'd' and 'c' lower start from 5 to 3 and the '\n' stops the
                           // loop, leaving the caret just after the line break. With no line
                           // break, start reaches 0.
                           for(int i = cs.length() - 1; i >= 0 && cs.charAt(i) != '\n'; --i) {
                              --start;
                           }

                           ic.setSelection(start, start);
                        }

                        Speaker.getInstance().speak("到当前行首");
                        break;
                     case KeyEvent.KEYCODE_3:
                        et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (et == null) {
                           break;
                        }

                        // Copies and speaks the whole extracted text, not just the current line.
                        CharSequence copyText = et.text;
                        if (TextUtils.isEmpty(copyText)) {
                           Speaker.getInstance().speak("没有内容可复制");
                        } else {
                           ClipboardUtil.copy(copyText.toString(), keyboard);
                           Speaker.getInstance().speak("已复制:[n1]" + copyText);
                        }
                        break;
                     case KeyEvent.KEYCODE_4:
                        et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (et == null) {
                           break;
                        }

                        // Moves the caret to the end of the whole extracted text, not the end of
                        // the current line.
                        int len = et.text.length();
                        ic.setSelection(len, len);
                        Speaker.getInstance().speak("到行尾");
                        break;
                     case KeyEvent.KEYCODE_5:
                        et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (et == null) {
                           break;
                        }

                        int totalLen = et.text.length();
                        CharSequence csAfter = ic.getTextAfterCursor(totalLen, 0);
                        if (!TextUtils.isEmpty(csAfter)) {
                           // The cursor offset is derived as the total length minus the text after
                           // it. With "ab\ncd" and the cursor at 1, csAfter is "b\ncd" (4 chars),
                           // so selIndex starts at 5 - 4 = 1. 'b' moves it to 2 and the '\n' stops
                           // the loop, leaving the caret just before the line break.
                           int selIndex = totalLen - csAfter.length();

                           for(int i = 0; i < csAfter.length() && csAfter.charAt(i) != '\n'; ++i) {
                              ++selIndex;
                           }

                           ic.setSelection(selIndex, selIndex);
                        }

                        Speaker.getInstance().speak("到当前行尾");
                        break;
                     case KeyEvent.KEYCODE_6:
                        // Keys 6 and 7 swap roles with isAlternateMode(). Key 6 runs mode action
                        // 20 in alternate mode and pastes otherwise. Key 7 pastes in alternate
                        // mode and reads the field aloud otherwise.
                        if (CommonUtils.isAlternateMode()) {
                           BaseGestureHandler mode = InputController.getInstance().getCurrentMode();
                           if (mode != null) {
                              mode.handleAction(mode, 20);
                           }
                        } else {
                           BaseGestureHandler mode = InputController.getInstance().getCurrentMode();
                           if (mode != null) {
                              mode.pasteClipboard();
                           }
                        }
                        break;
                     case KeyEvent.KEYCODE_7:
                        if (CommonUtils.isAlternateMode()) {
                           BaseGestureHandler mode = InputController.getInstance().getCurrentMode();
                           if (mode != null) {
                              mode.pasteClipboard();
                           }
                        } else {
                           et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                           if (et != null) {
                              CharSequence content = et.text;
                              if (!TextUtils.isEmpty(content)) {
                                 Speaker.getInstance().speak(content.toString());
                              } else {
                                 Speaker.getInstance().speak("编辑框没有内容");
                              }
                           }
                        }
                        break;
                     case KeyEvent.KEYCODE_8:
                        et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        if (et == null) {
                           break;
                        }

                        // Speaks only the text after the cursor. It says nothing when the cursor
                        // is at the end.
                        CharSequence csAf = ic.getTextAfterCursor(et.text.length(), 0);
                        if (!TextUtils.isEmpty(csAf)) {
                           Speaker.getInstance().speak(csAf.toString());
                        }
                        break;
                     case KeyEvent.KEYCODE_9:
                        BaseGestureHandler currentMode = InputController.getInstance().getCurrentMode();
                        if (currentMode == null) {
                           break;
                        }

                        currentMode.handleAction(currentMode, 10);
                        break;
                     // F2 runs action 20 only outside alternate mode. In alternate mode the long
                     // press is still consumed and does nothing.
                     case KeyEvent.KEYCODE_F2:
                        if (!CommonUtils.isAlternateMode()) {
                           BaseGestureHandler mode = InputController.getInstance().getCurrentMode();
                           if (mode != null) {
                              mode.handleAction(mode, 20);
                           }
                        }
                        break;
                     default:
                        return false;
                  }
               }

               // Also reached after the '.' commit, so that key-up is swallowed as well.
               PhoneKeyController.this.consumeNextKey = true;
               return true;
            }
         }

         @Override
         public boolean onKeyTap(int keyCode) {
            // No key in the listed lock-screen package is handled here.
            if ("com.elvator.lockscreen".equals(KeyHandler.getCurrentPackage())) {
               return false;
            } else {
               // The direct-dial broadcast does not return. The same CALL tap goes on to the
               // checks below and, on phone-key devices with the mask hidden, to the CALL
               // double-tap logic.
               if (keyCode == KeyEvent.KEYCODE_CALL && KeyHandler.allowKeyFallback && "com.elvator.phonepackage".equals(KeyHandler.getCurrentPackage())) {
                  try {
                     Intent intent = new Intent("com.elvator.phonepackage.action.directdial");
                     intent.setPackage("com.elvator.phonepackage");
                     PhoneKeyController.this.context.sendBroadcast(intent);
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }

               // Devices where hasPhoneKeys() is false, or any device while the mask shows,
               // skip double-tap handling and let the tap pass on.
               if (!PhoneKeyController.this.hasPhoneKeys() || InputController.isMaskShowing()) {
                  // Double-tap detection for F2 in the two listed packages, using wechatKeyPending
                  // instead of keyHandler messages. A second tap within longPressTimeoutMs sends
                  // IM key type 2. The tap itself is never consumed.
                  if (KeyHandler.allowKeyFallback && keyCode == KeyEvent.KEYCODE_F2 && ("com.tencent.mm".equals(KeyHandler.getCurrentPackage()) || "com.tencent.mobileqq".equals(KeyHandler.getCurrentPackage()))) {
                     if (PhoneKeyController.this.wechatKeyPending) {
                        PhoneKeyController.this.wechatKeyPending = false;
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 2);
                     } else {
                        PhoneKeyController.this.wechatKeyPending = true;
                        PhoneKeyController.this.keyHandler.postDelayed(PhoneKeyController.this.resetWechatKeyTask, longPressTimeoutMs);
                     }
                  }

                  return false;
               } else {
                  // A still pending message means the same key was tapped shortly before
                  boolean f3Pending = PhoneKeyController.this.keyHandler.hasMessages(KeyEvent.KEYCODE_F3);
                  // Every tap reads and removes all five markers, so any tap closes every open
                  // window. The saved flags let digit, star, pound and arrow keys combine with a
                  // preceding CALL, F3, F1 or F2 tap further down.
                  PhoneKeyController.this.keyHandler.removeMessages(KeyEvent.KEYCODE_F3);
                  boolean powerPending = PhoneKeyController.this.keyHandler.hasMessages(KeyEvent.KEYCODE_POWER);
                  PhoneKeyController.this.keyHandler.removeMessages(KeyEvent.KEYCODE_POWER);
                  boolean f1Pending = PhoneKeyController.this.keyHandler.hasMessages(KeyEvent.KEYCODE_F1);
                  PhoneKeyController.this.keyHandler.removeMessages(KeyEvent.KEYCODE_F1);
                  boolean f2Pending = PhoneKeyController.this.keyHandler.hasMessages(KeyEvent.KEYCODE_F2);
                  PhoneKeyController.this.keyHandler.removeMessages(KeyEvent.KEYCODE_F2);
                  boolean callPending = PhoneKeyController.this.keyHandler.hasMessages(KeyEvent.KEYCODE_CALL);
                  PhoneKeyController.this.keyHandler.removeMessages(KeyEvent.KEYCODE_CALL);
                  if (keyCode == KeyEvent.KEYCODE_CALL) {
                     // A second CALL tap sends IM key type 5 on special menu devices. Otherwise,
                     // with key fallback and no call or recording in progress, it starts the
                     // recall activity. Either way it is consumed.
                     if (callPending) {
                        if (KeyHandler.isSpecialMenuDevice) {
                           PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 5);
                        } else if (KeyHandler.allowKeyFallback && !StoragePaths.isInCallOrRecording(PhoneKeyController.this.context)) {
                           try {
                              Intent intent = new Intent("com.elvator.phonepackage.action.recall");
                              intent.setPackage("com.elvator.phonepackage");
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              PhoneKeyController.this.context.startActivity(intent);
                           } catch (Exception ex) {
                              ex.printStackTrace();
                           }
                        }
                     } else {
                        PhoneKeyController.this.keyHandler.sendEmptyMessageDelayed(keyCode, longPressTimeoutMs);
                     }
                     return true;
                  } else if (keyCode == KeyEvent.KEYCODE_F3) {
                     if (f3Pending) {
                        // A second F3 tap sends IM key type 2. Because the marker was removed, the
                        // single-tap type 1 from handleMessage never fires.
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 2);
                     } else {
                        PhoneKeyController.this.keyHandler.sendEmptyMessageDelayed(keyCode, longPressTimeoutMs);
                     }
                     return true;
                  } else if (keyCode == KeyEvent.KEYCODE_F1) {
                     if (f1Pending) {
                        // A second F1 tap within the window launches a fixed activity of another
                        // package, if it can be started.
                        PhoneKeyController.this.openAlipayLogin();
                     } else {
                        PhoneKeyController.this.keyHandler.sendEmptyMessageDelayed(keyCode, longPressTimeoutMs);
                     }
                     return true;
                  } else if (keyCode == KeyEvent.KEYCODE_F2) {
                     if (f2Pending) {
                        // A second F2 tap within the window launches a fixed launcher activity of
                        // another package.
                        PhoneKeyController.this.openWeChat();
                     } else {
                        // On this one device model, a first F2 tap also sends IM key type 5 at
                        // once, besides opening the window.
                        if ("ElvaTor_DM2017_msm8909".equals(CommonUtils.getDeviceModel())) {
                           PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 5);
                        }

                        PhoneKeyController.this.keyHandler.sendEmptyMessageDelayed(keyCode, longPressTimeoutMs);
                     }
                     return true;
                  } else if ((keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) && keyCode != KeyEvent.KEYCODE_STAR && keyCode != KeyEvent.KEYCODE_POUND && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                     if (keyCode == KeyEvent.KEYCODE_POWER) {
                        // A second POWER tap while ringing starts the hang-up-with-message
                        // activity. Without ringing it does nothing.
                        if (powerPending) {
                           if (PhoneKeyController.this.isRinging()) {
                              try {
                                 Intent intent = new Intent("com.elvator.phonepackage.action.hangupsms");
                                 intent.setPackage("com.elvator.phonepackage");
                                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 PhoneKeyController.this.context.startActivity(intent);
                              } catch (Exception ex) {
                                 ex.printStackTrace();
                              }
                           }
                        } else if (Speaker.getInstance().getSwitch("hangup_sms_onoff", true) && PhoneKeyController.this.isRinging()) {
                           PhoneKeyController.this.keyHandler.sendEmptyMessageDelayed(keyCode, longPressTimeoutMs);
                        } else {
                           PhoneKeyController.this.keyHandler.sendEmptyMessage(keyCode);
                        }
                        return true;
                     } else if (KeyHandler.deviceNoainX7 && (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                        int lpKeyCode = -1;
                        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                           lpKeyCode = KeyEvent.KEYCODE_4;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                           lpKeyCode = KeyEvent.KEYCODE_6;
                        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                           lpKeyCode = KeyEvent.KEYCODE_5;
                        }

                        this.onKeyLongPress(lpKeyCode, null);
                        return true;
                     } else if (keyCode == KeyEvent.KEYCODE_DEL && !KeyHandler.allowKeyFallback) {
                        // Sends MENU to the editor, but the tap is still reported as not consumed
                        // at the end.
                        KeyHandler.sendKeyToEditor(InputSettings.getInstance().getKeyboard(), KeyEvent.KEYCODE_MENU);
                     }
                  } else {
                     // A digit, star, pound or arrow right after a pending CALL, F3, F1 or F2 tap
                     // sends IM key types 5, 6, 7 or 8. Checks run in that order, and the first
                     // match consumes the key.
                     if (callPending) {
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 5);
                        return true;
                     }

                     if (f3Pending) {
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 6);
                        return true;
                     }

                     if (f1Pending) {
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 7);
                        return true;
                     }

                     if (f2Pending) {
                        PhoneKeyController.sendImKeyEvent(PhoneKeyController.this.context, keyCode, 8);
                        return true;
                     }

                     if (keyCode == KeyEvent.KEYCODE_POUND && KeyHandler.allowKeyFallback) {
                        try {
                           // Uses a per-slot call-state method found by reflection. Slots 0 and 1
                           // are checked, and the first ringing slot starts the phone service with
                           // Command 1. If the method is missing or the call fails, the error is
                           // printed and the tap is still not consumed.
                           Method m = TelephonyManager.class.getDeclaredMethod("getCallStateForSlot", new Class[]{Integer.TYPE});

                           for(int i = 0; i < 2; ++i) {
                              Object callState = m.invoke(PhoneKeyController.this.telephonyManager, new Object[]{i});
                              if (((Integer)callState).intValue() == TelephonyManager.CALL_STATE_RINGING) {
                                 Intent intent = new Intent("com.elvator.phonepackage.PhoneCallService");
                                 intent.setPackage("com.elvator.phonepackage");
                                 intent.putExtra("Command", 1);
                                 PhoneKeyController.this.context.startService(intent);
                                 break;
                              }
                           }
                        } catch (Exception ex) {
                           ex.printStackTrace();
                        }
                     }
                  }

                  return false;
               }
            }
         }
      };
      this.lastKeyCode = -1;
      this.lastKeyDownTime = -1L;
      this.context = context;
      // The "phone" service name yields the TelephonyManager.
      this.telephonyManager = (TelephonyManager)context.getSystemService("phone");
      this.setCallback(this.keyListener);
      // These are the long-press keys that handleInCallKey acts on, on phone-key devices.
      this.handledKeyCodes.add(KeyEvent.KEYCODE_CALL);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_BACK);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_0);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_1);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_2);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_3);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_4);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_5);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_6);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_7);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_8);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_9);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_STAR);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_POUND);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_MEDIA_NEXT);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_F2);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_F3);
      this.handledKeyCodes.add(KeyEvent.KEYCODE_F1);
   }

   /**
    * Lazily creates the shared instance. Later calls return it and ignore their context argument.
    */
   public static PhoneKeyController getInstance(Context context) {
      if (instance == null) {
         instance = new PhoneKeyController(context);
      }

      return instance;
   }

   /**
    * Does nothing while the lock-screen package is in front, and then consumeNextKey stays unset.
    * Otherwise the key-up is always swallowed. During an off-hook call, CALL and BACK get their
    * own actions, and every other key, or any key outside a call, is sent as IM key type 3.
    */
   private void handleInCallKey(Context context, int keyCode) {
      if (!"com.elvator.lockscreen".equals(KeyHandler.getCurrentPackage())) {
         this.consumeNextKey = true;
         if (this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            // While a DTMF send is pending, a CALL long press toggles the SENDDTMF_IN_SHORTCUT
            // flag and speaks the new mode. It needs keyFilterEnabled, and without it only a
            // spoken prompt plays.
            if (keyCode == KeyEvent.KEYCODE_CALL && KeyHandler.dtmfSendPending) {
               if (KeyHandler.keyFilterEnabled) {
                  boolean dtmf = !Speaker.getInstance().getFlagSetting("SENDDTMF_IN_SHORTCUT", false);
                  Speaker.getInstance().setFlagSetting("SENDDTMF_IN_SHORTCUT", dtmf);
                  Speaker.getInstance().speak(dtmf?"切换到快拨分机号模式":"切换为正常模式");
               } else {
                  Speaker.getInstance().speak("您还没有设置快拨分机号，请设置后再试！");
               }

               return;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
               // On this one model, BACK toggles the speaker by broadcast. Other devices start an
               // empty activity in the phone package with START_FOR set, choosing task flags by
               // useNewTaskFlagOnly().
               if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(CommonUtils.getDeviceModel())) {
                  context.sendBroadcast(new Intent("com.elvator.phonepackage.toggle.speakphone"));
               } else {
                  Intent intent = new Intent();
                  intent.setClassName("com.elvator.phonepackage", "com.elvator.phonepackage.EmptyActivity");
                  intent.addFlags(CommonUtils.useNewTaskFlagOnly()?Intent.FLAG_ACTIVITY_NEW_TASK:(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME));
                  intent.putExtra("START_FOR", true);
                  context.startActivity(intent);
               }

               return;
            }
         }

         sendImKeyEvent(context, keyCode, 3);
      }
   }

   /**
    * Starts a service in another package with the key code and a type. The types used here are 1
    * for a single F3 tap, 2 for a double tap, 3 for a long press, and 5 to 8 for a key combined
    * with a prior CALL, F3, F1 or F2 tap.
    */
   public static void sendImKeyEvent(Context context, int keyCode, int type) {
      Intent gestureIntent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
      gestureIntent.setPackage("com.elvator.phoneapp.tv");
      gestureIntent.putExtra("ExtraCommand", "IMKey");
      gestureIntent.putExtra("IMKeyCode", keyCode);
      gestureIntent.putExtra("IMKeyType", type);
      context.startService(gestureIntent);
   }

   /**
    * Calls isInCall on the "telecom" service by reflection. Any failure, including a null service,
    * is printed and gives false.
    */
   private boolean isInCall() {
      try {
         Object service = this.context.getSystemService("telecom");
         Class clazz = service.getClass();
         Method isInCall = clazz.getDeclaredMethod("isInCall", new Class[0]);
         return ((Boolean)isInCall.invoke(service, new Object[0])).booleanValue();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Same reflection pattern as isInCall, but for isRinging. Failure gives false, so POWER
    * double-tap actions are skipped.
    */
   private boolean isRinging() {
      try {
         Object service = this.context.getSystemService("telecom");
         Class clazz = service.getClass();
         Method isRinging = clazz.getDeclaredMethod("isRinging", new Class[0]);
         return ((Boolean)isRinging.invoke(service, new Object[0])).booleanValue();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Launches a fixed activity by class name in a new task. If it cannot be started, the exception
    * is printed and nothing else happens.
    */
   private void openAlipayLogin() {
      try {
         Intent intent = new Intent("android.intent.action.MAIN");
         intent.addCategory("android.intent.category.LAUNCHER");
         intent.setClassName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
         this.context.startActivity(intent);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void openWeChat() {
      try {
         ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
         Intent intent = new Intent("android.intent.action.MAIN");
         intent.addCategory("android.intent.category.LAUNCHER");
         intent.setComponent(component);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         this.context.startActivity(intent);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * True for any of the five device flags. It selects the double-tap handling in onKeyTap and the
    * handledKeyCodes branch in onKeyLongPress.
    */
   public boolean hasPhoneKeys() {
      return KeyHandler.isSpecialMenuDevice || KeyHandler.deviceNoainX7 || KeyHandler.deviceHtF8Full || KeyHandler.deviceHtF8 || KeyHandler.deviceN11;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      super.onKeyDown(keyCode, event);
      // Consumes the key-down while an F2, F1, CALL or F3 marker is pending, so the second key of
      // a double tap or combination does not reach the app. POWER markers are not checked.
      return this.keyHandler.hasMessages(KeyEvent.KEYCODE_F2) || this.keyHandler.hasMessages(KeyEvent.KEYCODE_F1) || this.keyHandler.hasMessages(KeyEvent.KEYCODE_CALL) || this.keyHandler.hasMessages(KeyEvent.KEYCODE_F3);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // On a POWER key-up with the screen already off, notifies the lock-screen package.
      if (keyCode == KeyEvent.KEYCODE_POWER) {
         PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
         if (!powerManager.isScreenOn()) {
            Intent intent = new Intent("com.elvator.action.SCREEN_OFF");
            intent.setPackage("com.elvator.lockscreen");
            this.context.sendBroadcast(intent);
         }
      }

      // The superclass always sees the key-up, and may raise the tap callback, before the swallow
      // decision below.
      boolean handled = super.onKeyUp(keyCode, event);
      // Second key-up of a press already swallowed after a long press. It is swallowed too and the
      // record is cleared.
      if (keyCode == this.lastKeyCode && this.lastKeyDownTime == event.getDownTime()) {
         this.lastKeyCode = -1;
         this.lastKeyDownTime = -1L;
         return true;
      } else if (this.consumeNextKey) {
         this.lastKeyCode = keyCode;
         this.lastKeyDownTime = event.getDownTime();
         this.consumeNextKey = false;
         return true;
      } else {
         this.lastKeyCode = -1;
         this.lastKeyDownTime = -1L;
         return handled;
      }
   }
}
