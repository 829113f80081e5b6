/*
 * Base for Robolectric tests that drive the Unity agent against a local SdkServer and check the
 * messages it sends to Unity. Each test starts with a cleared login, no legal-terms callback, a
 * server at the app's configured URL and an agent that has reported init success. Helpers step the
 * login screens by hand: nextScreen builds each started activity, shown runs pending fragment
 * transactions, and closeFinished destroys finished screens so their onDestroy runs. The main
 * looper moves only when await or idle runs it.
 */
package tw.com.solnerex.dzlmz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.easdk_base.utils.CryptoUtils;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.utils.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

    /**
     * Each entry is "object method message", ending in a space when the message is empty, as in
     * "OneSDK DidInitSucceed ".
     */
    protected final List<String> messages = new ArrayList<>();

    /**
     * Kept so closeFinished can drive each built screen through to destroy.
     */
    private final List<ActivityController<ActivityLogin>> screens = new ArrayList<>();

    @Before
    public void startAgent() {
        // SdkManager is a singleton that outlives a test, so login state and the terms callback
        // are reset first.
        SdkManager.getInstance().clearLoginInfo();
        SdkManager.getInstance().setLegalTermsCallback(null);
        server = new SdkServer();
        server.start(RuntimeEnvironment.getApplication().getString(R.string.ea_lib_server_url));
        // The listener is static; replacing it sends every message into this test's list.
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
        // Each round runs queued main-looper tasks, checks, then sleeps 10 ms so background work
        // such as the server can answer.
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

    /**
     * Calls the agent as Unity does, from the game's own thread, and fails with what that call threw.
     */
    protected static void fromGameThread(Runnable call) {
        // An array so the lambda can hand the throwable back; join makes that write visible here.
        Throwable[] thrown = new Throwable[1];
        Thread game = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        game.start();
        try {
            game.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError("the call from the game thread failed", thrown[0]);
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
        // getNextStartedActivity consumes the intent, so each start is returned once; the
        // assignment inside the condition keeps the intent that ended the wait.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup runs create, start and resume, so ActivityLogin adds the fragment named in the
        // intent.
        ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class, intent[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * The fragment on top of a login screen, once its transactions have run.
     */
    protected static Fragment shown(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment commits are asynchronous; without this, the fragment a tap just started may not
        // be the one found.
        screen.getFragmentManager().executePendingTransactions();
        return screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Destroys the login screens that have finished, as the system would.
     */
    protected void closeFinished() {
        shadowOf(Looper.getMainLooper()).idle();
        // The condition also destroys: a finishing screen is paused, stopped and destroyed, and
        // since destroy returns its non-null controller, it is dropped from the list.
        screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void assertNoScreenOpens() {
        idle();
        // Also consumes the next intent, so any screen started and not yet taken makes this fail.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A new device agrees to the terms and logs in as a guest.
     */
    protected void guestLogin() {
        agent.Login();
        // On a new device the terms screen comes first; agreeing finishes it and the start-login
        // screen follows.
        tap(nextScreen(), "ea_legal_terms_agree");
        tap(nextScreen(), "ea_start_login_guest");
        awaitMessage("OneSDK DidLoginSuccess ");
        // Lets the finished start screen's onDestroy run with the login already done.
        closeFinished();
    }

    /**
     * Types the number into the phone form on screen, asks for its SMS code on that server path and
     * waits until the server has sent it.
     */
    protected void requestCode(Activity screen, String phone, String path) {
        type(screen, "ea_input_phone_num", phone);
        // Counted before the tap, so the wait ends on this request and not an earlier one to the
        // same path.
        int sent = server.requests(path).size();
        tap(screen, "ea_get_password");
        await(() -> server.requests(path).size() > sent);
    }

    /**
     * Submits the phone form on screen with the number and the code that the server sent to it.
     */
    protected Fragment submitWithCode(Activity screen, String phone, String path) {
        requestCode(screen, phone, path);
        // Reads the code the server last sent, so requestCode has to finish first.
        type(screen, "ea_input_password", server.lastSmsCode());
        tap(screen, "ea_phone_login_post");
        return shown(screen);
    }

    /**
     * Logs in from the start-login screen by phone, with the SMS temporary password.
     */
    protected void phoneLogin(Activity startScreen, String phone) {
        tap(startScreen, "ea_start_login_phone");
        // The tap only commits a transaction; shown runs it so the phone form's views exist before
        // typing.
        shown(startScreen);
        submitWithCode(startScreen, phone, "/api/v6.0/login/getSmsTmp");
    }

    /**
     * Taps the prefix area of the phone form on screen until the prefix list shows (a tap before
     * the list has come asks for it again), and returns the list.
     */
    protected ViewGroup prefixList(Activity screen) {
        await(() -> {
            tap(screen, "ea_get_phone_layout");
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(screen.getResources().getIdentifier("ea_phone_prefix_recycler", "id", screen.getPackageName()));
    }

    /**
     * The login cache decrypted with this device's key, or "" while there is none.
     */
    protected String cachedLogin() {
        try {
            // Any RuntimeException from parsing or decrypting gives the empty result.
            String encrypted = JsonUtils.fromJson(read("ea_login_cache"), String.class);
            // Uses the same key as the SDK, built from the agent's package name and device id.
            return CryptoUtils.decrypt(encrypted, DeviceUtils.getCacheKey(agent));
        } catch (RuntimeException e) {
            return "";
        }
    }

    protected static String read(String fileName) {
        try {
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName).toPath()), UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    protected long count(String message) {
        return messages.stream().filter(message::equals).count();
    }

    /**
     * Ids are looked up by name at run time; a missing view fails with its name.
     */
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
        // showedToast checks every toast shown so far, not only the latest.
        await(() -> ShadowToast.showedToast(text));
    }
}
