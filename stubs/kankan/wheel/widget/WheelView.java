/*
 * Stand-in for the kankan wheel library, which is not served here: a wheel on the framework's
 * NumberPicker. setCurrentItem and a user's turn tell the changing listeners; a drag tells the
 * scrolling listeners when it starts and ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private NumericWheelAdapter adapter = new NumericWheelAdapter(0, 0);
    private String label = "";

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal - adapter.minValue, newVal - adapter.minValue);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                for (OnWheelScrollListener listener : scrollingListeners) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                        listener.onScrollingStarted(WheelView.this);
                    else if (scrollState == SCROLL_STATE_IDLE)
                        listener.onScrollingFinished(WheelView.this);
                }
            }
        });
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        setMinValue(adapter.minValue);
        setMaxValue(adapter.maxValue);
        setLabel(label);
    }

    public void setLabel(String label) {
        this.label = label;
        setFormatter(new Formatter() {
            public String format(int value) {
                // The label is added to every number here, whereas the kankan wheel draws its
                // label only beside the current item.
                return adapter.getItem(value - adapter.minValue) + WheelView.this.label;
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue() - adapter.minValue;
    }

    public void setCurrentItem(int index) {
        int old = getCurrentItem();
        // NumberPicker clamps an index outside the range, or wraps it when cyclic. The kankan
        // wheel leaves the item unchanged when it is not cyclic.
        setValue(adapter.minValue + index);
        if (old != getCurrentItem())
            notifyChangingListeners(old, getCurrentItem());
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
