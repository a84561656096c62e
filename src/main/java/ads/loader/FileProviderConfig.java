/*
 * Holds static strings; the file-provider authority is the package name followed by .fileprovider.
 */
package ads.loader;

public class FileProviderConfig {
    public static String placeholder = "";

    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.example.guess");
}
