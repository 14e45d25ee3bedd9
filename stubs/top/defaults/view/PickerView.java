// Stand-in for the wheel picker view top.defaults.view.PickerView (no registry serves it).
package top.defaults.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Shows the selected item in the middle with its neighbours above and below. */
public class PickerView extends View {

    public interface PickerItem {
        String getText();
    }

    public interface OnItemSelectedListener<T extends PickerItem> {
        void onItemSelected(T item);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<PickerItem> items = new ArrayList<>();
    private OnItemSelectedListener<PickerItem> listener;
    private int selected;
    private boolean curved;
    private final float rowHeight;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VelocityTracker tracker;
    private float downY;
    private float offset;
    private boolean dragging;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 36 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    @SuppressWarnings("unchecked")
    public <T extends PickerItem> void setItems(List<? extends T> items, OnItemSelectedListener<T> listener) {
        this.items.clear();
        this.items.addAll(items);
        this.listener = (OnItemSelectedListener<PickerItem>) listener;
        selected = Math.max(0, Math.min(selected, this.items.size() - 1));
        offset = 0;
        invalidate();
    }

    /** Moves the wheel to the index and reports the item, as a settled scroll does. */
    public void setSelectedItemPosition(int position) {
        if (items.isEmpty()) return;
        offset = 0;
        select(Math.max(0, Math.min(position, items.size() - 1)));
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public boolean getCurved() {
        return curved;
    }

    private void select(int index) {
        selected = index;
        invalidate();
        if (listener != null) listener.onItemSelected(items.get(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - rowHeight / 2, getWidth(), cy - rowHeight / 2, paint);
        canvas.drawLine(0, cy + rowHeight / 2, getWidth(), cy + rowHeight / 2, paint);
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            if (i < 0 || i >= items.size()) continue;
            float y = cy + (i - selected) * rowHeight + offset;
            float distance = Math.min(1f, Math.abs(y - cy) / (rowHeight * (half + 0.5f)));
            paint.setColor(distance < 0.5f / (half + 0.5f) ? Color.BLACK : Color.GRAY);
            canvas.save();
            if (curved) canvas.scale(1f, (float) Math.cos(distance * Math.PI / 2.2), cx, y);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(items.get(i).getText(), cx, y - (fm.ascent + fm.descent) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    offset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    tracker.computeCurrentVelocity(1000);
                    float fling = tracker.getYVelocity() * 0.2f;
                    target = selected - Math.round((offset + fling) / rowHeight);
                } else {
                    target = selected + Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                }
                settle(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(selected);
                return true;
        }
        return true;
    }

    /**
     * The wheel jumps straight to the clamped target row and reports it at once, with no scrolling
     * animation between rows, unlike the library's PickerView, which animates the wheel into place
     * after a fling.
     */
    private void settle(int target) {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
        offset = 0;
        dragging = false;
        target = Math.max(0, Math.min(target, items.size() - 1));
        if (target != selected) {
            select(target);
        } else {
            invalidate();
        }
    }
}
