/*
 * RecyclerView that ignores touch for itself: it never intercepts and never consumes a motion
 * event, so dragging does not scroll it. Child views still receive their touches because
 * interception is refused, and scrolling can still be done from code.
 */
package net.pelvevo.laser.labyrinth.game.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollDisabledRecyclerView extends RecyclerView {

    public ScrollDisabledRecyclerView(Context context) {
        super(context);
    }

    public ScrollDisabledRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves every gesture that reaches the list unhandled, so it passes back
        // to the parent.
        return false;
    }
}
