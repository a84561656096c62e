package ads.loader;

/** Handle of a running request, as the HTTP client's execute returns it; dispose() drops its result. */
public interface RequestDisposable {
    void dispose();
}
