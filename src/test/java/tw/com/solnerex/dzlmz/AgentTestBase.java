package tw.com.solnerex.dzlmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Starts the server stand-in and the agent as Unity would, and collects what the agent sends to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestBase {

    protected SdkServer server;

    protected EastAsiaSDKUnityAgent agent;

    protected final List<String> messages = new ArrayList<>();

    @Before
    public void startAgent() {
        SdkManager.getInstance().clearLoginInfo();
        SdkManager.getInstance().setLegalTermsCallback(null);
        server = new SdkServer();
        server.start(RuntimeEnvironment.getApplication().getString(R.string.ea_lib_server_url));
        UnityPlayer.listener = (object, method, message) -> messages.add(object + " " + method + " " + message);
        agent = Robolectric.buildActivity(EastAsiaSDKUnityAgent.class).setup().get();
        await(() -> messages.contains("OneSDK DidInitSucceed "));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most 5 seconds.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; messages " + messages + ", toast " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void awaitMessage(String message) {
        await(() -> messages.contains(message));
    }

    /**
     * Waits for the next login screen that the SDK starts and opens it.
     */
    protected Activity nextScreen() {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Activity activity = Robolectric.buildActivity(ActivityLogin.class, intent[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    protected static View view(Activity activity, String idName) {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    protected static void tap(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    protected void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }
}
