// Stand-in for the SegmentedButton library's group (not served here): a row of its checkable child buttons,
// one selected at a time.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private OnPositionChangedListener listener;
    private int position;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            if (getButton(i).isChecked()) {
                position = i;
            }
            getButton(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPosition(index, true);
                }
            });
        }
    }

    /**
     * Children are cast to CompoundButton in this stub; in the SegmentedButton library the group's
     * buttons are SegmentedButton views, which are not CompoundButtons.
     */
    public CompoundButton getButton(int index) {
        return (CompoundButton) getChildAt(index);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            getButton(i).setChecked(i == position);
        }
        if (this.position != position) {
            this.position = position;
            if (listener != null) {
                listener.onPositionChanged(position);
            }
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }
}
