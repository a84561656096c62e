// Stand-in for the disposable handle that the HTTP library's execute returns (RxJava's Disposable).
package ads.loader;

/** Handle of a running request; dispose() drops its result. */
public interface RequestDisposable {
    void dispose();
}
