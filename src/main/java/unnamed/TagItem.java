/*
 * Holds a tag's name as a single public mutable field, with no behaviour.
 */
package unnamed;

public class TagItem {
    public String name;
}
