/*
 * Data for a group entry: its docs in server order, parsed by NewsExtra.fromJson, plus the
 * footer's name, id and label.
 */
package unnamed;

import java.util.LinkedList;

/**
 * contentType 2: a titled group of docs with an optional footer link.
 */
public class ExpandableGroup extends NewsExtra {
    public String footerName;
    public String footerId;
    public String footerLabel;
    private LinkedList newsList = new LinkedList();

    public LinkedList getNewsList() {
        return newsList;
    }
}
