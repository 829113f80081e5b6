/*
 * Feeds hand-made server answers straight into BgObserver and UiObserver subclasses and records
 * every success or failure they report. This pins down how codes, messages, message types, missing
 * results and thrown errors are turned into the onSuccess and onError callbacks.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.net.bean.CommonData;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.net.observer.BgObserver;
import com.tortatix.easdk_lib.net.observer.UiObserver;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObserverTest extends AgentTestBase {

    /**
     * Both tests' observers write into this list. JUnit creates a new instance for each test, so
     * each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Parses the JSON into the CommonData form that the observers receive, with a String result.
     */
    private static CommonData<String> answer(String json) {
        return JsonUtils.fromJson(json, new TypeToken<CommonData<String>>() { }.getType());
    }

    @Test
    public void backgroundObserverFailsOnNetworkErrorsServerCodesAndMissingResults() {
        BgObserver<String> observer = new BgObserver<String>() {
            @Override
            protected String getTag() {
                return "test";
            }

            @Override
            protected void onSuccess(String data) {
                results.add("ok " + data);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                results.add(code + " " + errorMsg);
            }
        };
        // Tracing the expected list: code -1 gives "network error" even though the answer has no
        // message, code 7 passes its own message through, code 0 with no result fails with -1,
        // code 0 with a result succeeds, and a thrown IOException gives -1 with its message.
        observer.handleResult(answer("{\"code\":-1}"));
        observer.handleResult(answer("{\"code\":7,\"message\":\"m\"}"));
        observer.handleResult(answer("{\"code\":0}"));
        observer.handleResult(answer("{\"code\":0,\"result\":\"r\"}"));
        observer.onError(new IOException("down"));
        assertEquals(Arrays.asList("-1 network error", "7 m", "-1 data.getResult return null", "ok r", "-1 down"), results);
    }

    @Test
    public void uiObserverShowsToastMessagesAndFailsUnknownTypesWithMinusOne() {
        UiObserver<String> observer = new UiObserver<String>(agent) {
            @Override
            protected String getTag() {
                return "test";
            }

            @Override
            protected void onSuccess(String data) {
                results.add("ok " + data);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                results.add(code + " " + errorMsg);
            }
        };
        // Only messageType toast keeps the server's code and shows a toast. A banner type or no
        // type at all gives -1 with the message and no toast, so exactly one toast is shown.
        observer.handleResult(answer("{\"code\":7,\"message\":\"shown\",\"messageType\":\"toast\"}"));
        observer.handleResult(answer("{\"code\":8,\"message\":\"m\",\"messageType\":\"banner\"}"));
        observer.handleResult(answer("{\"code\":9,\"message\":\"m\"}"));
        assertEquals(Arrays.asList("7 shown", "-1 m", "-1 m"), results);
        assertTrue(ShadowToast.showedToast("shown"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
