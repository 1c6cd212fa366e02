/*
 * Pairs a nullable Integer key with a string value, both public fields.
 */
package unnamed;

public class ConfigEntry {
    public Integer key;
    public String value;
}
