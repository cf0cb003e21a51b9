package john.safehide.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Holds views side by side (the side menu, then the screen) and shows one of them at a time. The
 * user cannot drag it: it is scrolled by code only (the menu button, a swipe on the list), and its
 * touches go to the views it holds.
 */
public class HorizontalSideScrollView extends HorizontalScrollView {

	public HorizontalSideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the children in a row. Once this view is laid out, each child gets the size that
	 * sizeCallback gives for it and the row is scrolled to the left edge of child scrollToViewIdx.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
		LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		addView(parent);
		for (int i = 0; i < children.length; i++) {
			// hidden until they get their size
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new SizeLayoutListener(children, scrollToViewIdx, sizeCallback));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	class SizeLayoutListener implements OnGlobalLayoutListener {
		View[] children;
		int scrollToViewIdx;
		SizeCallback sizeCallback;

		SizeLayoutListener(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
			this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		@Override
		public void onGlobalLayout() {
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			sizeCallback.onGlobalLayout();
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			int[] dims = new int[2];
			int scrollToViewPos = 0;
			for (int i = 0; i < children.length; i++) {
				sizeCallback.getViewSize(i, w, h, dims);
				children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
				children[i].setVisibility(View.VISIBLE);
				if (i < scrollToViewIdx)
					scrollToViewPos += dims[0];
			}
			final int left = scrollToViewPos;
			// after the layout that gives the children their new sizes
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(left, 0);
				}
			});
		}
	}

	public interface SizeCallback {
		/**
		 * Called once this view is laid out, before the sizes are asked.
		 */
		void onGlobalLayout();

		/**
		 * Puts the width and height of child idx in dims[0] and dims[1]; w and h are this view's.
		 */
		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
