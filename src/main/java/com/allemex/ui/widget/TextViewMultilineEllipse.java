package com.allemex.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * A TextView whose text, when longer than its maximum number of lines, is cut to fit and ends with
 * the ellipsis string.
 */
public class TextViewMultilineEllipse extends TextView {
	private String mEllipsis = "";
	private CharSequence mFullText = "";
	/**
	 * True only while onMeasure puts in the cut text, so that setText keeps the full text for the
	 * next measure.
	 */
	private boolean mShowingCut = false;

	public TextViewMultilineEllipse(Context context) {
		super(context);
	}

	public void setEllipsis(String ellipsis) {
		mEllipsis = ellipsis;
		requestLayout();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mShowingCut) {
			mFullText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// When the width is unbounded or leaves no room, the text is left as it is.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
			// The cut always starts from the full text, so a wider width can show more of it
			// again.
			String text = mFullText.toString();
			String shown = text;
			Layout full = layout(text, width);
			if (getMaxLines() > 0 && full.getLineCount() > getMaxLines()) {
				// Starts from the end of the last line that fits, and shortens until the text with
				// its ellipsis fits too.
				int end = full.getLineEnd(getMaxLines() - 1);
				do {
					// Each pass drops one character. If end reaches 0, the ellipsis is shown
					// alone.
					end--;
					shown = text.substring(0, end).trim() + mEllipsis;
				} while (end > 0 && layout(shown, width).getLineCount() > getMaxLines());
			}
			// The text is set only when it changes, because setText inside onMeasure asks for
			// another layout.
			if (!shown.contentEquals(getText())) {
				mShowingCut = true;
				setText(shown);
				mShowingCut = false;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private Layout layout(String text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
	}
}
