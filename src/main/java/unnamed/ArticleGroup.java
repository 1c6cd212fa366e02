/*
 * Adds footer link fields and a list of blocks to the shared news extra fields.
 */
package unnamed;

import java.util.LinkedList;

/**
 * contentType 5: article blocks with an optional footer link.
 */
public class ArticleGroup extends NewsExtra {
    public String footerName;
    public String footerId;
    public String footerLabel;
    /**
     * The same list object is always returned, so callers fill it in place.
     */
    private LinkedList blocks = new LinkedList();

    public LinkedList getBlocks() {
        return blocks;
    }
}
