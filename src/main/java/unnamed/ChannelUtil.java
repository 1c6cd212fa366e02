/*
 * Maps source type numbers to the names they are logged under; any type not listed, such as 2, is
 * logged as "newslist".
 */
package unnamed;

/**
 * The name a source type is logged under.
 */
public class ChannelUtil {
    public static String getSourceName(int sourceType) {
        switch (sourceType) {
            case 0:
                return "channel";
            case 1:
                return "favorite";
            case 4:
                return "hot";
            case 10:
                return "push";
            case 11:
                return "browser";
            default:
                return "newslist";
        }
    }
}
