/*
 * Receives the outcome of first loads, pull-down refreshes and pull-up loads; PostDataLoader
 * always passes null data.
 */
package ads.loader;

public interface LoadListener<T> {

    /**首次加载，下拉刷新，上拉加载更多**/
    void loadNormal(boolean isSuccess, int count, T data);
    void loadPullDown(boolean isSuccess, int count, T data);
    void loadPullUp(boolean isSuccess, int count, T data);
}
