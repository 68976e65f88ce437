/*
 * Stand-in for the DragLinearLayout library, which no registry here serves: a vertical
 * LinearLayout whose registered children can be dragged up and down by their handles. Only the two
 * members that the app calls are here. Written for this project, not the library's own code.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    /** Draggable child for each registered handle. */
    private final Map<View, View> handles = new HashMap<>();
    private final int touchSlop;
    private ScrollView containerScrollView;

    /** The child under the finger since ACTION_DOWN, and the one being dragged once it moved. */
    private View candidate, dragged;
    private float downY;
    /** The dragged child's top when the drag began. */
    private int startTop;
    /** How far the dragged child's layout slot has moved by swapping places with neighbours. */
    private int slotShift;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The scroll view around this layout; a drag near its top or bottom edge scrolls it. */
    public void setContainerScrollView(ScrollView scrollView) {
        containerScrollView = scrollView;
    }

    /** Lets child be dragged by touching dragHandle (the child itself or a view inside it). */
    public void setViewDraggable(View child, View dragHandle) {
        handles.values().remove(child);
        handles.put(dragHandle, child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = childUnderHandle(event.getX(), event.getY());
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A tap still reaches the row's own views; only a vertical move starts the drag.
                if (candidate != null && dragged == null && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = candidate;
                    slotShift = 0;
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = null;
                break;
        }
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            swapWithNeighbours(dy);
            dragged.setTranslationY(dy - slotShift);
            scrollContainer(event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragged.setTranslationY(0);
            dragged = null;
            candidate = null;
        }
        return true;
    }

    /**
     * Moves a neighbour to the other side of the dragged child once the dragged child's middle
     * passes the neighbour's middle, so the children's order follows the drag.
     */
    private void swapWithNeighbours(float dy) {
        while (true) {
            int index = indexOfChild(dragged);
            float middle = startTop + dy + dragged.getHeight() / 2f;
            View next = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
            View previous = index > 0 ? getChildAt(index - 1) : null;
            int currentTop = startTop + slotShift;
            if (next != null && middle > currentTop + dragged.getHeight() + next.getHeight() / 2f) {
                detachViewFromParent(next);
                attachViewToParent(next, index, next.getLayoutParams());
                slotShift += next.getHeight();
            } else if (previous != null && middle < currentTop - previous.getHeight() / 2f) {
                detachViewFromParent(previous);
                attachViewToParent(previous, index, previous.getLayoutParams());
                slotShift -= previous.getHeight();
            } else {
                break;
            }
            requestLayout();
            invalidate();
        }
    }

    private void scrollContainer(float y) {
        if (containerScrollView == null) {
            return;
        }
        int edge = dragged.getHeight();
        float inView = getTop() + y - containerScrollView.getScrollY();
        if (inView < edge) {
            containerScrollView.smoothScrollBy(0, -edge / 2);
        } else if (inView > containerScrollView.getHeight() - edge) {
            containerScrollView.smoothScrollBy(0, edge / 2);
        }
    }

    private View childUnderHandle(float x, float y) {
        for (Map.Entry<View, View> entry : handles.entrySet()) {
            View handle = entry.getKey();
            int[] offset = offsetInThis(handle);
            if (offset != null && x >= offset[0] && x < offset[0] + handle.getWidth()
                    && y >= offset[1] && y < offset[1] + handle.getHeight()) {
                startTop = entry.getValue().getTop();
                return entry.getValue();
            }
        }
        return null;
    }

    /** The handle's left and top in this layout's coordinates, or null if it is not inside it. */
    private int[] offsetInThis(View view) {
        int left = 0, top = 0;
        while (view != this) {
            if (!(view.getParent() instanceof View)) {
                return null;
            }
            left += view.getLeft();
            top += view.getTop();
            view = (View) view.getParent();
        }
        return new int[]{left, top};
    }
}
