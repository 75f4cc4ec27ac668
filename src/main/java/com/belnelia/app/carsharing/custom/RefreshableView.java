package com.belnelia.app.carsharing.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container for the list it holds: a pull down of more than REFRESH_DISTANCE
 * pixels that starts at the top of the list calls the listener's onRefresh when released.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private static final int REFRESH_DISTANCE = 120;

    private final TextView header;
    private AbsListView listView;
    private PullToRefreshListener listener;
    // where the pull began, or -1 while no pull is under way
    private float downY = -1;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (AbsListView) getChildAt(getChildCount() - 1);
        listView.setOnTouchListener(this);
    }

    /**
     * id names the list whose pulls are handled; this view handles its only list.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        header.setVisibility(GONE);
    }

    private boolean listAtTop() {
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = listAtTop() ? event.getRawY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && event.getRawY() > downY) {
                    header.setVisibility(VISIBLE);
                    header.setText(event.getRawY() - downY > REFRESH_DISTANCE ? "释放立即刷新" : "下拉可以刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getRawY() - downY > REFRESH_DISTANCE) {
                    header.setText("正在刷新…");
                    listener.onRefresh();
                } else {
                    finishRefreshing();
                }
                downY = -1;
                break;
        }
        return false;
    }
}
