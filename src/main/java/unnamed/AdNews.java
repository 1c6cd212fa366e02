/*
 * Adds an ad style number and a link to the shared news extra fields.
 */
package unnamed;

/**
 * contentType 7: an ad entry; adStyle 5 is the large style.
 */
public class AdNews extends NewsExtra {
    public int adStyle;
    public String url;
}
