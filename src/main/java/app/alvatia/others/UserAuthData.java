/*
 * Plain holder for an auth token, refresh token and user type, each defaulting to an empty string;
 * UserPrefData stores and rebuilds it.
 */
package app.alvatia.others;

public class UserAuthData {

    public String authToken = "";
    public String refreshToken = "";
    public String userType = "";

    public UserAuthData() {

    }

    public UserAuthData(String authToken, String refreshToken, String userType) {

        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.userType = userType;
    }
}
