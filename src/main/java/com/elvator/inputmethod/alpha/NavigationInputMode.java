/*
 * Lets the user explore the screen by dragging and then activate the area found. On each down, and
 * on each move that the base handler does not consume, the current point is tested against five
 * regions: four corner triangles cut off by diagonal lines and the central zone left between them.
 * Entering a new region announces its target, vibrates, plays a line-switch sound and stores the
 * region as selectedRegion. On lift, if dispatchGesture declines, a touch lasting more than 5 ms
 * passes that target to NavigationMode.dispatchKey. The region list and bounds are rebuilt from
 * the screen size in onShow and on the first touch after onHide.
 */
package com.elvator.inputmethod.alpha;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.ClipboardUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputController;
import com.elvator.inputmethod.SoftKeyboard;

import java.util.ArrayList;

public class NavigationInputMode extends BaseGestureHandler {
	private int startX;
	private int startY;
	private boolean firstTouch = true;
	
	/**
	 * Holds the code that the listener's hit test matches and the target character that is
	 * announced and dispatched for it.
	 */
	public static class Region {
		char code;
		char target;
		
		Region(Rect r, char code, char target, String b, String g) {
			this.code = code;
			this.target = target;
		}
	}
	
	ArrayList<Region> regions = null;
	Region currentRegion = null;
	Region selectedRegion = null;
	/**
	 * Starts empty (left greater than right), so Rect.contains rejects every point until
	 * initRegions sets it to the full screen.
	 */
	private Rect bounds = new Rect(1000, 1000, 0, 0);
	boolean pendingSwitch = false;
	
	public static void initRegions(ArrayList<Region> regions, Rect bounds) {
		int width = Speaker.getInstance().getScreenWidth();
		int height = Speaker.getInstance().getScreenHeight();
		bounds.set(0, 0, width, height);
		
		// The integer division happens before the float conversion: a 1080 x 2340 screen gives an
		// edge of 540.
		float edge = Math.min(width, height)/2;
		regions.add(new Region(new Rect(0, 0, (int)edge, (int)edge), '1', '4', null, null));/*左上正三角*/
		regions.add(new Region(new Rect(width - (int)edge, 0, width, (int)edge), '2', '6', null, null));/*右上正三角*/
		regions.add(new Region(new Rect(0, height - (int)edge, (int)edge, height), '3', '2', null, null));/*左下正三角*/
		regions.add(new Region(new Rect(width - (int)edge, height - (int)edge, width, height), '4', '8', null, null));/*右下正三角*/
		// Listed last; the hit test stops at the first region whose condition matches.
		regions.add(new Region(new Rect(0, 0, width, height), '5', '5', null, null));/*中间十字屏幕*/
	}

	public NavigationInputMode(Context context, SoftKeyboard keyboard,
			InputController controller) {
		super(context, keyboard, controller);
	}
	
	boolean isInCentralZone(float x, float y, int width, int height, int edge) {
		// True when the point lies outside all four corner triangles. With width 1080, height 2340
		// and edge 540, the point (540, 1170) gives x+y 1710 (between 540 and 2880), x-y -630 (not
		// above 540) and y-x 630 (not above 1800), so it is central.
		return !(x + y < edge || x - y > width - edge || y - x > height - edge || x + y > Math.max(width, height) + edge);
	}

	@Override
	public int getLayoutType() {
		return 24;
	}

	@Override
	public String getTitle() {
		return "欧阳导航模式";
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
	public void onShow() {
		currentRegion = null;
		regions = new ArrayList<>();
		initRegions(regions, bounds);
		// Clearing firstTouch stops the listener from building the regions a second time; onHide
		// sets it back so the next touch rebuilds them.
		firstTouch = false;
	}

	@Override
	public void onHide() {
		firstTouch = true;
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			DrawView drawView = (DrawView)view;
            if (handlePointerEvent(event)) {
                return true;
            }
			
			int width = Speaker.getInstance().getScreenWidth();
			int height = Speaker.getInstance().getScreenHeight();
			int edge = Math.min(width, height)/2;
			
			if (firstTouch) {
				currentRegion = null;
				regions = new ArrayList<>();
				initRegions(regions, bounds);
				firstTouch = false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                // pendingSwitch is armed by a lift 5 ms or less after its down; a down arriving
                // less than 5 ms after such a lift is dropped before any state is reset.
                if (pendingSwitch && downTime >= lastTime && downTime - lastTime < 5) {
                    pendingSwitch = false;
                    return true;
                }
				touchConsumed = false;
				// With currentRegion null, the first region hit is always taken, whatever these
				// values hold.
				startX = -1;
				startY = -1;
				currentRegion = null;
				pendingSwitch = false;
                messageHandler.start(drawView);
                recordTouch(event, false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchConsumed) return true;
				recordTouch(event, false);
				if (handleLongPress(drawView)) return true;
				break;
			case MotionEvent.ACTION_UP:
                messageHandler.cancel();
				if (touchConsumed) {
					touchConsumed = false;
					return true;
				}
				recordTouch(event, true);
                drawView.clearCenterText();
                drawView.hideHighlight();
				if (dispatchGesture(drawView, true)) {
					return true;
				}
				// Only a touch longer than 5 ms dispatches. selectedRegion is the region from the
				// last hit test, or null if the last point fell outside every region.
				if (downTime < lastTime && lastTime - downTime > 5) {
					if (selectedRegion != null)
						NavigationMode.dispatchKey(selectedRegion.target, keyboard);
					return true;
				}
				pendingSwitch = true;
				
				return true;
			case MotionEvent.ACTION_CANCEL:
				messageHandler.cancel();
				return true;
			default:
				return true;
			}
			
			boolean find = false;
			if (bounds.contains((int)lastX, (int)lastY)) {
				for (Region r : regions) {
					if (r.code =='1' && (lastX+lastY<edge) ||
							r.code == '2' && (lastX-lastY>width-edge) ||
							r.code == '3' && (lastY-lastX>height-edge) ||
							r.code == '4' && (lastX+lastY>Math.max(width, height)+edge) ||
							r.code == '5' && isInCentralZone(lastX, lastY, width, height, edge)) {
						// A different region is taken only when none is current, or when the
						// finger has moved more than 20 px on some axis since the last change; a
						// move from (300, 500) to (315, 510) stays on the old region even across a
						// border.
						if (currentRegion != r && (currentRegion == null || 
								(Math.abs(startX - (int)lastX) > 20 || Math.abs(startY - (int)lastY) > 20))) {
							currentRegion = r;
							selectedRegion = r;
							startX = (int)lastX;
							startY = (int)lastY;
							NavigationMode.announceArea(selectedRegion.target, keyboard, false);
                            CommonUtils.vibrate(context);
							ClipboardUtil.playEffect(ClipboardUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
						}
						find = true;
						break;
					}
				}
			}
			// A point outside bounds or outside every region clears both fields, so a lift there
			// dispatches nothing.
			if (!find) {
				currentRegion = selectedRegion = null;
			}
			return true;
		}
	};
}
