/*
 * Stand-in for materialscrollbar's DragScrollBar (com.turingtechnologies.materialscrollbar), which
 * no registry serves: a fast-scroll bar beside a RecyclerView. Its thumb follows the list, dragging
 * it scrolls the list, and while dragging it shows the adapter's name of the element (ICustomAdapter).
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DragScrollBar extends View {
    private final Paint mThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView mRecyclerView;
    private boolean mHidden;
    private boolean mDragging;
    private float mDragY;

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour and text size are fixed and the layout's attributes go unread, while the library
        // takes its handle colour and other options from its msb_ attributes.
        mThumb.setColor(Color.parseColor("#FFFF9800"));
        mText.setColor(Color.WHITE);
        mText.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mText.setTextAlign(Paint.Align.RIGHT);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
    }

    public void setScrollBarHidden(boolean hidden) {
        mHidden = hidden;
        invalidate();
    }

    /** How far the list scrolls; 0 when it fits. */
    private int range() {
        return mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollExtent();
    }

    /** The thumb's top as a share of the free track, from the list's scroll position. */
    private float progress() {
        return Math.min(1f, mRecyclerView.computeVerticalScrollOffset() / (float) range());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHidden || mRecyclerView == null || range() <= 0) {
            return;
        }
        float thumb = getHeight() / 8f;
        float top = mDragging ? mDragY : progress() * (getHeight() - thumb);
        canvas.drawRect(getWidth() / 2f, top, getWidth(), top + thumb, mThumb);
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        // The element's name is drawn for any ICustomAdapter, while the library shows it only
        // through an indicator added to the bar.
        if (mDragging && adapter instanceof ICustomAdapter) {
            String name = ((ICustomAdapter) adapter).getCustomStringForElement(elementAt(top / (getHeight() - thumb)));
            canvas.drawText(name, getWidth() / 2f - 4, top + thumb / 2, mText);
        }
    }

    private int elementAt(float share) {
        int count = mRecyclerView.getAdapter() == null ? 0 : mRecyclerView.getAdapter().getItemCount();
        return Math.max(0, Math.min(count - 1, (int) (share * count)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHidden || mRecyclerView == null || getVisibility() != VISIBLE || range() <= 0) {
            return false;
        }
        float thumb = getHeight() / 8f;
        mDragY = Math.max(0, Math.min(getHeight() - thumb, event.getY() - thumb / 2));
        mDragging = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        mRecyclerView.scrollToPosition(elementAt(mDragY / (getHeight() - thumb)));
        invalidate();
        return true;
    }
}
