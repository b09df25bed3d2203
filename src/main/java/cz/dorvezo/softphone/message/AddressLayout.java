/*
 * Places recipient bubbles in wrapping rows and fits the address input after them. onMeasure does
 * all the placement and stores each child's left and top in mLefts and mTops. onLayout only
 * applies those stored positions, so it depends on a measure pass having run for the current
 * children.
 */
package cz.dorvezo.softphone.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cz.dorvezo.util.Units;

/**
 * The recipients line: the bubbles (children from 1 on) flow in rows, and child 0, the input, follows them,
 * taking the rest of the last row or a row of its own when too little is left.
 */
public class AddressLayout extends ViewGroup {
	private static final int MIN_INPUT_WIDTH_DP = 80;
	private static final int SPACING_DP = 4;

	/**
	 * Positions from the last measure, indexed by child, with index 0 being the input; hidden
	 * children keep 0.
	 */
	private int[] mLefts = new int[0];
	private int[] mTops = new int[0];

	public AddressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		mLefts = new int[count];
		mTops = new int[count];
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int right = width - getPaddingRight();
		int spacing = Units.dp(SPACING_DP);
		// Bubbles may be at most the inner width wide, and their height is unbounded.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, right - getPaddingLeft()), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 1; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.measure(childWidthSpec, childHeightSpec);
			// Wraps only when the row already holds a bubble, so the first bubble of a row always
			// stays on it.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			mLefts[i] = x;
			mTops[i] = y;
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}

		if (count > 0 && getChildAt(0).getVisibility() != GONE) {
			View input = getChildAt(0);
			// x already includes the trailing spacing. For example, if 60 dp remain after the last
			// bubble, the input's 80 dp minimum moves it to a new row; otherwise it takes exactly
			// right - x.
			if (x > getPaddingLeft() && right - x < Units.dp(MIN_INPUT_WIDTH_DP)) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			input.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - x), MeasureSpec.EXACTLY), childHeightSpec);
			mLefts[0] = x;
			mTops[0] = y;
			rowHeight = Math.max(rowHeight, input.getMeasuredHeight());
		}

		// The width is taken from the spec as given, and the height is the content's bottom plus
		// padding, clamped by resolveSize.
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The mLefts bound skips children added since the last measure.
		for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(), mTops[i] + child.getMeasuredHeight());
		}
	}
}
