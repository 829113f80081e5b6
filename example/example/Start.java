// The README's start: runs the game's activity under Robolectric, with the server stand-in, as Unity
// would, and carries out the steps given on the command line (see README.md).
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import tw.com.solnerex.dzlmz.EastAsiaSDKUnityAgent;

/**
 * Runs as a JUnit test under RobolectricTestRunner, so the Android classes work on the JVM; main
 * starts it through JUnitCore and hands over the steps in the example.steps system property.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Activity controllers in the order they opened. Index 0 is the agent activity, which every
     * agent-method step is invoked on. The last one is the top screen that find and back act on.
     * settle drops finished ones above index 0.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Started in run at the app's ea_lib_server_url string; type steps read its lastSmsCode.
     */
    private final SdkServer server = new SdkServer();

    /**
     * How many entries of the shown-toast list are already printed, so each toast is printed once.
     */
    private int toastsShown;

    /**
     * The fragment that filled the top activity's content in the previous settle pass; a Screen
     * line is printed only when this changes.
     */
    private Fragment screenShown;

    public static void main(String[] args) {
        // With no argument the property is empty and run only builds the agent activity and
        // settles.
        System.setProperty("example.steps", args.length == 0 ? "" : args[0]);
        // Robolectric's own warnings go to the muted stderr; a failure is printed to the real one.
        PrintStream err = System.err;
        // Everything written to System.err during the run is dropped, not just Robolectric's
        // output.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> err.println(failure.getTrace()));
        // Exit code 1 on any failure, including a step that throws, else 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        server.start(RuntimeEnvironment.getApplication().getString(tw.com.solnerex.dzlmz.R.string.ea_lib_server_url));
        // Prints each UnitySendMessage call; trim drops the trailing space of an empty message, so
        // object A, method B and message "" print "UnitySendMessage A B".
        UnityPlayer.listener = (object, method, message) -> System.out.println(("UnitySendMessage " + object + " " + method + " " + message).trim());
        // setup drives the activity through create, start and resume before any step runs.
        screens.add(Robolectric.buildActivity(EastAsiaSDKUnityAgent.class).setup());
        settle();
        // Steps are separated by ';'; blank pieces such as the one after a trailing ';' are
        // skipped.
        for (String step : System.getProperty("example.steps").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            step(step.trim());
            // Settling after every step lets the next step see screens, dialogs and toasts the
            // previous one caused.
            settle();
        }
        // Reached only when no step threw.
        server.stop();
    }

    private void step(String step) throws Exception {
        Activity top = screens.get(screens.size() - 1).get();
        if (step.startsWith("tap:")) {
            // "tap:id#n" clicks the n-th child of that view, which must then be a ViewGroup. Plain
            // "tap:ea_head_back" clicks the view itself.
            String[] target = step.substring(4).split("#");
            View view = find(target[0]);
            (target.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(target[1])) : view).performClick();
        } else if (step.startsWith("type:")) {
            // Split at the first '=' only, so "type:f=a=b" sets "a=b"; every "@sms" becomes the
            // last SMS code the server issued.
            String[] field = step.substring(5).split("=", 2);
            ((TextView) find(field[0])).setText(field[1].replace("@sms", String.valueOf(server.lastSmsCode())));
        } else if (step.equals("ok")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (step.equals("back")) {
            // Back goes to the top activity only; "ok" needs the latest dialog to be an
            // AlertDialog.
            top.onBackPressed();
        } else {
            String[] call = step.split(":", 2);
            // Any other step is "method:arg1|arg2". The -1 limit keeps empty trailing arguments,
            // so "m:a|" passes "a" and "". Without ':' there are no arguments.
            String[] args = call.length > 1 ? call[1].split("\\|", -1) : new String[0];
            for (Method method : EastAsiaSDKUnityAgent.class.getMethods()) {
                // The first public method with that name and argument count wins; getMethods
                // returns them in no set order.
                if (method.getName().equals(call[0]) && method.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // boolean parameters get Boolean.parseBoolean, so anything but a
                        // case-insensitive "true" is false. All other parameters get the raw
                        // string, so a non-String parameter fails in invoke.
                        values[i] = method.getParameterTypes()[i] == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
                    }
                    // Always called on the agent activity at index 0, whatever screen is on top.
                    method.invoke(screens.get(0).get(), values);
                    return;
                }
            }
            throw new IllegalArgumentException("no agent method for step " + step);
        }
    }

    /**
     * The view of that id in the screen on top: a shown popup, then a shown dialog, then the top activity.
     */
    private View find(String idName) {
        Activity top = screens.get(screens.size() - 1).get();
        // The name is resolved in the top activity's package.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        // The latest popup of the whole application; it is searched only while it is still
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = popup != null && popup.isShowing() ? popup.getContentView().getRootView().findViewById(id) : null;
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        return view;
    }

    /**
     * Lets the main looper run until nothing has happened for a second, opening each activity that
     * the SDK starts, closing the finished ones and printing new toasts and screens.
     */
    private void settle() throws InterruptedException {
        // Each busy pass resets this, so the loop ends only after 1000 ms with no work. With a 10
        // ms sleep per pass, that is roughly 100 idle passes.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            // Read before idle() so work done in this pass counts as busy.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // Every started intent is built as ActivityLogin, whatever class it names, and
                // becomes the new top screen.
                screens.add(Robolectric.buildActivity(ActivityLogin.class, started).setup());
                busy = true;
            }
            // Walks down from the top so a removal does not shift indices still to visit. It stops
            // above 0, so the agent activity is never removed.
            for (int s = screens.size() - 1; s > 0; s--) {
                if (screens.get(s).get().isFinishing()) {
                    screens.remove(s).pause().stop().destroy();
                }
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                // The toast text is read from the toast's shadow field "text" by reflection.
                System.out.println("Toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
            Activity top = screens.get(screens.size() - 1).get();
            // Commits still pending would otherwise be missed by the lookup below, and the Screen
            // line would come a pass late.
            top.getFragmentManager().executePendingTransactions();
            Fragment fragment = top.getFragmentManager().findFragmentById(android.R.id.content);
            // Compared by instance, so a new fragment of the same class prints again.
            if (fragment != null && fragment != screenShown) {
                System.out.println("Screen " + fragment.getClass().getSimpleName());
            }
            screenShown = fragment;
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }
}
