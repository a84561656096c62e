/*
 * Drives a PostDataLoader subclass against the server's game/get_video_source endpoint, which
 * hands out three vids per call from a cursor, and checks the order of its hooks and listener
 * calls, the list it builds and its load state. VideoLoader records every buildRequest,
 * onRequestError and listener call as a string, and take hands them out and clears them so that
 * each step is checked alone. Requests are answered asynchronously, so settle pumps the looper
 * while the state is STATE_LOADING. The tests cover load, loadMore and refresh, page counting,
 * failures and cancelling.
 */
package ads.loader;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.request.PostRequest;
import com.liquid.box.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** A caller's PostDataLoader over the stand-in server's game/get_video_source (three videos per call). */
@RunWith(RobolectricTestRunner.class)
public class PostDataLoaderTest extends AppTestBase {

    /** The caller's subclass: lists the vids of an endpoint and records every call it gets. */
    static class VideoLoader extends PostDataLoader<String> implements LoadListener<Object> {
        /**
         * Appended to the base URL. Tests switch it to an endpoint without video_list or to a
         * missing one, and null makes buildRequest return null.
         */
        String path = "game/get_video_source";
        final List<String> calls = new ArrayList<>();

        /**
         * Registers itself as listener, so its own loadNormal, loadPullDown, loadPullUp and
         * loadItems calls land in calls.
         */
        VideoLoader(boolean refreshable, boolean loadMoreable) {
            super(refreshable, loadMoreable);
            setListener(this);
        }

        @Override
        protected PostRequest buildRequest(int pageIndex, int pageSize) {
            // Recorded before the request is built, so a cancelled or replaced request still shows
            // up as request page n.
            calls.add("request page " + pageIndex);
            return path == null ? null : RetrofitHttpManager.post("http://api.example/" + path)
                    .params("page", "" + pageIndex).params("page_size", "" + pageSize);
        }

        @Override
        protected List<String> parseList(JSONObject json) {
            // Returns null when data or video_list is missing; the tests then see a page of 0
            // items, such as pullUp true 0.
            JSONArray videos = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optJSONArray("video_list");
            if (videos == null) return null;
            List<String> vids = new ArrayList<>();
            for (int i = 0; i < videos.length(); i++) vids.add(videos.optJSONObject(i).optString("vid"));
            return vids;
        }

        @Override
        protected void onRequestError(int code, String message) { calls.add("requestError " + code); }

        /**
         * In these tests, state reads 1 after load, 3 after loadMore and 2 after refresh; count is
         * the number of new items and total the list size.
         */
        @Override
        public void loadItems(int state, int count, int total) { calls.add("items " + state + " " + count + " " + total); }

        public void loadNormal(boolean ok, int count, Object data) { calls.add("normal " + ok + " " + count); }
        public void loadPullDown(boolean ok, int count, Object data) { calls.add("pullDown " + ok + " " + count); }
        public void loadPullUp(boolean ok, int count, Object data) { calls.add("pullUp " + ok + " " + count); }

        /**
         * Copies and then clears the record, so each assertion sees only the calls since the
         * previous take.
         */
        List<String> take() {
            List<String> out = new ArrayList<>(calls);
            calls.clear();
            return out;
        }
    }

    /** Runs the looper until the loader's request has been answered (at most 10 s). */
    private static void settle(VideoLoader loader) throws InterruptedException {
        // Polls in 50 ms steps, up to 200 times, and stops as soon as the state leaves
        // STATE_LOADING.
        for (int i = 0; i < 200 && loader.getLoadState() == ListDataLoader.STATE_LOADING; i++) runLooper(50);
    }

    @Test
    public void loadLoadMoreAndRefreshFillTheListFromTheServer() throws Exception {
        VideoLoader loader = new VideoLoader(true, true);
        loader.load(null);
        // load returns before the answer arrives, so the state is still STATE_LOADING.
        assertEquals(ListDataLoader.STATE_LOADING, loader.getLoadState());
        settle(loader);
        assertEquals(ListDataLoader.STATE_IDLE, loader.getLoadState());
        assertEquals(Arrays.asList("request page 1", "normal true 3", "items 1 3 3"), loader.take());
        assertEquals(Arrays.asList("v1", "v2", "v3"), loader.getList());

        loader.loadMore(null);
        settle(loader);
        // loadMore asks for page 2 and appends to the list, so the total grows from 3 to 6.
        assertEquals(Arrays.asList("request page 2", "pullUp true 3", "items 3 3 6"), loader.take());
        assertEquals(Arrays.asList("v1", "v2", "v3", "v4", "v5", "v6"), loader.getList());
        assertEquals("v5", loader.getItem(4));

        loader.refresh(null);
        settle(loader);
        // With load-more on, refresh starts over at page 1 and replaces the list.
        assertEquals(Arrays.asList("request page 1", "pullDown true 3", "items 2 3 3"), loader.take());
        assertEquals(Arrays.asList("v1", "v2", "v3"), loader.getList());
        assertEquals(3, loader.getCount());
    }

