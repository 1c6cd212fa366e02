/*
 * Holds the two text views of a date divider, cached for reuse.
 */
package unnamed;

import android.widget.TextView;

/**
 * A date divider row or the sticky date header: date shows the date, dateText the day label.
 */
public class DateDividerViewHolder {
    public TextView date;
    public TextView dateText;
}
