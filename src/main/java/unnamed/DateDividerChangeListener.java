/*
 * One callback, passed the text of the date now at the top.
 */
package unnamed;

/**
 * Told the date of the divider that reaches the top of the list.
 */
public interface DateDividerChangeListener {
    void onDateChanged(String dateText);
}
