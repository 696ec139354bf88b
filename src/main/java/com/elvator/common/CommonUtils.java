package com.elvator.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Device, screen, feedback, gesture and character-name helpers shared by the keyboard and its
 * settings screens.
 */
public class CommonUtils {

    private static Context appContext;

    private static int screenWidth;
    private static int screenHeight;

    /**
     * Y of the top of the keyboard area: touches above it are gestures, touches below it start
     * key selection. Half the screen until a keyboard layout sets it.
     */
    public static int gestureAreaBottom;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        gestureAreaBottom = height / 2;
    }

    // ---- device ----

    /** "MANUFACTURER_MODEL_PRODUCT", the form the device literals in the callers have. */
    public static String getDeviceKey() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
    }

    public static String getDeviceModel() {
        return getDeviceKey();
    }

    /** The device has a phone keypad (its keys, not the screen, are the main input). */
    public static boolean isKeyMode() {
        return appContext != null
                && appContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY;
    }

    /** Keypad devices start Chinese input on the fixed-keyboard intelligent mode. */
    public static boolean prefersFixedIntelligentInput() {
        return isKeyMode();
    }

    /** Without an F2 key, keys 6 and 7 take over its action and paste. */
    public static boolean isAlternateMode() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_F2);
    }

    /** FLAG_ACTIVITY_TASK_ON_HOME exists from API 11; before that only FLAG_ACTIVITY_NEW_TASK is used. */
    public static boolean useNewTaskFlagOnly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void clearNotice(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    // ---- haptic feedback ----

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
    }

    public static void playFeedback(Context context) {
        vibrate(context);
    }

    public static void playKeyFeedback(Context context) {
        vibrate(context);
    }

    public static void feedback(Context context) {
        vibrate(context);
    }

    // ---- gestures ----

    /** Movement up to this many pixels from the first point still counts as holding still. */
    private static final int TOUCH_SLOP = 20;
    /** A still touch held this long is a long press. */
    private static final long LONG_PRESS_TIME = 1500;

    /** True when the touch moved away from where it went down. */
    public static boolean hasMoved(List<TouchPoint> points) {
        if (points.isEmpty()) {
            return false;
        }
        TouchPoint first = points.get(0);
        for (TouchPoint p : points) {
            if (Math.abs(p.getX() - first.getX()) > TOUCH_SLOP || Math.abs(p.getY() - first.getY()) > TOUCH_SLOP) {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies a finished touch. first is the first finger's path, second the second finger's
     * (empty for one finger); with multiFinger false the second finger is ignored.
     * One finger: swipe right 257, left 258, down 259, up 260, tap 261. Two fingers: swipe right
     * 262, left 263, up 264, down 265, tap 266. 0 when it is none of these (a short or slanted
     * move, or a still touch held as long as a long press), and for a touch that went down in
     * the keyboard area below gestureAreaBottom, where the modes take it as a key.
     */
    public static int recognizeGesture(List<TouchPoint> first, List<TouchPoint> second, boolean multiFinger) {
        if (first.isEmpty() || first.get(0).getY() > gestureAreaBottom) {
            return 0;
        }
        boolean twoFingers = multiFinger && !second.isEmpty();
        TouchPoint start = first.get(0);
        TouchPoint end = first.get(first.size() - 1);
        int dx = end.getX() - start.getX();
        int dy = end.getY() - start.getY();
        int minSwipe = Math.max(3 * TOUCH_SLOP, Math.min(screenWidth, screenHeight) / 8);
        if (Math.max(Math.abs(dx), Math.abs(dy)) >= minSwipe) {
            if (Math.abs(dx) >= 2 * Math.abs(dy)) {
                if (dx > 0) {
                    return twoFingers ? 262 : 257;
                }
                return twoFingers ? 263 : 258;
            }
            if (Math.abs(dy) >= 2 * Math.abs(dx)) {
                if (dy > 0) {
                    return twoFingers ? 265 : 259;
                }
                return twoFingers ? 264 : 260;
            }
            return 0;
        }
        if (!hasMoved(first) && end.getTime() - start.getTime() < LONG_PRESS_TIME) {
            return twoFingers ? 266 : 261;
        }
        return 0;
    }

    /** Long press while the touch is still down: 267 for one finger, 268 for two; else 0. */
    public static int recognizeGesture(List<TouchPoint> first, List<TouchPoint> second) {
        if (first.isEmpty() || hasMoved(first)) {
            return 0;
        }
        long held = first.get(first.size() - 1).getTime() - first.get(0).getTime();
        if (held < LONG_PRESS_TIME) {
            return 0;
        }
        return second.isEmpty() ? 267 : 268;
    }

    public static int matchGesture(List<TouchPoint> first, List<TouchPoint> second, boolean multiFinger) {
        return recognizeGesture(first, second, multiFinger);
    }

    // ---- character names for speech ----

    private static final Map<Character, String> CHAR_NAMES = new HashMap<Character, String>();

    static {
        String[][] names = {
                {" ", "空格"}, {"\u3000", "全角空格"}, {"\n", "回车"}, {"\t", "制表符"},
                {"!", "感叹号"}, {"\"", "双引号"}, {"#", "井号"}, {"$", "美元符号"},
                {"%", "百分号"}, {"&", "和号"}, {"'", "单引号"}, {"(", "左括号"},
                {")", "右括号"}, {"*", "星号"}, {"+", "加号"}, {",", "逗号"},
                {"-", "减号"}, {".", "点号"}, {"/", "斜杠"}, {":", "冒号"},
                {";", "分号"}, {"<", "小于号"}, {"=", "等号"}, {">", "大于号"},
                {"?", "问号"}, {"@", "艾特符号"}, {"[", "左方括号"}, {"\\", "反斜杠"},
                {"]", "右方括号"}, {"^", "脱字符"}, {"_", "下划线"}, {"`", "反引号"},
                {"{", "左花括号"}, {"|", "竖线"}, {"}", "右花括号"}, {"~", "波浪号"},
                {"，", "逗号"}, {"。", "句号"}, {"、", "顿号"}, {"？", "问号"},
                {"！", "感叹号"}, {"：", "冒号"}, {"；", "分号"}, {"\u201C", "左双引号"},
                {"\u201D", "右双引号"}, {"\u2018", "左单引号"}, {"\u2019", "右单引号"}, {"（", "左括号"},
                {"）", "右括号"}, {"｛", "左花括号"}, {"｝", "右花括号"}, {"《", "左书名号"},
                {"》", "右书名号"}, {"＊", "星号"}, {"＃", "井号"}, {"％", "百分号"},
                {"＋", "加号"}, {"－", "减号"}, {"×", "乘号"}, {"÷", "除号"},
                {"＝", "等号"}, {"～", "波浪号"}, {"＆", "和号"}, {"＠", "艾特符号"},
                {"／", "斜杠"}, {"￥", "人民币符号"}, {"\u2014", "破折号"}, {"\u2026", "省略号"},
                {"\u00B7", "间隔号"}, {"\u00A9", "版权符号"}, {"\u00AE", "注册商标符号"}, {"\u20AC", "欧元符号"},
                {"\u00A4", "货币符号"}, {"\u2122", "商标符号"},
        };
        for (String[] pair : names) {
            CHAR_NAMES.put(pair[0].charAt(0), pair[1]);
        }
    }

    /** The spoken name of c: punctuation by name, capitals as "大写" plus the letter, else c itself. */
    public static String getCharName(char c) {
        String name = CHAR_NAMES.get(c);
        if (name != null) {
            return name;
        }
        if (c >= 'A' && c <= 'Z') {
            return "大写" + c;
        }
        return String.valueOf(c);
    }

    public static String charToString(char c) {
        return getCharName(c);
    }

    public static String describeChar(char c) {
        return getCharName(c);
    }

    public static String symbolToSpeech(char c) {
        return getCharName(c);
    }

    // ---- punctuation ring tables ----
    // 17 entries in PunctuationPanel's key order "569874123c0d*a=b#": the centre, the inner ring
    // and the outer ring as DrawView draws them in draw modes 6 to 9. "N" ('0') switches between
    // the base and the shifted table, "S" ('=') between English and Chinese; neither is typed.

    public static final String[] englishPuncLabels = {
            ",", "?", "_", " ", "!", ".", "@", "%", ":", ")", "N", "(", "#", "\"", "S", "'", "*" };
    public static final String[] englishPuncLabelsShifted = {
            "+", "\\", "|", "&", "=", "^", "~", "-", ";", "]", "N", "[", "<", "$", "S", "/", ">" };
    public static final String[] chinesePuncLabels = {
            "，", "？", "_", "\u3000", "！", "。", "＠", "％", "：", "）", "N", "（", "＃", "\u201C", "S", "\u201D", "＊" };
    public static final String[] chinesePuncLabelsShifted = {
            "＋", "×", "、", "＆", "＝", "÷", "～", "－", "；", "｝", "N", "｛", "《", "￥", "S", "/", "》" };

    public static final String[] englishPuncNames = ringNames(englishPuncLabels, "切换到上档符号");
    public static final String[] englishPuncNamesShifted = ringNames(englishPuncLabelsShifted, "切换到下档符号");
    public static final String[] chinesePuncNames = ringNames(chinesePuncLabels, "切换到上档符号");
    public static final String[] chinesePuncNamesShifted = ringNames(chinesePuncLabelsShifted, "切换到下档符号");

    private static String[] ringNames(String[] labels, String toggleName) {
        String[] names = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            if ("N".equals(labels[i])) {
                names[i] = toggleName;
            } else if ("S".equals(labels[i])) {
                names[i] = "切换中英文符号";
            } else {
                names[i] = getCharName(labels[i].charAt(0));
            }
        }
        return names;
    }

    // ---- packages, files, network ----

    /**
     * True when packageName is installed and signed with exactly the certificates this app is
     * signed with.
     */
    public static boolean verifyPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            Signature[] own = signaturesOf(pm, context.getPackageName());
            Signature[] other = signaturesOf(pm, packageName);
            if (own == null || other == null || own.length == 0 || other.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(other)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Signature[] signaturesOf(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo == null) {
                return null;
            }
            return info.signingInfo.getApkContentsSigners();
        }
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return info.signatures;
    }

    /** Copies the asset to the app's files directory and returns the copy's path, or null. */
    public static String extractAsset(Context context, String assetName) {
        File out = new File(context.getFilesDir(), assetName);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getAssets().open(assetName);
            os = new FileOutputStream(out);
            copy(in, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w("CommonUtils", "extractAsset " + assetName + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(os);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The app's external files directory, or its internal one when there is no external storage. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static final String ACTION_INSTALL_STATUS = "com.elvator.common.INSTALL_STATUS";

    /**
     * Installs getStorageDir()/下载/apkFileName through a PackageInstaller session; the system asks
     * the user to confirm.
     */
    public static void installApk(final Context context, String apkFileName) {
        File apk = new File(getStorageDir(context), "下载/" + apkFileName);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
            in = new FileInputStream(apk);
            out = session.openWrite("base.apk", 0, apk.length());
            copy(in, out);
            session.fsync(out);
            out.close();
            out = null;

            final Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        if (confirm != null) {
                            confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appCtx.startActivity(confirm);
                        }
                    } else {
                        appCtx.unregisterReceiver(this);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_INSTALL_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appCtx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appCtx.registerReceiver(receiver, filter);
            }
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(appCtx.getPackageName());
            PendingIntent pending = PendingIntent.getBroadcast(appCtx, sessionId, status,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            session.commit(pending.getIntentSender());
        } catch (IOException e) {
            Log.w("CommonUtils", "installApk " + apk + ": " + e);
            if (session != null) {
                session.abandon();
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (session != null) {
                session.close();
            }
        }
    }
}
