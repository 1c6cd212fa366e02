/*
 * One link of a link group: its id, display name and label.
 */
package unnamed;

import java.io.Serializable;

public class NewsGroupItem implements Serializable {
    public String id;
    public String name;
    public String label;
}
