package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InitTest extends AgentTestBase {

    @Test
    public void startingTheAgentInitialisesTheSdk() {
        assertTrue(messages.contains("OneSDK DidInitSucceed "));
        assertTrue(server.requests("/api/v6.0/debug/kg").size() == 1);
    }
}
