/*
 * Starting the agent must leave behind one getConfig and one debug/kg request on the in-memory
 * server, a tokenLogin flag kept in preferences, a stored time offset near zero and the init
 * message sent to the game, and a config answer that carries no server time must leave that offset
 * unchanged.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.net.bean.CommonData;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.cache.PreferenceHelper;
import com.tortatix.easdk_lib.net.observer2.SdkConfigObserver;
import com.tortatix.easdk_lib.store.TimeStore;

import org.junit.Test;

public class InitTest extends AgentTestBase {

    @Test
    public void startingTheAgentFetchesAndKeepsTheConfigThenReportsInit() {
        assertTrue(messages.contains("OneSDK DidInitSucceed "));
        assertEquals(1, server.requests("/api/v6.0/getConfig").size());
        assertEquals(1, server.requests("/api/v6.0/debug/kg").size());
        assertTrue(PreferenceHelper.isTokenLoginEnabled(agent));
        // The server's getConfig sends its own System.currentTimeMillis() as "times", and it runs
        // on the same machine, so the offset must stay well within 60000 ms of zero.
        assertTrue(Math.abs(TimeStore.getTimeOffset(agent)) < 60000);
        assertTrue(agent.getSharedPreferences("ea_time_store", 0).contains("offset"));
    }

    @Test
    public void configWithoutTheServerTimeKeepsTheTimeOffset() {
        long offset = TimeStore.getTimeOffset(agent);
        // Unlike the server's real getConfig answer, this one has tokenLogin but no "times" field.
        CommonData<SdkConfigBean> config = JsonUtils.fromJson("{\"code\":0,\"result\":{\"tokenLogin\":true}}",
                new TypeToken<CommonData<SdkConfigBean>>() { }.getType());
        new SdkConfigObserver(agent).handleResult(config);
        assertEquals(offset, TimeStore.getTimeOffset(agent));
    }
}
