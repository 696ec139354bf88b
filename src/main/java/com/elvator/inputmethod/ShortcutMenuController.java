/*
 * Drives the keyboard's popup layer, which shows one of three panels at a time: a quick-action
 * menu, an emotion picker or a common-phrase list. Each show method sets the mode, creates its
 * panel on first use and asks the keyboard's draw view to repaint. drawPopup and handleKeyCode
 * then forward to whichever panel the mode names. hide returns to the hidden mode and detaches the
 * touch and hover listeners. The quick-action menu is rebuilt on every showing from the field
 * text, the copy start point, the clipboard, recent verification-code settings and the stored
 * clips.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.activities.CommonphrasesProvider;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.session.InputSettings;
import com.elvator.inputmethod.stats.StatsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutMenuController
{
	private SoftKeyboard keyboard;
	/**
	 * Each menu build sets this to the code read from system settings, or back to empty when no
	 * recent code exists; the paste-code item's label is built from it.
	 */
	public static String dmVerificationCode = "";
	/**
	 * Menu order is the array order, and the number in each item is its function id.
	 * availableItems in buildMenuItems is indexed by that id, not by position. This works because
	 * the ids run from 0 to 22, each used once, which matches the array length of 23. The labels
	 * of these shared items are overwritten whenever the menu is built.
	 */
	public static final MenuItem[] menuItems = {
			new MenuItem("复制", 5),
			new MenuItem("追加复制", 6),
			new MenuItem("取消选择", 7),
			new MenuItem("粘贴", 8),
			new MenuItem("全部删除", 10),
			new MenuItem("粘贴短信验证码", 21),
			new MenuItem("常用短语", 9),
			new MenuItem("剪切板", 22),
			
			new MenuItem("复制全部", 1),
			new MenuItem("播报当前内容", 0),
			new MenuItem("复制光标前内容", 2),
			new MenuItem("复制光标后内容", 3),
			new MenuItem("选择复制开始点", 4),
			new MenuItem("语音输入", 11),
			new MenuItem("QQ表情符", 12),
			new MenuItem("微信表情符", 13),
			new MenuItem("返回青禾桌面", 14),
			new MenuItem("返回上一界面", 15),
			new MenuItem("弹出应用菜单", 16),
			new MenuItem("进入直点模式", 17),
			
			new MenuItem("播报剪切板内容", 20),
			new MenuItem("返回上一输入框", 18),
			new MenuItem("返回前一界面", 19)
	};
	
	/**
	 * Returns the items to show, in array order. In handwriting mode while the controller is
	 * inactive, a fixed five-item navigation list is returned at once. Otherwise every id starts
	 * enabled, the text- and clipboard-dependent ones are switched off, and each is re-enabled
	 * only when its condition holds.
	 */
	private List<MenuItem> buildMenuItems()
	{
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		boolean isSpecialDraw = false;
		InputController controller = InputController.getInstance();
		if(controller != null)
		{
			if(controller.isHandwritingMode()
					&& controller.isInactive())
			{
				// These subscripts are positions in menuItems: the items with ids 14 to 17 and 19.
				menuItems.add(ShortcutMenuController.menuItems[16]);
				menuItems.add(ShortcutMenuController.menuItems[17]);
				menuItems.add(ShortcutMenuController.menuItems[18]);
				menuItems.add(ShortcutMenuController.menuItems[19]);
				menuItems.add(ShortcutMenuController.menuItems[22]);
				return menuItems;
			}
			DrawView drawView = controller.getDrawView();
			isSpecialDraw = drawView != null && drawView.isSpecialDrawMode();
		}
		
		int numItems = ShortcutMenuController.menuItems.length;
		boolean[] availableItems = new boolean[numItems];
		Arrays.fill(availableItems, true);//默认所有项都可用
		
		// Items that need field text start hidden and are turned on only below, once the field is
		// known to be non-empty; item 20 once the clipboard is.
		availableItems[0] = false;
		availableItems[20] = false;
		availableItems[1] = false;
		
		availableItems[10] = false;
		availableItems[4] = false;
		availableItems[5] = false;
		availableItems[6] = false;
		availableItems[7] = false;
		availableItems[3] = false;
		availableItems[2] = false;
		
		// Reads the whole field text; with no connection or an empty field, every text-dependent
		// item stays hidden.
		InputConnection inputConnection = keyboard.getCurrentInputConnection();
		if(inputConnection != null)
		{
			ExtractedTextRequest extractedTextRequest = new ExtractedTextRequest();
			ExtractedText extractedText =
					inputConnection.getExtractedText(extractedTextRequest, 0);
			if(extractedText != null && !TextUtils.isEmpty(extractedText.text))
			{
				availableItems[0] = true;
				availableItems[1] = true;
				availableItems[10] = true;
				availableItems[3] = true;
				availableItems[2] = true;
				
				if(!isSpecialDraw)
				{
					// A selectionStart of -1 means no copy start point is set, so only setting one
					// (id 4) is offered. Once a point is set, copy, append copy and cancel
					// selection (ids 5 to 7) are offered instead. Both branches are skipped in
					// special draw mode.
					if(BaseGestureHandler.selectionStart != -1)
					{
						availableItems[5] = true;
						availableItems[6] = true;
						availableItems[7] = true;
					}
					else
					{
						// Setting a start point is offered only on API level 9 and up.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							availableItems[4] = true;
						}
					}
				}
			}
		}
		
		// Voice input is hidden only in special draw mode.
		availableItems[11] = !isSpecialDraw;

		// Each emotion picker is offered only when the focused app's package name equals its
		// matching fixed name. The navigation ids 14 to 17 are never shown on this path.
		String packageName = InputSettings.getInstance().getPackageName();
		availableItems[12] = packageName != null
				&& packageName.equals("com.tencent.mobileqq");
		availableItems[13] = packageName != null
				&& packageName.equals("com.tencent.mm");
		availableItems[14] = false;
		availableItems[15] = false;
		availableItems[16] = false;
		availableItems[17] = false;

		//粘贴短信验证码
		long dmVerificationTimestamp = 0;
		// Reset first so that a code from an earlier build cannot survive a failed settings read.
		dmVerificationCode = "";
		try
		{
			// getLong throws when the time setting is absent, so getString is skipped and the code
			// stays empty; a null string is also treated as empty below.
			dmVerificationTimestamp = Settings.System.getLong(
					keyboard.getContentResolver(),
					"dm_verification_time");
			dmVerificationCode = Settings.System.getString(
					keyboard.getContentResolver(),
					"dm_verification_code");
		}catch (Settings.SettingNotFoundException ignored){}

		//有10分钟之内的验证码时才提供该功能
		if(!TextUtils.isEmpty(dmVerificationCode)
				&& System.currentTimeMillis() - dmVerificationTimestamp < 10 * 60 * 1000)
		{
			// Offered only when a code exists and its timestamp is under 600000 ms old. A code
			// stored 9 minutes ago (540000 ms) is offered; one stored 11 minutes ago is not, and
			// the code is cleared.
			availableItems[21] = true;
		}
		else
		{
			availableItems[21] = false;
			dmVerificationCode = "";
		}

		// Both paste and read-clipboard depend on the clipboard text being non-empty.
		String clipboardText = ClipboardUtil.getClipboardText(keyboard);
		availableItems[8] = !TextUtils.isEmpty(clipboardText);
		availableItems[20] = !TextUtils.isEmpty(clipboardText);
		
		// The clipboard list item (id 22) is hidden when the clips store returns no rows;
		// otherwise it keeps its default of enabled.
		Cursor c = CommonphrasesProvider.queryClips();
		if (c.getCount() == 0) 
		{
			availableItems[22] = false;
		}
		c.close();
		menuItems.clear();
		for(MenuItem item : ShortcutMenuController.menuItems)
		{
			// The paste-code and paste labels embed the current code or clipboard text, so they
			// are refreshed in place on the shared items at every build.
			if (availableItems[item.getFunctionId()])
			{
				if(item.getFunctionId() == 21)
				{
					item.setLabel("粘贴短信验证码：" + dmVerificationCode);
				}
				else if(item.getFunctionId() == 8)
				{
					item.setLabel("粘贴：" + clipboardText);
				}
				menuItems.add(item);
			}
		}
		return menuItems;
	}

	private enum ViewMode
	{
		showMenu,
		showEmotion,
		showCommonphrases,
		hide
	}

	/**
	 * Selects which panel drawPopup and handleKeyCode forward to. The panel for any non-hide mode
	 * is created by its show method before forwarding can happen.
	 */
	private ViewMode mode = ViewMode.hide;
	private ScrollableListPanel menu = null;
	
	private EmotionView emotionView = null;
	private CommonPhrasePanel commonPhrasesView = null;
	
	public ShortcutMenuController(SoftKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}
	
	/**
	 * Opens the quick-action menu with a freshly built item list. The handler receives item
	 * selections and gestures, and attach is passed through to the panel's setItems.
	 */
	public void showMenu(BaseGestureHandler handler, boolean attach)
	{
		Speaker.getInstance().speak("快捷操作列表");
		mode = ViewMode.showMenu;
		if (menu == null)
		{
			menu = new ScrollableListPanel(keyboard);
		}

		// Index reading is off by default; when it is on, the index is read first by default.
		boolean bSerialNumberPrompt = Speaker.getInstance().getBooleanSetting("SerialNumberPromptEnabled", false);
		boolean bSerialNumberPromptAtFirst = Speaker.getInstance().getBooleanSetting("SerialNumberPromptAtFirst", true);
		menu.setIndexOptions(bSerialNumberPrompt,
				bSerialNumberPromptAtFirst);
		menu.setItems(buildMenuItems(), attach);
		menu.setItemListener(handler, handler.gestureListener);
		invalidateView();

		StatsTracker.getInstance().trackPopupMenu(keyboard);
	}

	/**
	 * Opens the emotion picker; the QQ match type chooses the QQ set, and every other type chooses
	 * the WX set.
	 */
	public void showEmotion(EmotionView.MatchType type)
	{
		mode = ViewMode.showEmotion;
		if (emotionView == null)
		{
			emotionView = new EmotionView(this);
		}
		if (type == EmotionView.MatchType.QQEmotion)
		{
			emotionView.setMode(EmotionView.EmotionMode.QQMode);
		}
		else
		{
			emotionView.setMode(EmotionView.EmotionMode.WXMode);
		}
        // Speaks the screen name, and adds the long instructions only while the emotion hint
        // setting is on.
        speakEmotionHint(true, InputSettings.getInstance().isEmotionHintEnabled());
		emotionView.show();
		invalidateView();
	}

	/**
	 * On opening, the long instructions are read only when bHintReading is set, and the setting
	 * is then disabled so they are read once. Asked for later, they are always read.
	 */
	private void speakEmotionHint(boolean opening, boolean bHintReading) {
        String s;
        // The spoken screen name comes from the emotion view's current mode, which is why
        // showEmotion calls setMode before this.
        if (emotionView.getMode() == EmotionView.EmotionMode.QQMode) {
            s = "QQ表情选择界面";
        } else {
            s = "微信表情选择界面";
        }
        if (opening) {
            if (bHintReading) {
                s += "，触摸以选择不同表情，上下快划可以切换当前表情选中项，双指右划或双指下划可以切换后一表情页，双指左划或双指上划切换前一表情页，双击在输入框中插入当前选中的表情，左划返回输入法界面，右划直接收起键盘。";
                InputSettings.getInstance().disableEmotionHint();
            }
        } else {
            s += "，触摸以选择不同表情，上下快划可以切换当前表情选中项，双指右划或双指下划可以切换后一表情页，双指左划或双指上划切换前一表情页，双击在输入框中插入当前选中的表情，左划返回输入法界面，右划直接收起键盘。";
        }
        Speaker.getInstance().speak(s);
    }

	public void showCommonPhrases()
	{
		mode = ViewMode.showCommonphrases;
		if (commonPhrasesView == null) 
		{
			commonPhrasesView = new CommonPhrasePanel(keyboard, this);
		}
		// Builds the phrase list from the phrases store, reading the id from column 0 and the text
		// from column 1 of each row.
		List<MenuItem> items = new ArrayList<MenuItem>();
		Cursor c = CommonphrasesProvider.queryPhrases();
		while(c.moveToNext())
		{
			int id = c.getInt(0);
			String content = c.getString(1);
			items.add(new MenuItem(content, id));
		}
		c.close();
		// An edit entry with id -1 is always appended last, so the list has at least one item even
		// when no phrases are stored.
		items.add(new MenuItem("编辑常用短语", -1));
		Speaker.getInstance().speak("常用短语列表");

		boolean bSerialNumberPrompt = Speaker.getInstance().getBooleanSetting("SerialNumberPromptEnabled", false);
		boolean bSerialNumberPromptAtFirst = Speaker.getInstance().getBooleanSetting("SerialNumberPromptAtFirst", true);
		commonPhrasesView.setIndexOptions(bSerialNumberPrompt,
				bSerialNumberPromptAtFirst);
		commonPhrasesView.setItems(items, true);
		commonPhrasesView.initItemListener();
		invalidateView();
	}

	public void refreshMenu()
	{
		if (menu != null)
		{
			menu.refresh();
		}
	}
	
	public boolean isShowing()
	{
		return mode != ViewMode.hide;
	}

	/**
	 * Forwards the key to the panel for the current mode; in hide mode the key is dropped.
	 */
	public void handleKeyCode(int keyCode)
	{
		if(mode == ViewMode.showMenu)
		{
			menu.handleKeyCode(keyCode);
		}
		else if(mode == ViewMode.showEmotion)
		{
			emotionView.handleKeyCode(keyCode);
		}
		else if(mode == ViewMode.showCommonphrases)
		{
			commonPhrasesView.handleKeyCode(keyCode);
		}
	}
	
	/**
	 * Draws only the panel for the current mode, so after hide the repainted view shows no popup.
	 */
	public void drawPopup(Canvas canvas)
	{
		if(mode == ViewMode.showMenu)
		{
			menu.draw(canvas);
		}
		else if(mode == ViewMode.showEmotion)
		{
			emotionView.draw(canvas);
		}
		else if(mode == ViewMode.showCommonphrases)
		{
			commonPhrasesView.draw(canvas);
		}
	}

    /**
     * Detaches the listeners and repaints so the popup disappears; showHint adds a spoken return
     * prompt.
     */
    public void hide(boolean showHint) {
        mode = ViewMode.hide;
        releaseTouchListeners();
        invalidateView();
        if (showHint) {
			Speaker.getInstance().speak("返回");
		}
    }

	/**
	 * While the emotion picker is active, its full instructions are read. Otherwise the
	 * quick-action list instructions are read, even while the phrase list is showing.
	 */
	public void speakHint()
    {
    	if (emotionView != null && emotionView.isActive())
    	{
    		speakEmotionHint(false, false);
    	}
    	else
    	{
    		Speaker.getInstance().speak("快捷操作列表，上下快划可以切换列表项，双击运行选中项");
    	}
    }

	private void invalidateView()
	{
		View drawView = keyboard.getDrawView();
		if (drawView != null)
		{
			drawView.invalidate();
		}
	}

	/**
	 * Clears the draw view's touch listener and, on API level 14 and up where hover listeners
	 * exist, its hover listener. It then hides the emotion view if one was created.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void releaseTouchListeners()
	{
		View drawView = keyboard.getDrawView();
		if (drawView != null)
		{
			drawView.setOnTouchListener(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				drawView.setOnHoverListener(null);
			}
		}
		if (emotionView != null)
		{
			emotionView.setVisible(false);
		}
	}

	public SoftKeyboard getKeyboard()
	{
		return keyboard;
	}
}
