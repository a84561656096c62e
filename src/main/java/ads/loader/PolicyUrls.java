package ads.loader;

/** The policy pages' addresses, as last sent by the server's config (AppConfig.requestConfig). */
public class PolicyUrls {

    public static String getAgreementUrl() {
        return AppConfig.userAgreementUrl;
    }

    public static String getUserPolicyUrl() {
        return AppConfig.userPrivacyUrl;
    }
}
