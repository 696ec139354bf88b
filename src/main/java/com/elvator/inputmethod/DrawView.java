/*
 * Draws the input overlay from state that callers set beforehand: a candidate strip, a clipboard
 * hint, a strip of typed letters, a grid keyboard page for the special draw modes, a preview
 * bubble, and for the other modes a radial keypad centred on the touch point. The position and
 * text setters store centre, key and selection state and call invalidate, while setDrawMode,
 * setSubDrawMode and setInputedAlphaStr only store, so onDraw picks the change up on its next
 * pass. onDraw returns at once when InputController.getInstance() is null or has no current mode.
 * The static darkTheme flag picks every colour and icon variant, and the paints are shared, so
 * draw steps change sizes and colours and then set them back. Touch events go to a registered
 * listener, and hover events become touches when touch exploration is on.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.KeyLayout;
import com.elvator.common.MotionEventUtil;
import com.elvator.common.Speaker;
import com.elvator.common.TouchPoint;
import com.elvator.inputmethod.alpha.AlphaKey;
import com.elvator.inputmethod.alpha.AlphaKeyboard;
import com.elvator.inputmethod.alpha.BaseGestureHandler;
import com.elvator.inputmethod.alpha.Candidate;
import com.elvator.inputmethod.alpha.CandidateManager;
import com.elvator.inputmethod.alpha.NavigationMode;
import com.elvator.inputmethod.alpha.PinyinHelper;
import com.elvator.inputmethod.alpha.PunctuationPanel;
import com.elvator.inputmethod.alpha.SpecialKeyboardMode;
import com.elvator.inputmethod.alpha.TouchAreaMap;
import com.elvator.inputmethod.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawView extends View {
	/**
	 * Resource decoding in initPaints and the clipboard read in drawClipboardHint both use this
	 * context.
	 */
	private Context context = null;

	/**
	 * Icons come in pairs: the plain bitmap is drawn when darkTheme is true and the white one
	 * otherwise. Only spaceIcon and doneIcon have a single form.
	 */
	private Bitmap shiftIcon;
	private Bitmap shiftWhiteIcon;
	private Bitmap enterIcon;
	private Bitmap enterWhiteIcon;
	private Bitmap deleteIcon;
	private Bitmap deleteWhiteIcon;
	private Bitmap leftIcon;
	private Bitmap leftWhiteIcon;
	private Bitmap rightIcon;
	private Bitmap rightWhiteIcon;
	private Bitmap upIcon;
	private Bitmap upWhiteIcon;
	private Bitmap downIcon;
	private Bitmap downWhiteIcon;
	private Bitmap ingIcon;
	private Bitmap ingWhiteIcon;
	private Bitmap spaceIcon;
	private Bitmap doneIcon;

	/**
	 * These paints are shared by every draw step. Helpers that change a size or colour set it back
	 * to fixed values such as 56 or getFfffffff(), not to the value they found, so changing a
	 * default here also means changing those resets.
	 */
	private Paint highlightPaint;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint textPaint;
	private Paint smallTextPaint;
	private Paint boldPaint;

	/**
	 * Colours are read from darkTheme when the view is built. highlightPaint and smallTextPaint
	 * never get a new colour later, so flipping darkTheme afterwards leaves them in the old theme.
	 */
	private final void initPaints() {
		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setTextSize(48);
		highlightPaint.setColor(getFf000000());
		highlightPaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextSize(48);
		fillPaint.setColor(getFfdddddd());
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(48);
		strokePaint.setColor(getFf000000());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(56);
		textPaint.setColor(getFfffffff());
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(3);

		boldPaint = new Paint();
		boldPaint.setAntiAlias(true);
		boldPaint.setTextSize(128);
		boldPaint.setColor(getFf000000());
		boldPaint.setStyle(Paint.Style.FILL);
		boldPaint.setTypeface(Typeface.DEFAULT_BOLD);

		smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(getFf000000());
		smallTextPaint.setTextSize(24);
		smallTextPaint.setStrokeWidth(1);

		// Every decode needs context, which is why both constructors assign it before calling
		// initPaints.
		shiftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_shift);
		shiftWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_shift_white);
		enterIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.enter_icon);
		enterWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.enter_icon_white);
		ingIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ing);
		ingWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ing_white);
		deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_delete);
		deleteWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_feedback_delete_white);
		leftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.left);
		leftWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_white);
		rightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.right);
		rightWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.right_white);
		upIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.up);
		upWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.up_white);
		downIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.down);
		downWhiteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.down_white);
		spaceIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.f001);
		doneIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_keyboard_done);
	}

	/**
	 * Anchor point for the radial keypad and for the centre-text bubble. The position setters and
	 * showCenterText set it, and onDraw may pull centerY up to stay above the keyboard.
	 */
	private float centerX;
	private float centerY;
	/**
	 * Gates the preview bubble, the touch trace and the radial keypad. Every setter that moves the
	 * anchor sets it to true, and only hideHighlight clears it.
	 */
	private boolean highlighted = false;
	private char highlightKey = '\0';
	/**
	 * Position, inside the key bubble's symbol string, of the character drawn with highlightPaint
	 * instead of the normal paint.
	 */
	private int highlightIndex = 1;
	private String selectedText = null;
	private String centerText = null;
	/**
	 * Index of the first candidate to draw. clearCandidates sets it to -1, and drawCandidateList
	 * treats any negative value as 0.
	 */
	private int candidateStart = -1;

	public DrawView(Context context) {
		super(context);

		this.context = context;
		initPaints();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initPaints();
	}

	/**
	 * Instance initializers run before the constructor body, so this reads the Speaker screen size
	 * at construction time. For example 720x1280 gives a capped size of 480 and a keySize of 80.
	 * setDrawMode recomputes it.
	 */
	private float keySize = getScreenParaSize() / 6;
	/**
	 * Non-null only after setDrawMode with mode 2, 3, 10, 23 or 30. drawKeyBubble indexes into it,
	 * so that method is only called in modes that have a table.
	 */
	private String[] symbolTable = null;

	/**
	 * Degrees become radians. Screen y grows downward, so angles turn clockwise: 90 degrees with
	 * radius 100 gives centerX and centerY + 100, which is straight below.
	 */
	private float polarX(float centerX, float centerY, float degrees,
						 float radius) {
		return (float) (centerX + radius * Math.cos(degrees * Math.PI / 180));
	}

	/**
	 * Partner of polarX for the y coordinate. centerX is unused here, and the parameter list
	 * matches polarX.
	 */
	private float polarY(float centerX, float centerY, float degrees,
						 float radius) {
		return (float) (centerY + radius * Math.sin(degrees * Math.PI / 180));
	}

	/**
	 * Static, so every instance and every caller shares it. All colour getters and icon pickers
	 * read it on each call.
	 */
	public static boolean darkTheme;

	/**
	 * Each colour getter is named after the value it returns when darkTheme is true. When
	 * darkTheme is false it returns the other theme's counterpart, so getFf000000 gives white in
	 * that case.
	 */
	public static int getFf000000() {
		return darkTheme ? 0xff000000 : 0xffffffff;
	}

	public static int getFfdddddd() {
		return darkTheme ? 0xffdddddd : 0xff222222;
	}

	public static int getFf555555() {
		return darkTheme ? 0xff555555 : 0xffaaaaaa;
	}

	public static int getFf996600() {
		return darkTheme ? 0xff996600 : 0xff6699ff;
	}

	public static int getFfffffff() {
		return darkTheme ? 0xffffffff : 0xff000000;
	}

	/**
	 * Fill for sectors that are not selected, and for layer 0 of the ring drawing. Both themes'
	 * values are packed ARGB written in decimal.
	 */
	public static int getColorNormal() {
		return darkTheme ? -570789498 : -586838407;
	}

	/**
	 * Used for the selected ring sector or centre circle, and for mode keys on the grid page whose
	 * mode is active.
	 */
	public static int getColorSelected() {
		return darkTheme ? 0xffff7f00 : 0xff0080ff;
	}

	/**
	 * Fill for the shadow layer drawn 4 px behind the rings.
	 */
	public static int getColorShadow() {
		return darkTheme ? 0xffcccccc : 0xff333333;
	}

	/**
	 * Each icon picker returns the plain bitmap when darkTheme is true and the white variant
	 * otherwise.
	 */
	private Bitmap getDeleteBtnBitmap() {
		return darkTheme ? deleteIcon : deleteWhiteIcon;
	}

	private Bitmap getLeftBtnBitmap() {
		return darkTheme ? leftIcon : leftWhiteIcon;
	}

	private Bitmap getRightBtnBitmap() {
		return darkTheme ? rightIcon : rightWhiteIcon;
	}

	private Bitmap getUpBtnBitmap() {
		return darkTheme ? upIcon : upWhiteIcon;
	}

	private Bitmap getDownBtnBitmap() {
		return darkTheme ? downIcon : downWhiteIcon;
	}

	private Bitmap getReturnBtnBitmap() {
		return darkTheme ? enterIcon : enterWhiteIcon;
	}

	private Bitmap getShiftBtnBitmap() {
		return darkTheme ? shiftIcon : shiftWhiteIcon;
	}

	private Bitmap getIngBtnBitmap() {
		return darkTheme ? ingIcon : ingWhiteIcon;
	}

	/**
	 * Draws a rounded box holding every character of symbolTable[key - '1'], so '5' uses entry 4.
	 * Keys outside '1'..'9' draw nothing. symbolTable must be set, which the callers guarantee by
	 * checking drawMode.
	 */
	void drawKeyBubble(Canvas canvas, char key, float x, float y,
					   float charSpacing, Paint alphaPaint) {
		if (key < '1' || key > '9') {
			return;
		}
		String s = symbolTable[key - '1'];

		// The half-width is half of "K" plus one spacing plus 5 px of padding. The right edge then
		// grows by (length - 3) * spacing, so with a spacing of 60 a 4-letter string adds 60 px
		// and a 3-letter string adds nothing.
		float halfwidth = alphaPaint.measureText("K") / 2 + charSpacing + 5;
		float halfheight = (alphaPaint.descent() - alphaPaint.ascent()) / 2;

		RectF rectF = new RectF(x - halfwidth, y - halfheight - 2, x
				+ halfwidth + (s.length() - 3) * charSpacing, y + halfheight
				- 2);
		canvas.drawRoundRect(rectF, 5, 5, fillPaint);

		// Character i is placed at x - halfK + (i - 1) * spacing, so character 1 sits centred on
		// x. The character at highlightIndex is drawn with highlightPaint.
		for (int i = 0; i < s.length(); i++) {
			canvas.drawText("" + s.charAt(i), x
							- alphaPaint.measureText("K") / 2 + (i - 1) * charSpacing, y
							+ alphaPaint.descent(),
					(i == highlightIndex) ? highlightPaint : alphaPaint);
		}
	}

	/**
	 * Shown in the bottom-right label at the end of onDraw. setInputMethodName replaces it.
	 */
	private String inputMethodName = "输入法";

	/**
	 * Fills from pageTop to the bottom of the screen using textPaint in getFfffffff(), then draws
	 * each visible key box with fillPaint and its label in textPaint switched to getFf000000().
	 * The two colours are deliberately swapped against the candidate strip.
	 */
	private void drawKeyboardPage(Canvas canvas, int pageTop, TouchAreaMap list) {
		int screenWidth = Speaker.getInstance().getWidth();
		int screenHeight = Speaker.getInstance().getHeight();
		textPaint.setColor(getFfffffff());

		RectF rectF = new RectF(0, pageTop, screenWidth, screenHeight);
		canvas.drawRoundRect(rectF, 5, 5, textPaint);
		textPaint.setColor(getFf000000());
		// The text size depends on the screen. Widths under 480, or exactly 480x320, get 48. A
		// width of at least 1080 or a height of at least 1920 gets 100 and wins over the first
		// rule. Other screens keep the current size, which is 56 after the usual resets.
		if (screenWidth < 480
				|| (screenWidth == 480 && screenHeight == 320)) {
			textPaint.setTextSize(48);
		}
		if (screenWidth >= 1080 || screenHeight >= 1920) {
			textPaint.setTextSize(100);
		}
		if (list.getAreas() != null) {
			for (AlphaKey ak : list.getAreas()) {
				if (!ak.visible) {
					continue;
				}
				canvas.drawRoundRect(ak.bounds, 5, 5, fillPaint);

				float left = ak.bounds.left;
				float right = ak.bounds.right;
				float top = ak.bounds.top;
				float bottom = ak.bounds.bottom;
				char tempAlpha = 0;

				// A key with a hint puts its main character at 15/36 of the key height and the
				// hint in 32 px at 31/40. On a key spanning 0 to 360 the baselines are near 150
				// and 279, each plus descent and 2. The size is then restored by the screen rule,
				// and continue skips the icon logic.
				if (ak.hint != null) {
					String hint = ak.hint;
					String alpha = "" + ak.alpha;
					float x = (left + right) / 2 - textPaint.measureText(alpha)
							/ 2;
					float y = top + (bottom - top) * 15 / 36
							+ textPaint.descent() + 2;
					canvas.drawText(alpha, x, y, textPaint);

					textPaint.setTextSize(32);
					x = (left + right) / 2 - textPaint.measureText(hint) / 2;
					y = top + (bottom - top) * 31 / 40 + textPaint.descent()
							+ 2;
					canvas.drawText(hint, x, y, textPaint);
					if (screenWidth < 480
							|| (screenWidth == 480 && screenHeight == 320)) {
						textPaint.setTextSize(48);
					} else if (screenWidth >= 1080 || screenHeight >= 1920) {
						textPaint.setTextSize(100);
					} else {
						textPaint.setTextSize(56);
					}
					continue;
				}
				// englishMode chooses between the English and Chinese symbol. A non-zero value is
				// written into ak.alpha, so the change stays on the key object for later frames
				// and for any other code that reads alpha.
				tempAlpha = (PunctuationPanel.englishMode) ? ak.enSymbolAlpha
						: ak.cnSymbolAlpha;
				if (tempAlpha != '\0') {
					ak.alpha = tempAlpha;
				}
				Bitmap bmp = null;
				// Control codes in alpha map to icons, each centred with (left + right - width) /
				// 2 and the same rule vertically. Codes 0x1b02 to 0x1b05 share the left and right
				// icons or use the up and down icons.
				if (ak.alpha == '\7') {
					float x = (left + right - getIngBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getIngBtnBitmap().getHeight()) / 2;
					bmp = getIngBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\b') {
					float x = (left + right - getReturnBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getReturnBtnBitmap().getHeight()) / 2;
					bmp = getReturnBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\t') {
					float x = (left + right - getShiftBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getShiftBtnBitmap().getHeight()) / 2;
					bmp = getShiftBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\20') {
					float x = (left + right - getDeleteBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getDeleteBtnBitmap().getHeight()) / 2;
					bmp = getDeleteBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\23' || ak.alpha == (char) 0x1b02) {
					float x = (left + right - getLeftBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getLeftBtnBitmap().getHeight()) / 2;
					bmp = getLeftBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\24' || ak.alpha == (char) 0x1b03) {
					float x = (left + right - getRightBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getRightBtnBitmap().getHeight()) / 2;
					bmp = getRightBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == (char) 0x1b04) {
					float x = (left + right - getUpBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getUpBtnBitmap().getHeight()) / 2;
					bmp = getUpBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == (char) 0x1b05) {
					float x = (left + right - getDownBtnBitmap().getWidth()) / 2;
					float y = (top + bottom - getDownBtnBitmap().getHeight()) / 2;
					bmp = getDownBtnBitmap();
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\25') {
					float x = (left + right
							- spaceIcon.getWidth()) / 2;
					float y = (top + bottom
							- spaceIcon.getHeight()) / 2;
					bmp = spaceIcon;
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\26') {
					float x = (left + right - doneIcon.getWidth()) / 2;
					float y = (top + bottom - doneIcon.getHeight()) / 2;
					bmp = doneIcon;
					canvas.drawBitmap(bmp, x, y, null);
				} else if (ak.alpha == '\1' || ak.alpha == '\2') {
					int index = (ak.alpha == '\1') ? 0 : 1;
					String s = SpecialKeyboardMode.END_SEPARATOR_LABELS[index];
					canvas.drawText(
							s,
							(left + right) / 2 - textPaint.measureText(s) / 2,
							(top + bottom) / 2 + textPaint.descent() + 2,
							textPaint);
				} else {
					// Selectable keys follow AlphaKeyboard.upperCase. Both ASCII space and
					// ideographic space are shown as a fullwidth low line. Non-selectable keys
					// that have both symbol variants show the one for the current punctuation
					// mode.
					String s = "" + ak.alpha;
					if (ak.selectable) {
						if (AlphaKeyboard.upperCase) {
							s = s.toUpperCase(Locale.ENGLISH);
						}
						if (ak.alpha == ' ' || ak.alpha == '　') {
							s = "＿";
						}
					} else {
						if (ak.alpha == ' ' || ak.alpha == '　') {
							s = "＿";
						} else if (ak.cnSymbolAlpha != '\0' && ak.enSymbolAlpha != '\0') {
							s = "" + (PunctuationPanel.englishMode ? ak.enSymbolAlpha : ak.cnSymbolAlpha);
						}
					}
					if (ak.hint != null) {
						float x = (left + right) / 2 - textPaint.measureText(s)
								/ 2;
						float y = top + (bottom - top) * 15 / 36
								+ textPaint.descent() + 2;
						canvas.drawText(s, x, y, textPaint);

						s = ak.hint;
						textPaint.setTextSize(32);
						x = (left + right) / 2 - textPaint.measureText(s)
								/ 2;
						y = top + (bottom - top) * 31 / 40 + textPaint.descent()
								+ 2;
						canvas.drawText(s, x, y, textPaint);
						if (screenWidth < 480
								|| (screenWidth == 480 && screenHeight == 320)) {
							textPaint.setTextSize(48);
						} else if (screenWidth >= 1080 || screenHeight >= 1920) {
							textPaint.setTextSize(100);
						} else {
							textPaint.setTextSize(56);
						}
					} else {
						// Without a hint, a non-null label replaces the single character.
						s = ak.label != null ? ak.label : s;
					}

					// single-character mode keys are drawn in the selected colour while their mode is active
					int mode = 0;
					// Only these single-character labels map to a mode number for isModeActive.
					// The digit label asks for mode 2 when the controller has a digit mode and for
					// mode 1 otherwise.
					InputController controller = InputController.getInstance();
					if (s.length() == 1) {
						switch (s.charAt(0)) {
							case '导':
								mode = 5;
								break;
							case '数':
								mode = ((controller != null && controller.hasDigitMode()) ? 2
										: 1);
								break;
							case '编':
								mode = 7;
								break;
							case '标':
								mode = 6;
								break;
							case '英':
								mode = 4;
								break;
							case '中':
								mode = 3;
								break;
						}
					}
					// Active modes are drawn with a copy of textPaint in the selected colour,
					// which leaves the shared paint unchanged.
					if (mode != 0 && controller.isModeActive(mode)) {
						Paint color = new Paint(textPaint);
						color.setColor(getColorSelected());
						canvas.drawText(s, (left + right) / 2
										- textPaint.measureText(s) / 2, (top + bottom) / 2
										+ textPaint.descent() + 2,
								color);
					} else {
						// In drawMode 31, labels with no mode, other than the one excluded
						// character, are drawn at two thirds size, so 56 becomes about 37.3. The
						// original size is restored straight after.
						float originTextSize = textPaint.getTextSize();
						if (drawMode == 31) {
							if (mode == 0 && !TextUtils.equals("语", s)) {
								textPaint
										.setTextSize(originTextSize * 2 / 3);
							}
						}
						canvas.drawText(s, (left + right) / 2
										- textPaint.measureText(s) / 2, (top + bottom) / 2
										+ textPaint.descent() + 2,
								textPaint);
						textPaint.setTextSize(originTextSize);
					}
				}
			}
		}
		// Resets to 56 and getFfffffff() whatever size the screen rule chose, matching the other
		// helpers' resets.
		textPaint.setTextSize(56);
		textPaint.setColor(getFfffffff());
	}

	/**
	 * Centres the bubble on the screen. Its text only appears while subDrawMode is 21.
	 */
	public void showCenterText(String text) {
		this.centerX = Speaker.getInstance().getWidth() / 2;
		this.centerY = Speaker.getInstance().getHeight() / 2;
		this.centerText = text;
		this.highlighted = true;
		invalidate();
	}

	/**
	 * Drawn as a connected polyline in drawMode 12. A list with fewer than two points draws
	 * nothing.
	 */
	List<TouchPoint> touchPoints = null;

	public void setTouchPoints(List<TouchPoint> points) {
		this.touchPoints = points;
		this.highlighted = true;
		invalidate();
	}

	public void setHighlightKey(char key, int index) {
		this.highlightKey = key;
		this.highlightIndex = index;
		this.highlighted = true;
		invalidate();
	}

	/**
	 * Only invalidates; the argument is not read.
	 */
	public void refresh(boolean draw) {
		invalidate();
	}

	/**
	 * drawMode chooses the keypad layout and labels. subDrawMode chooses the preview: 20 for the
	 * selected-text bubble, 21 for the centre-text bubble. alphaInput is the typed-letters strip.
	 */
	private int drawMode = 1;
	private int subDrawMode = -1;
	private String alphaInput = "";

	/**
	 * Does not invalidate, so the new text shows on the next repaint that something else triggers.
	 */
	public void setInputedAlphaStr(String str) {
		alphaInput = str;
	}

	/**
	 * These modes draw the grid page from the current mode's key areas instead of the radial
	 * keypad. onDraw stops after the preview and helper for them. Mode 24 is also treated as
	 * special inside onDraw, but it is not listed here.
	 */
	public boolean isSpecialDrawMode() {
		switch (drawMode) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 22:
			case 25:
			case 27:
			case 28:
			case 29:
			case 31:
				return true;
			default:
				return false;
		}
	}

	public void hideHighlight() {
		this.highlighted = false;
		invalidate();
	}

	/**
	 * onDraw calls isHelperActive on this object without a null check, so it must be set before
	 * the first draw.
	 */
	public void setSoftKeyboard(SoftKeyboard softKeyboard) {
		this.keyboard = softKeyboard;
	}

	private ArrayList<Candidate> candidates = null;

	/**
	 * As a side effect this resets the manager's selectedIndex and pageOffset to 0. The field then
	 * holds the manager's own candidates list, and a null manager clears it.
	 */
	public void setChineseCandidateList(CandidateManager cl) {
		if (cl != null) {
			cl.selectedIndex = 0;
			cl.pageOffset = 0;
			candidates = cl.candidates;
		} else {
			candidates = null;
		}
		this.candidateStart = 0;
	}

	/**
	 * Reused rectangle, so the draw code allocates no RectF per frame.
	 */
	private RectF bubbleRect = new RectF();
	/**
	 * Draws candidates left to right on a grey band, wrapping lines. It returns p, the bottom
	 * anchor that drawAlphaInput and drawSelectedText stack upward from: half the screen height
	 * plus a small descent, or just above the candidate line when a keyboard top is known.
	 */
	private int drawCandidateList(Canvas canvas, boolean isSpecialKeyboard,
								  int top) {
		// The first baseline starts 40 px below mid-screen. If that line would overlap the
		// keyboard it moves to 5 px above top. For example, height 1280 gives des 680; with top
		// 700 and a line about 84 high, 680 + 84 + 5 > 700, so des becomes 700 - 5 - descent.
		int des = (Speaker.getInstance().getHeight() / 2) + 40;

		// A screen exactly 320 high gets 48 px candidates; every other height gets 72.
		if (Speaker.getInstance().getHeight() == 320) {
			textPaint.setTextSize(48);
		} else {
			textPaint.setTextSize(72);
		}

		int bgRectHeight = (int) (textPaint.descent() - textPaint.ascent());
		int p = (int) (Speaker.getInstance().getHeight() / 2 + smallTextPaint.descent());
		// With a keyboard top, p sits one candidate line plus 7 px above it.
		if (top > 0) {
			p = top - bgRectHeight - 5 - 2;
		}
		if (null != candidates && candidates.size() > 0) {

			fillPaint.setColor(getFf555555());
			// When clamped above the keyboard, the band covers a single line plus padding.
			// Otherwise it runs from mid-screen to the bottom.
			if (top > 0 && des + bgRectHeight + 5 > top) {
				des = (int) (top - 5 - textPaint.descent());
				canvas.drawRect(0, des + textPaint.ascent() - 2, Speaker.getInstance()
						.getWidth(), des + textPaint.ascent() - 2 + bgRectHeight + 3
						+ 5, fillPaint);
			} else {
				canvas.drawRect(0, Speaker.getInstance().getHeight() / 2 + smallTextPaint.descent(),
						Speaker.getInstance().getWidth(), Speaker.getInstance().getHeight(), fillPaint);
			}

			// x starts at 3 and only grows, so the x == 0 tests below never match and every
			// candidate, the first included, is measured and drawn with a leading space.
			int x = 3;
			fillPaint.setColor(getFfdddddd());
			int first = Math.max(0, candidateStart);
			boolean newLine = false;
			for (int i = first; i < candidates.size(); i++) {
				String str = candidates.get(i).text;
				float l = textPaint.measureText(x == 0 ? str : (" " + str));
				// A candidate that would pass the right edge moves the baseline down one line
				// height and restarts at x = 3. Drawing stops below the screen or, for special
				// keyboards, at the first wrap, which keeps them to a single row.
				if (x + l > Speaker.getInstance().getWidth()) {
					des = (int) (des + (textPaint.descent() - textPaint.ascent()));
					x = 3;
					newLine = true;
				}
				if (des >= Speaker.getInstance().getHeight() || (newLine && isSpecialKeyboard)) {
					break;
				}
				// A candidate whose text equals selectedText is coloured getFf996600(). With no
				// selected text, the candidate at index 0 is coloured instead, which only happens
				// when drawing starts at 0.
				if (!TextUtils.isEmpty(selectedText)) {
					if (str.compareTo(selectedText) == 0) {
						textPaint.setColor(getFf996600());
						canvas.drawText((x == 0 ? str : (" " + str)), x, des,
								textPaint);
						textPaint.setColor(getFfffffff());
						x = (int) (x + textPaint.measureText(x == 0 ? str
								: (" " + str)));
						continue;
					}
				} else if (i == 0) {
					textPaint.setColor(getFf996600());
					canvas.drawText((x == 0 ? str : (" " + str)), x, des,
							textPaint);
					textPaint.setColor(getFfffffff());
					x = (int) (x + textPaint.measureText(x == 0 ? str
							: (" " + str)));
					continue;
				}
				canvas.drawText((x == 0 ? str : (" " + str)), x, des, textPaint);
				x = (int) (x + textPaint.measureText(x == 0 ? str
						: (" " + str)));

			}
		}
		// Only the text size is reset here; the colour was already restored after each highlighted
		// item.
		textPaint.setTextSize(56);
		return p;
	}

	/**
	 * Draws the selected text at double size in a box whose left edge is at 5 and bottom at p - 5.
	 * For example 56 becomes 112, and the box width is the text width plus 12.
	 */
	private void drawSelectedText(Canvas canvas, int p) {
		if (!TextUtils.isEmpty(selectedText)) {
			float originTextSize = textPaint.getTextSize();
			textPaint.setTextSize(originTextSize * 2);
			float halfwidth = textPaint.measureText(selectedText) / 2 + 6;
			float textHeight = textPaint.descent() - textPaint.ascent();
			bubbleRect.set(5, p - textHeight - 5, halfwidth * 2 + 5, p - 5);
			fillPaint.setColor(getFfdddddd());
			textPaint.setColor(getFf000000());
			canvas.drawRoundRect(bubbleRect, 0, 0, fillPaint);
			canvas.drawText(selectedText, 9, p - textPaint.descent() - 4, textPaint);
			fillPaint.setColor(getFfdddddd());
			textPaint.setColor(getFfffffff());
			textPaint.setTextSize(originTextSize);
		}
	}

	/**
	 * Runs only when the caller passes true, which onDraw does for special keyboards, and when the
	 * handler reports its paste area visible. It reads the clipboard on every call, drawing a
	 * fixed prefix plus that text.
	 */
	private void drawClipboardHint(Canvas canvas, boolean needDraw,
								   BaseGestureHandler item, int top) {
		if (needDraw && item.isPasteAreaVisible()) {
			if (Speaker.getInstance().getHeight() == 320) {
				textPaint.setTextSize(48);
			} else {
				textPaint.setTextSize(72);
			}

			int bgRectHeightE = (int) (textPaint.descent() - textPaint
					.ascent());
			int bgRectHeight = (int) (smallTextPaint.descent() - smallTextPaint
					.ascent());
			fillPaint.setColor(getFf555555());

			// The band's top sits one large line, 7 px, and one small line above top, so it covers
			// the area the candidate strip uses when clamped.
			float rectTop = top - bgRectHeightE - 2 - 5 - bgRectHeight;
			canvas.drawRect(0, rectTop, Speaker
							.getInstance().getWidth(),
					bgRectHeight + rectTop + bgRectHeightE + 3 + 5,
					fillPaint);

			fillPaint.setColor(getFfdddddd());
			textPaint.setColor(getFf996600());
			canvas.drawText("粘贴:" + ClipboardUtil.getText(context),
					0,
					top - 5 - textPaint.descent(), textPaint);
			textPaint.setColor(getFfffffff());
			textPaint.setTextSize(56);
		}
	}

	/**
	 * Moves p up by one small line height and draws the strip there. The returned p lets the
	 * selected-text bubble sit above the strip instead of over it.
	 */
	private int drawAlphaInput(Canvas canvas, int p) {
		if (this.alphaInput != null && this.alphaInput.length() > 0) {
			int bgRectHeight = (int) (smallTextPaint.descent() - smallTextPaint
					.ascent());
			p -= bgRectHeight;
			canvas.drawRect(0, p, Speaker.getInstance().getWidth(), p + bgRectHeight, fillPaint);
			canvas.drawText(this.alphaInput, 0,
					(int) (p - smallTextPaint.ascent() + 1), smallTextPaint);
		}
		return p;
	}

	/**
	 * Rewound for each sector, so the paths are rebuilt without new allocation.
	 */
	private final Path ringPath = new Path();
	private final Path secondRingPath = new Path();

	/**
	 * Builds the square bounding box of radius width around (x, y) that arcTo needs for a circular
	 * arc.
	 */
	private void setRect(RectF rect, float x, float y, float width) {
		rect.set(x - width, y - width, x + width, y + width);
	}

	/**
	 * Sectors 0 to 7 of the first ring use their index, the second-ring sector at the same angle
	 * uses index + 8, and 16 is the centre circle. The default -1 matches none of them.
	 */
	private int selectionAreaId = -1;
	final RectF firstRingInnerRect = new RectF();
	final RectF firstRingOuterRect = new RectF();
	final RectF secondRingInnerRect = new RectF();
	final RectF secondRingOuterRect = new RectF();

	/**
	 * Returns the position of c in the fixed string, or -1 if c is absent. It reads no view state.
	 */
	public static int charToIndex(char c) {
		String str = "98741236c0d*a=b#5";
		return str.indexOf(c);
	}

	public void setSelectionAreaId(int id) {
		this.selectionAreaId = id;
		invalidate();
	}

	private SoftKeyboard keyboard;
	private View.OnTouchListener touchListener;
	/**
	 * Consulted only when setOnTouchListener has not supplied a listener.
	 */
	View.OnTouchListener externalTouchListener = null;

	/**
	 * Keeps its own copy of the listener so onTouchEvent can call it directly, and still registers
	 * it with View.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		this.touchListener = listener;
		super.setOnTouchListener(listener);
	}

	public void setListener(View.OnTouchListener listener) {
		this.externalTouchListener = listener;
	}

	/**
	 * Listener priority: the one from setOnTouchListener, then the one from setListener, then
	 * default View handling.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event){

		if (this.touchListener != null) {
			return touchListener.onTouch(this, event);
		} else if (externalTouchListener != null) {
			return externalTouchListener.onTouch(this, event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	public SoftKeyboard getSoftKeyboard() {
		return this.keyboard;
	}

	/**
	 * Static flag shared by all instances. When it is true, hover-enter starts the speech service
	 * below.
	 */
	public static boolean accessibilityEnabled;

	/**
	 * From API 16 onward with the flag set, each hover-enter starts a service through an explicit
	 * intent carrying a mode extra. When Speaker reports touch exploration, the hover is converted
	 * to a touch, sent through onTouchEvent, and the copy recycled. Otherwise the hover is
	 * consumed by returning true.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent e) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && accessibilityEnabled
				&& e.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			Intent intent = new Intent(
					"com.elvator.phoneapp.SpeakServiceForApp");
			intent.setPackage("com.elvator.phoneapp.tv");
			intent.putExtra("TouchExplorationMode", 0x80);
			getContext().startService(intent);
		}
		if (Speaker.getInstance().isTouchExplorationEnabled()) {
			MotionEvent mev = MotionEventUtil.convertHoverToTouch(e);
			boolean ret = this.onTouchEvent(mev);
			mev.recycle();
			return ret;
		}

		return true;
	}

	/**
	 * Takes the exact size offered by the parent. Any other spec mode measures to 0, so the layout
	 * must give exact dimensions.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int widthSpec) {
		int specMode = MeasureSpec.getMode(widthSpec);
		int specSize = MeasureSpec.getSize(widthSpec);

		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureHeight(int heightSpec) {
		int specMode = MeasureSpec.getMode(heightSpec);
		int specSize = MeasureSpec.getSize(heightSpec);

		int result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	/**
	 * The bubble anchor is placed 180 px above p. selectedText and the first candidate index are
	 * stored for the next draw.
	 */
	public void setPositionAndText(int centerX, int p, String text,
								   int startIndex) {
		this.centerX = centerX;
		this.centerY = p - 180.0f;
		this.selectedText = text;
		this.candidateStart = startIndex;
		this.highlighted = true;
		invalidate();
	}

	/**
	 * Besides the anchor, this stores the key and index that drawKeyBubble highlights.
	 */
	public void setPositionAndKey(float x, float y, char key, int selectedIndex) {
		this.centerX = x;
		this.centerY = y;
		this.highlightKey = key;
		this.highlightIndex = selectedIndex;
		this.highlighted = true;
		invalidate();
	}

	public void setPosition(float x, float y) {

		this.centerX = x;

		this.centerY = y;
		this.highlighted = true;
		invalidate();
	}

	public void setSubDrawMode(int mode) {
		this.subDrawMode = mode;
	}

	/**
	 * Chooses the symbol table and key size. Modes 1 and 6 to 9 get a quarter of the capped screen
	 * size and the rest a third, so 480 gives 120 or 160. It resets navigation announcement and
	 * pinyin state, and does not repaint.
	 */
	public void setDrawMode(int mode) {
		this.drawMode = mode;
		switch (drawMode) {
			case 2:
			case 10:
			case 23:
				symbolTable = KeyLayout.LOWER_CASE_KEYS;
				break;
			case 30:
				symbolTable = KeyLayout.SPELL_KEYS;
				break;
			case 3:
				symbolTable = KeyLayout.UPPER_CASE_KEYS;
				break;
			default:
				symbolTable = null;
				break;
		}

		keySize = drawMode == 1 || drawMode == 6
				|| drawMode == 7 || drawMode == 8
				|| drawMode == 9 ? getScreenParaSize() / 4
				: getScreenParaSize() / 3;

		NavigationMode.resetAnnouncement();
		PinyinHelper.resetLastChar();
	}

	/**
	 * Smaller of screen width and height, capped at 480. For example 320x480 gives 320 and
	 * 1080x1920 gives 480.
	 */
	private int getScreenParaSize() {
		int size = Math.min(Speaker.getInstance().getWidth(), Speaker.getInstance().getHeight());
		if (size > 480) {
			size = 480;
		}
		return size;
	}

	public void setInputMethodName(String name) {
		this.inputMethodName = name;
	}

	/**
	 * Clears only the selection and start index; the candidate list stays until
	 * setChineseCandidateList replaces it.
	 */
	public void clearCandidates() {
		this.selectedText = null;
		this.candidateStart = -1;
	}

	public void clearCenterText() {
		this.centerText = null;
	}

	/**
	 * Steps run in a fixed order, and later ones paint over earlier ones: candidates, clipboard
	 * hint, typed-letter strip, grid page, preview bubble, helper, radial keypad, name label. p
	 * flows from the candidate step into the strip and then the bubble.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean isSpecialKeyboard = isSpecialDrawMode();
		InputController controller = InputController.getInstance();
		BaseGestureHandler currentMode = null;
		int top = -1;
		if (controller != null) {
			currentMode = controller.getCurrentMode();
			// top stays -1 when the mode has no key areas. Later steps treat top > 0 as "a
			// keyboard page is showing".
			if (currentMode != null && currentMode.keyAreas != null) {
				top = currentMode.keyAreas.getKeyboardTop();
			}
		} else {
			return;
		}

		if (currentMode == null) {
			return;
		}

		int p = drawCandidateList(canvas, isSpecialKeyboard, top);

		drawClipboardHint(canvas, isSpecialKeyboard, currentMode, top);

		p = drawAlphaInput(canvas, p);

		// The grid page needs both a known top and a special mode.
		if (top > 0 && isSpecialKeyboard) {
			drawKeyboardPage(canvas, top, currentMode.keyAreas);
		}

		// Mode 24 is treated as special from here on, so it skips the keypad and the name label.
		if (drawMode == 24) {
			fillPaint.setColor(getFfdddddd());
			isSpecialKeyboard = true;
		}

		if (highlighted) {
			switch (subDrawMode) {
				case 20:
					drawSelectedText(canvas, p);
					break;
				case 21:
					// On a screen 320 high, bold text drops to 48 for this bubble and returns to
					// 128 afterwards. Leading codes '\1' and '\2' are replaced by their separator
					// labels.
					if (centerText != null && centerText.length() > 0) {
						if (Speaker.getInstance().getHeight() == 320) {
							boldPaint.setTextSize(48);
						}
						String text = centerText;
						char keyCode = centerText.charAt(0);
						if (keyCode == '\1') {
							text = SpecialKeyboardMode.END_SEPARATOR_LABELS[0];
						} else if (keyCode == '\2') {
							text = SpecialKeyboardMode.END_SEPARATOR_LABELS[1];
						}
						float leftright = boldPaint.measureText(text) / 2 + 6;
						float bgRectHeight = boldPaint.descent() - boldPaint
								.ascent();
						// Clamps the bubble above the keyboard. For example centerY 900, half
						// height 70 and top 950 give 975 > 950, so centerY becomes 875, and that
						// change stays in the field.
						if (top > 0) {
							if (centerY + bgRectHeight / 2 + 5 > top) {
								centerY = top - bgRectHeight / 2 - 5;
							}
						}

						// Control codes size the bubble from their icon width. Any other first
						// character is drawn as text.
						boolean isSpKeyCode = true;
						if (keyCode == '\20') {
							leftright = getDeleteBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\23') {
							leftright = getLeftBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\24') {
							leftright = getRightBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\b') {
							leftright = getReturnBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\t') {
							leftright = getShiftBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\7') {
							leftright = getIngBtnBitmap().getWidth() / 2 + 6;
						} else if (keyCode == '\25') {
							leftright = spaceIcon.getWidth() / 2 + 6;
						} else if (keyCode == '\26') {
							leftright = doneIcon.getWidth() / 2 + 6;
						} else {
							isSpKeyCode = false;
						}
						bubbleRect.set(centerX - leftright, centerY
								- (bgRectHeight / 2) - 5, centerX
								+ leftright, centerY + (bgRectHeight / 2)
								+ 5);
						canvas.drawRoundRect(bubbleRect, 5, 5, fillPaint);
						if (!isSpKeyCode) {
							canvas.drawText(text,
									centerX - boldPaint.measureText(text) / 2,
									centerY + boldPaint.descent() + 4,
									boldPaint);
						} else {
							// Only the codes that set isSpKeyCode reach this chain, so the final
							// else handles '\26', the done icon.
							Bitmap bmp = null;
							int w, h;
							if (keyCode == '\23') {
								w = getLeftBtnBitmap().getWidth();
								h = getLeftBtnBitmap().getHeight();
								bmp = getLeftBtnBitmap();
							} else if (keyCode == '\24') {
								w = getRightBtnBitmap().getWidth();
								h = getRightBtnBitmap().getHeight();
								bmp = getRightBtnBitmap();
							} else if (keyCode == '\b') {
								w = getReturnBtnBitmap().getWidth();
								h = getReturnBtnBitmap().getHeight();
								bmp = getReturnBtnBitmap();
							} else if (keyCode == '\t') {
								w = getShiftBtnBitmap().getWidth();
								h = getShiftBtnBitmap().getHeight();
								bmp = getShiftBtnBitmap();
							} else if (keyCode == '\20') {
								w = getDeleteBtnBitmap().getWidth();
								h = getDeleteBtnBitmap().getHeight();
								bmp = getDeleteBtnBitmap();
							} else if (keyCode == '\7') {
								w = getIngBtnBitmap().getWidth();
								h = getIngBtnBitmap().getHeight();
								bmp = getIngBtnBitmap();
							} else if (keyCode == '\25') {
								w = spaceIcon.getWidth();
								h = spaceIcon.getHeight();
								bmp = spaceIcon;
							} else {
								w = doneIcon.getWidth();
								h = doneIcon.getHeight();
								bmp = doneIcon;
							}
							// Icons are centred on the anchor and raised 5 px. w / 2 and h / 2 are
							// integer halves.
							canvas.drawBitmap(bmp, centerX - w / 2, centerY - h
									/ 2 - 5, null);
						}
						if (Speaker.getInstance().getHeight() == 320) {
							boldPaint.setTextSize(128);
						}
					}
					break;
			default:
				break;
			}
		}

		// keyboard must have been set through setSoftKeyboard; it is dereferenced here on every
		// frame.
		if (keyboard.isHelperActive()) {
			keyboard.drawHelper(canvas);
		}

		if (isSpecialKeyboard) {
			return;
		}

		// Letter modes with multi-character labels use 32 px text, and all others 48.
		if (drawMode != 3 && drawMode != 2
				&& drawMode != 10 && drawMode != 30
				&& drawMode != 23) {
			strokePaint.setTextSize(48);
		} else {
			strokePaint.setTextSize(32);
		}
		// Inner circle radius. keySize 120 gives 80, a first ring from 86 to 194 and a second from
		// 206 to 314, with 6 px gaps trimmed from each edge.
		float radius2 = keySize * 2 / 3;

		// Mode 12 draws only the trace of touch points and no rings.
		if (drawMode == 12) {
			// trace of the touch points
			if (highlighted && touchPoints != null) {
				for (int i = 1; i < touchPoints.size(); i++) {
					TouchPoint last = touchPoints.get(i - 1);
					TouchPoint point = touchPoints.get(i);
					canvas.drawLine(last.getX(), last.getY(), point.getX(), point.getY(), strokePaint);
				}
			}
		} else if (highlighted) {
			// Mode 4 shows only the selected-text bubble and returns before the name label.
			if (drawMode == 4) {
				drawSelectedText(canvas, p);
				return;
			}
			// Sectors and labels are drawn filled with this paint; the stroke width set below
			// applies to the text.
			strokePaint.setStyle(Paint.Style.FILL);
			// the shadow layer is drawn first, offset by 4 pixels, then the keys on top of it
			for (int layer = 1; layer >= 0; layer--) {
				float offset = layer * 4.0f;
				setRect(firstRingInnerRect, centerX + offset, centerY + offset, radius2 + 6);
				setRect(firstRingOuterRect, centerX + offset, centerY + offset, radius2 + keySize - 6);
				setRect(secondRingInnerRect, centerX + offset, centerY + offset,
						radius2 + keySize + 6);
				setRect(secondRingOuterRect, centerX + offset, centerY + offset,
						radius2 + keySize + keySize - 6);
				int index = 0;
				// Sector k spans 24.5 + 45k to 65.5 + 45k degrees, leaving a 4 degree gap between
				// neighbours. Adding 45 keeps i exact in float, so the equality tests against
				// 22.5f and 337.5f are reliable.
				for (float i = 22.5f; i < 360; i = i + 45) {
					float start = i + 2;
					float end = i + 45 - 2;
					ringPath.rewind();
					// The outer arc is drawn forward and the inner arc backward, so close()
					// produces an annular wedge.
					ringPath.arcTo(firstRingOuterRect, start, end - start);
					ringPath.arcTo(firstRingInnerRect, end, start - end);
					ringPath.close();
					secondRingPath.rewind();
					secondRingPath.arcTo(secondRingOuterRect, start, end - start);
					secondRingPath.arcTo(secondRingInnerRect, end, start - end);
					secondRingPath.close();

					strokePaint.setColor(layer == 1 ? getColorShadow() : getColorNormal());
					// The centre circle is drawn once per layer, on the first sector pass. Area 16
					// selects it, and only on the top layer.
					if (i == 22.5f) {
						if (layer == 0 && selectionAreaId == 16) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawCircle(centerX + offset, centerY + offset, radius2 - 6,
								strokePaint);
						if (layer == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					// Selection colour applies only on layer 0 and is reset after each draw, so
					// one selected area never tints the next.
					if (layer == 0 && selectionAreaId == index) {
						strokePaint.setColor(getColorSelected());
					}
					canvas.drawPath(ringPath, strokePaint);
					if (layer == 0) {
						strokePaint.setColor(getColorNormal());
					}

					// Modes 6 to 9 draw all eight second-ring sectors. Mode 1 draws three, mode 11
					// two, and modes 2 and 3 one, each matched by its start angle.
					if (drawMode == 6 || drawMode == 7
							|| drawMode == 8 || drawMode == 9) {
						if (layer == 0 && selectionAreaId == index + 8) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawPath(secondRingPath, strokePaint);
						if (layer == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					if (drawMode == 1
							&& (i == 337.5f || i == 157.5f || i == 67.5f)) {
						if (layer == 0 && selectionAreaId == index + 8) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawPath(secondRingPath, strokePaint);
						if (layer == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					if (drawMode == 11 && (i == 337.5f || i == 157.5f)) {
						if (layer == 0 && selectionAreaId == index + 8) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawPath(secondRingPath, strokePaint);
						if (layer == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					if ((drawMode == 3 || drawMode == 2)
							&& i == 247.5f) {
						if (layer == 0 && selectionAreaId == index + 8) {
							strokePaint.setColor(getColorSelected());
						}
						canvas.drawPath(secondRingPath, strokePaint);
						if (layer == 0) {
							strokePaint.setColor(getColorNormal());
						}
					}
					index++;
				}
			}

			// Restores the text colour after the sector colours.
			strokePaint.setColor(getFf000000());
			strokePaint.setStrokeWidth(3);

			// The centre key's bubble is drawn 80 px above the centre with 40 px spacing.
			if (highlightKey == '5') {
				if (drawMode == 3 || drawMode == 2
						|| drawMode == 10 || drawMode == 30) {
					drawKeyBubble(canvas, '5', centerX, centerY - 80, 40,
							strokePaint);
				}
			}

			// The centre label depends on the mode; modes not listed here leave the centre empty.
			if (drawMode == 5) {
				String s = SpecialKeyboardMode.NAV_LABELS_MIDDLE[1];
				canvas.drawText(s, centerX - strokePaint.measureText(s) / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 1 || drawMode == 11) {
				canvas.drawText("5", centerX - strokePaint.measureText("5") / 2,
						centerY + strokePaint.descent() + 3, strokePaint);
			} else if (drawMode == 3) {
				canvas.drawText("JKL", centerX - strokePaint.measureText("JKL") / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 2 || drawMode == 10 || drawMode == 30) {
				canvas.drawText("jkl", centerX - strokePaint.measureText("jkl") / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 23) {
				canvas.drawText("5", centerX - strokePaint.measureText("5") / 2,
						centerY + (strokePaint.ascent() + strokePaint.descent()) / 2 + 3, strokePaint);
				canvas.drawText("jkl", centerX - strokePaint.measureText("jkl") / 2,
						centerY + strokePaint.descent() * 3 / 2 - strokePaint.ascent() / 2, strokePaint);
			} else if (drawMode == 6) {
				canvas.drawText(",", centerX - strokePaint.measureText(",") / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 7) {
				canvas.drawText("+", centerX - strokePaint.measureText("+") / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 8) {
				canvas.drawText("，", centerX - strokePaint.measureText("，") / 2,
						centerY + strokePaint.descent(), strokePaint);
			} else if (drawMode == 9) {
				canvas.drawText("＋", centerX - strokePaint.measureText("＋") / 2,
						centerY + strokePaint.descent(), strokePaint);
			}

			// labels[i] is drawn at i * 45 degrees, starting at 0 degrees (right) and moving
			// clockwise, so index 2 is straight down and index 6 straight up.
			String[] labels;
			if (drawMode == 5) {
				labels = new String[] { SpecialKeyboardMode.NAV_LABELS_MIDDLE[2],
						SpecialKeyboardMode.NAV_LABELS_BOTTOM[2],
						SpecialKeyboardMode.NAV_LABELS_BOTTOM[1],
						SpecialKeyboardMode.NAV_LABELS_BOTTOM[0],
						SpecialKeyboardMode.NAV_LABELS_MIDDLE[0],
						SpecialKeyboardMode.NAV_LABELS_TOP[0],
						SpecialKeyboardMode.NAV_LABELS_TOP[1],
						SpecialKeyboardMode.NAV_LABELS_TOP[2] };
			} else if (drawMode == 3) {
				labels = new String[] { "MNO", "WXYZ", "TUV", "PQRS", "GHI",
						",_.?", "ABC", "DEF" };
			} else if (drawMode == 2 || drawMode == 10 || drawMode == 23) {
				labels = new String[] { "mno", "wxyz", "tuv", "pqrs", "ghi",
						",_.?", "abc", "def" };
			} else if (drawMode == 30) {
				labels = new String[] { "mno", "wxyz", "tuv", "pqrs", "ghi",
						",'_.?", "abc", "def" };
			} else if (drawMode == 6) {
				labels = new String[] { "?", "_", "sp", "!", ".", "@", "%",
						":", "*", ")", "N", "(", "#", "\"", "S", "'" };
			} else if (drawMode == 7) {
				labels = new String[] { "\\", "|", "&", "=", "^", "~", "-",
						";", ">", "]", "N", "[", "<", "$", "S", "/" };
			} else if (drawMode == 8) {
				labels = new String[] { "？", "_", "空", "！", "。", "＠", "％",
						"：", "＊", "）", "N", "（", "＃", "“", "S", "”" };
			} else if (drawMode == 9) {
				labels = new String[] { "x", "、", "＆", "＝", "÷", "～", "－", "；",
						"》", "｝", "N", "｛", "《", "￥", "S", "/" };
			} else {
				labels = new String[] { "6", "9", "8", "7", "4", "1", "2",
						"3" };
			}

			// In mode 1 these go on the second ring at i = 0, 2 and 4, which are 0, 90 and 180
			// degrees, using i / 2 as the index.
			String[] secondRingLabels = { "#", "0", "*" };
			// keypadDigits holds each direction's keypad digit whatever the labels, so highlightKey
			// is matched by direction.
			String[] keypadDigits = { "6", "9", "8", "7", "4", "1", "2", "3" };
			int i = 0;
			// Labels sit on the middle of the first ring, at radius radius2 + keySize / 2; for
			// example 80 + 60 = 140.
			for (float degrees = 0; degrees < 360; degrees = degrees + 45) {
				float xx = polarX(centerX, centerY, degrees, radius2
						+ keySize / 2);
				float yy = polarY(centerX, centerY, degrees, radius2
						+ keySize / 2);
				// Mode 23 stacks the keypad digit above the letter group in each direction.
				if (drawMode == 23) {
					canvas.drawText(
							keypadDigits[i],
							xx - strokePaint.measureText(keypadDigits[i]) / 2,
							(strokePaint.ascent() + strokePaint.descent()) / 2 + yy + 6,
							strokePaint);
					canvas.drawText(
							labels[i],
							xx - strokePaint.measureText(labels[i]) / 2,
							strokePaint.descent() * 3 / 2 + yy - strokePaint.ascent() / 2 + 3,
							strokePaint);

				} else {
					canvas.drawText(labels[i],
							xx - strokePaint.measureText(labels[i]) / 2,
							strokePaint.descent() + yy + 3,
							strokePaint);
				}

				// The bubble shows for the direction whose keypad digit equals highlightKey, 80 px
				// above the label with 60 px spacing.
				if (highlightKey == keypadDigits[i].charAt(0)) {
					if (drawMode == 3 || drawMode == 2
							|| drawMode == 10 || drawMode == 30) {
						drawKeyBubble(canvas, keypadDigits[i].charAt(0), xx, yy - 80,
								60, strokePaint);
					}
				}

				// The extra 8 px at i == 4 (180 degrees) replaces the usual 3 px.
				if (drawMode == 1 && (i == 0 || i == 2 || i == 4)) {
					float xx1 = polarX(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					float yy1 = polarY(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);

					canvas.drawText(
							secondRingLabels[i / 2],
							xx1 - strokePaint.measureText(secondRingLabels[i / 2]) / 2,
							yy1 + strokePaint.descent()
									+ ((i == 4) ? 8 : 3), strokePaint);
				}
				// Only i == 2 reaches this block, so the offset expression always adds 3.
				if (drawMode == 11 && i == 2) {
					float xx1 = polarX(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					float yy1 = polarY(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					String s = "分隔";
					canvas.drawText(s,
							xx1 - strokePaint.measureText(s) / 2, yy1
									+ strokePaint.descent()
									+ ((i == 4) ? 8 : 3), strokePaint);
				}

				// Second-ring labels use the same angle as first-ring label i.
				if (drawMode == 6 || drawMode == 7
						|| drawMode == 8 || drawMode == 9) {
					float xx1 = polarX(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					float yy1 = polarY(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);

					// Modes 6 to 9 use 16 labels: 0 to 7 on the first ring and 8 to 15 on the
					// second ring at the same angle.
					canvas.drawText(
							labels[i + 8],
							xx1 - strokePaint.measureText(labels[i + 8]) / 2,
							yy1 + strokePaint.descent()
									+ ((i == 4) ? 8 : 3), strokePaint);
				}
				// Modes 2 and 3 draw a single second-ring label straight up, at 270 degrees.
				if ((drawMode == 3 || drawMode == 2)
						&& i == 6) {
					float xx1 = polarX(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					float yy1 = polarY(centerX, centerY, degrees, radius2
							+ keySize + keySize / 2);
					String s = "S";
					canvas.drawText(s,
							xx1 - strokePaint.measureText(s) / 2, yy1
									+ strokePaint.descent() + 3, strokePaint);
				}

				i++;
			}
		}

		// input method name in the bottom right corner
		highlightPaint.setTextSize(24);
		// The label is right-aligned 10 px inside the bottom-right corner in 24 px text.
		// highlightPaint goes back to 48 afterwards, and the box uses fillPaint's current colour.
		int screenWidth = Speaker.getInstance().getWidth();
		int screenHeight = Speaker.getInstance().getHeight();
		float left = screenWidth - highlightPaint.measureText(inputMethodName);
		float labelTop = screenHeight - (highlightPaint.descent() - highlightPaint.ascent());

		bubbleRect.set(left - 20,
				labelTop - 10,
				screenWidth - 10, screenHeight - 10);
		canvas.drawRoundRect(bubbleRect, 5, 5, fillPaint);

		canvas.drawText(inputMethodName, left - 15,
				screenHeight - (highlightPaint.descent() - highlightPaint.ascent()) / 2
						+ highlightPaint.descent() - 8, highlightPaint);
		highlightPaint.setTextSize(48);
	}
}
