package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AgentTestBase {

    @Test
    public void newDeviceLogsInAsGuest() {
        ShadowLog.stream = System.out;
        agent.Login();
        Activity terms = nextScreen();
    }
}
