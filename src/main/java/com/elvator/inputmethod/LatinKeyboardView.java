/*
 * A KeyboardView with key preview turned off that handles no keys itself. It converts each touch
 * to screen coordinates and hands it to InputController's DrawView while the mask is showing.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressLint("HandlerLeak")
public class LatinKeyboardView extends KeyboardView {
	/**
	 * The view's screen position, captured on ACTION_DOWN and reused for every later event of the
	 * same gesture.
	 */
	private int[] location = new int[2];

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPreviewEnabled(false);
		this.setFocusable(true);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setPreviewEnabled(false);
		this.setFocusable(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			getLocationOnScreen(location);
		}
		// The copy is offset and recycled, so the caller's event is never changed.
		MotionEvent motionEvent = MotionEvent.obtain(me);
		motionEvent.offsetLocation(location[0], location[1]);
		if (InputController.isMaskShowing()) {
			DrawView drawView = InputController.getInstance().getDrawView();
			if (drawView != null) {
				drawView.onTouchEvent(motionEvent);
			}
		}
		motionEvent.recycle();
		// Every event is consumed and the superclass's key handling never runs, so the keyboard's
		// keys respond only through DrawView.
		return true;
	}
}
