/*
 * Data for a link-group entry: its NewsGroupItem links in server order and the title of its more
 * row.
 */
package unnamed;

import java.util.LinkedList;

/**
 * contentType 1: a group of links (NewsGroupItem), with a "more" row when hasMore.
 */
public class ExpandableNews extends NewsExtra {
    public boolean hasMore;
    public String moreTitle;
    private LinkedList items = new LinkedList();

    public LinkedList getItems() {
        return items;
    }
}
