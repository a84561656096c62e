/*
 * Single-method callback carrying a boolean outcome; AppConfig keeps registered instances in a
 * list.
 */
package ads.loader;

public interface ResultCallback {
    void call(boolean result);
}
