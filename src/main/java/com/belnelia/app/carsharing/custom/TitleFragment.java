/*
 * Title bar fragment with a center title text and left and right frames that host other views.
 * Once setParent has given it the content view, a pre-draw listener reads the bar's measured
 * height and pads the content's top by that amount, so the content starts below the bar.
 */
package com.belnelia.app.carsharing.custom;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnelia.app.carsharing.R;

public class TitleFragment extends Fragment {

    private View view;

    // 为了处理位移还是在这个变量
    private View parent;

    private FrameLayout view_titlefragment_left;

    private FrameLayout view_titlefragment_right;

    private TextView textView_fragment_titleName;

    /**
     * Zero means not measured yet; once it is nonzero the padding step stops repeating.
     */
    private int titleHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.titlefragment_layout, null);

        // 通过预绘制获取它的高度
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // Runs on every pre-draw and keeps retrying while the height is still 0 or no
                // parent is set, then applies the padding once.
                if (titleHeight == 0 && parent != null) {
                    titleHeight = view.getHeight();
                    parent.setPadding(0, titleHeight, 0, 0);
                }


                // Returning true lets the current frame draw.
                return true;
            }
        });

        textView_fragment_titleName = (TextView) view.findViewById(R.id.txt_fragment_titleName);

        view_titlefragment_left = (FrameLayout) view.findViewById(R.id.view_titlefragment_left);

        view_titlefragment_right = (FrameLayout) view.findViewById(R.id.view_titlefragment_right);


        return view;
    }





    /**
     * These getters return null before onCreateView has run.
     */
    public FrameLayout getView_titlefragment_right() {
        return view_titlefragment_right;
    }

    public FrameLayout getView_titlefragment_left() {
        return view_titlefragment_left;
    }

    public void setTitleName(String titleName) {
        textView_fragment_titleName.setText(titleName);
    }

    public void hide_leftPic() {
        view_titlefragment_left.setVisibility(View.GONE);
    }

    public void hide_RightPic() {
        view_titlefragment_right.setVisibility(View.GONE);
    }

    // 由于是浮标式的标题
    public void setParent(View parent) {
        this.parent = parent;
    }

    /**
     * Takes a Drawable alpha from 0 (transparent) to 255 (opaque); the inflated root must have a
     * background.
     */
    public void setTitleAlpha(int value) {
        view.getBackground().setAlpha(value);
    }

}
