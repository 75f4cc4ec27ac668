/*
 * Shows every row at full height and never scrolls itself: move events are dropped, and a tap
 * reaches the normal list handling only when it lifts on the same row it went down on.
 */
package com.belnelia.app.carsharing.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyScrollFalseListView extends ListView {
	private int mPosition;

	// 需要重写构造函数
	public MyScrollFalseListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollFalseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollFalseListView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Remembers the row under the finger, or INVALID_POSITION if there is none, to compare
			// on release.
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			result = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动事件被吞掉，列表自身不滚动
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Released on another row: clears the press highlight and swallows the event so no
			// click fires; two misses both at INVALID_POSITION count as equal and pass through.
			if (position != mPosition) {
				setPressed(false);
				invalidate();
				break;
			}
			result = super.dispatchTouchEvent(ev);
			break;
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让列表高度包含全部条目
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// MeasureSpec keeps its mode in the top two bits, hence the shift that keeps the size
		// valid.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}


}
