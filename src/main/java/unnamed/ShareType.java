/*
 * Each choice pairs the platform key a share is logged under with the action name it returns. The
 * two differ only for the two weibo choices.
 */
package unnamed;

/**
 * The share screen's choices: the key a share is logged under and the name it returns.
 */
public enum ShareType {
    WEIBO("sinaweibo", "weibo"),
    TENCENT_WEIBO("tencentweibo", "tencent_weibo"),
    SHARE_LIKE("like", "like"),
    SHARE_UNLIKE("unlike", "unlike");

    public final String platform;
    public final String actionName;

    ShareType(String platform, String actionName) {
        this.platform = platform;
        this.actionName = actionName;
    }
}
