/*
 * Stand-in for the kankan wheel library, which is not served here: the numbers min to max, each
 * shown with an optional String.format pattern.
 */
package kankan.wheel.widget;

public class NumericWheelAdapter {

    final int minValue;
    final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    String getItem(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
