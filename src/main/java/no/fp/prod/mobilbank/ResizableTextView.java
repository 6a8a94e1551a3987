package no.fp.prod.mobilbank;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text to fit the width of the view. The text starts at the maximum
 * size (pixels, as returned by getTextSize) and is made smaller, but never below the minimum size
 * (points, as the callers use for setTextSize). Without a maximum size the text is left as set.
 */
public class ResizableTextView extends TextView {

	private float maxTextSize = 0;
	private float minTextSize = 0;
	private boolean needsResize = false;

	public ResizableTextView(Context context) {
		super(context);
	}

	public ResizableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		needsResize = true;
		requestLayout();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || needsResize) {
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width) {
		if (maxTextSize <= 0 || width <= 0 || getText() == null) {
			return;
		}
		needsResize = false;
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, minTextSize, getResources().getDisplayMetrics());
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > min && paint.measureText(text) > width) {
			size = Math.max(min, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
