package ads.loader;

/**
 * The user's identity for event reports: id and gender from the last user/info fetch. A user who
 * has not logged in with WeChat is a traveller (guest).
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    private String userId = "";
    private String gender = "";

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUser(String userId, String gender) {
        this.userId = userId;
        this.gender = gender;
    }

    public boolean isTravel() {
        return !AdManager.getInstance().isLoggedIn();
    }

    public String getUserId() {
        return userId;
    }

    public String getGender() {
        return gender;
    }
}
