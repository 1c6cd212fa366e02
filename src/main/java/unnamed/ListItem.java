/*
 * A row record made for a list entry or for one member of a group. data holds the row's object,
 * which the click listeners cast to NewsItem, and group points to the entry's NewsExtra.
 */
package unnamed;

/**
 * One row of a news list, as NewsListView.buildListItems makes it. index is the entry's position
 * in the source list, listIndex the row's position among the rows.
 */
public class ListItem {
    public int type;
    public String title;
    public Object data;
    public NewsExtra group;
    public int index;
    /**
     * The position inside a group, 0 for a plain row.
     */
    public int subIndex;
    public int listIndex;
    public String dateText;
    public String dayText;

    public ListItem(int type, String title, Object data, int index) {
        // A plain row has no group and subIndex 0; listIndex, dateText and dayText are set after
        // construction.
        this(type, title, data, null, index, 0);
    }

    public ListItem(int type, String title, Object data, NewsExtra group, int index, int subIndex) {
        this.type = type;
        this.title = title;
        this.data = data;
        this.group = group;
        this.index = index;
        this.subIndex = subIndex;
    }
}