    /** Page counting: only non-empty answers advance the page; refresh restarts it only when load-more is on. */
    @Test
    public void pagesAdvanceOnlyOnDataAndRefreshRestartsOnlyWithLoadMore() throws Exception {
        VideoLoader loader = new VideoLoader(true, true);
        loader.load(null);
        settle(loader);
        // parseList returns null for this answer, so the page counts as empty.
        loader.path = "reward/lucky_day_info"; // a real endpoint with no video_list: an empty page
        loader.loadMore(null);
        settle(loader);
        // The first three records belong to the initial load.
        assertEquals(Arrays.asList("request page 2", "pullUp true 0", "items 3 0 3"), loader.take().subList(3, 6));
        assertEquals(Arrays.asList("v1", "v2", "v3"), loader.getList());
        loader.path = "game/get_video_source";
        loader.loadMore(null);
        settle(loader);
        // The empty page did not advance the counter, so the next loadMore asks for page 2 again.
        assertEquals("request page 2", loader.take().get(0));

        // Without load-more a refresh keeps counting pages, never advances them and prepends its data.
        VideoLoader noMore = new VideoLoader(true, false);
        noMore.load(null);
        settle(noMore);
        noMore.loadMore(null);
        settle(noMore);
        noMore.take();
        noMore.refresh(null);
        settle(noMore);
        noMore.refresh(null);
        settle(noMore);
        // Load took page 1 and loadMore page 2. Each refresh then asks for page 3, and the total
        // grows from 6 to 9 to 12 because the new items go to the front.
        assertEquals(Arrays.asList("request page 3", "pullDown true 3", "items 2 3 9",
                "request page 3", "pullDown true 3", "items 2 3 12"), noMore.take());
        // server cursor: load v1-v3, loadMore v4-v6, refresh v1-v3, refresh v4-v6
        assertEquals(Arrays.asList("v4", "v5", "v6", "v1", "v2", "v3", "v1", "v2", "v3", "v4", "v5", "v6"),
                noMore.getList());
        noMore.load(null);
        settle(noMore);
        assertEquals("load restarts at page 1 and replaces the list",
                Arrays.asList("request page 1", "normal true 3", "items 1 3 3"), noMore.take());
    }

    /** Failed requests: each kind tells its own listener call, sets its state and reaches onRequestError. */
    @Test
    public void failuresReportToTheMatchingListenerCall() throws Exception {
        VideoLoader loader = new VideoLoader(true, true);
        loader.load(null);
        settle(loader);
        loader.take();
        loader.path = "game/no_such_endpoint"; // the server answers 404
        loader.load(null);
        settle(loader);
        // Only a failed load sets STATE_FAIL; a failed refresh or loadMore goes back to
        // STATE_IDLE.
        assertEquals(ListDataLoader.STATE_FAIL, loader.getLoadState());
        loader.refresh(null);
        settle(loader);
        assertEquals(ListDataLoader.STATE_IDLE, loader.getLoadState());
        loader.loadMore(null);
        settle(loader);
        assertEquals(ListDataLoader.STATE_IDLE, loader.getLoadState());
        // Each failed request reports ok false and count 0 to its own listener method, then
        // reaches onRequestError with the HTTP code; loadItems is not called.
        assertEquals(Arrays.asList("request page 1", "normal false 0", "requestError 404",
                "request page 1", "pullDown false 0", "requestError 404",
                "request page 1", "pullUp false 0", "requestError 404"), loader.take());
        assertEquals("a failure keeps the list", Arrays.asList("v1", "v2", "v3"), loader.getList());

        loader.path = null;
        // A null request from buildRequest makes load throw.
        assertThrows(RuntimeException.class, () -> loader.load(null));
    }

    /** cancel drops the running request's answer; a new request drops the one before it. */
    @Test
    public void cancelAndANewRequestStopTheEarlierCallbacks() throws Exception {
        VideoLoader loader = new VideoLoader(true, true);
        // Cancelling with nothing running records nothing and does not throw.
        loader.cancel(); // nothing running yet
        loader.load(null);
        // The request was already built, so request page 1 is recorded, but its answer is dropped:
        // no listener call follows and the list stays empty.
        loader.cancel();
        runLooper(500);
        assertEquals(Collections.singletonList("request page 1"), loader.take());
        assertTrue(loader.isEmpty(null));

        loader.load(null);
        // Started while the load is pending, the refresh replaces it, so only the refresh's answer
        // reaches the listener.
        loader.refresh(null);
        settle(loader);
        assertEquals(Arrays.asList("request page 1", "request page 1", "pullDown true 3", "items 2 3 3"), loader.take());
    }
}
