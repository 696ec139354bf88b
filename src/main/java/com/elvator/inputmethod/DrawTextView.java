/*
 * Draws a light rounded panel split by a horizontal line, with one caption centred in each half,
 * and routes touches to caller-supplied listeners. Under touch exploration, hover events become
 * touches and take the same path.
 */
package com.elvator.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.common.MotionEventUtil;
import com.elvator.common.Speaker;

public class DrawTextView  extends TextView{

    private String topText;
   
    private String bottomText;
    
    public void setTexts(String topText, String bottomText)
    {
    	this.topText = topText ; 
    	this.bottomText = bottomText;
    	this.hasText = true;
    }

	public DrawTextView(Context context) {
		super(context);
	}

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private View.OnTouchListener touchListener = null;
	private View.OnClickListener clickListener = null;
	private boolean hasText= false;
	
	/**
	 * One Paint is reused for every draw, so each draw sets every property it needs again.
	 */
	private Paint paint = new Paint();

	/**
	 * Left and top stay at 10. onDraw sets right and bottom to the size minus 10, so a 300x120
	 * view gives (10,10,290,110), a 10 px inset on every side.
	 */
	RectF rect = new RectF(10, 10, 10, 10); 
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		paint.setColor(DrawView.getFfdddddd());
		
		int height = canvas.getHeight();
		int width = canvas.getWidth();
		
		rect.right = width - 10; 
		rect.bottom = height - 10;
		canvas.drawRoundRect(rect, 10, 10, paint); 
		
		paint.setColor(DrawView.getFf000000());
		canvas.drawLine(10, height / 2, width - 10, height / 2, paint);

		// hasText is false until setTexts runs, so before that only the panel and the divider are
		// drawn.
		if (hasText) {
			paint.setStrokeWidth(2);
			paint.setTextSize(35);
			float len = paint.measureText(topText);
			// Centred horizontally: with width 200 and a text 50 wide, x = 75. Baselines sit at
			// one quarter and three quarters of the height.
			canvas.drawText(topText, (width - len) / 2, height / 4, paint);
			len = paint.measureText(bottomText);
			canvas.drawText(bottomText, (width - len) / 2, (height * 3) / 4, paint);
		}
	}
	
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// The converted event is dispatched to onTouchEvent and then recycled. When touch
		// exploration is off, the hover is consumed with no other handling.
		if(Speaker.getInstance().isTouchExploring())
    	{
			MotionEvent mevent = MotionEventUtil.hoverToTouch(event);
			boolean result=onTouchEvent(mevent);
			mevent.recycle();
    		return result;
    	}
    	
    	return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch listener takes over entirely: its return value becomes the result, and the click
		// listener is not called.
		if (touchListener != null) {
			return touchListener.onTouch(this, event);
		}
		// One tap is one click, on its release.
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			clickListener.onClick(this);
		}
		return super.onTouchEvent(event);
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	public void setListener(View.OnTouchListener listener) {
		touchListener = listener;
	}
}
