/*
 * A mutable user record whose guest status rests only on accountType, never on userId.
 */
package unnamed;

/**
 * The app's user: userId -1 before initUser, a guest (accountType 0, userId 0) until signed in.
 */
public class UserInfo {
    public int userId = -1;
    public int accountType = 0;
    public String nickname;

    public boolean isGuest() {
        return accountType == 0;
    }
}
