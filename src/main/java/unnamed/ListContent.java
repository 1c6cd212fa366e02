/*
 * Data for a title-list entry: its NewsBlock titles and URLs, in server order.
 */
package unnamed;

import java.util.LinkedList;

/**
 * contentType 6: a list of linked titles shown in one row.
 */
public class ListContent extends NewsExtra {
    private LinkedList contents = new LinkedList();

    public LinkedList getContents() {
        return contents;
    }
}
