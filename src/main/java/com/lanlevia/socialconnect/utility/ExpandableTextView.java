/*
 * Toggles a text view between a three-line preview ending in an ellipsis and its full text. The
 * constructor sets the collapsed state and registers the view as its own click listener, and each
 * click flips the flag and the line limit.
 */
package com.lanlevia.socialconnect.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows the first few lines of its text and the whole text after a tap.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;
	private boolean expanded = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		expanded = !expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
