/*
 * A title with its link and image URL, one block of an article group or of a title-list entry.
 */
package unnamed;

import java.io.Serializable;

public class NewsBlock implements Serializable {
    public String title;
    public String url;
    public String imageUrl;
}
