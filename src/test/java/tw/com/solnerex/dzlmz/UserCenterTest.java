/*
 * Covers the user centre screen and its phone-change form against the in-memory server. Tests open
 * the centre through the agent, move to the phone-change fragment, request verification codes and
 * submit them. They check texts, toasts, the alert dialog and where the server keeps the phone
 * account. A phone change takes two verified steps, first the old number's code and then the new
 * number's, after which the server moves the account to the new number.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.ui.FragmentPhoneChange;
import com.tortatix.easdk_lib.ui.FragmentUserCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UserCenterTest extends AgentTestBase {

    /**
     * Both steps of a phone change get their codes from this path, and the server keys each code
     * by prefix plus number.
     */
    private static final String CODE_PATH = "/api/v6.0/user/getVerificationCode";

    private static String text(Activity screen, String idName) {
        return ((TextView) view(screen, idName)).getText().toString();
    }

    /**
     * A logged-in player is needed. The returned activity is the centre screen, which now shows
     * FragmentPhoneChange.
     */
    private Activity openPhoneChange() {
        agent.ShowUserCenter();
        Activity centre = nextScreen();
        tap(centre, "ea_user_center_change_phone");
        assertTrue(shown(centre) instanceof FragmentPhoneChange);
        return centre;
    }

    @Test
    public void userCentreOpensWithThePlayersIdOnlyWhileLoggedIn() {
        // While logged out, the user centre must open nothing.
        agent.ShowUserCenter();
        assertNoScreenOpens();
        guestLogin();
        agent.ShowUserCenter();
        Activity centre = nextScreen();
        assertTrue(shown(centre) instanceof FragmentUserCenter);
        assertEquals("玩家ID：" + SdkManager.getInstance().getPlayerLoginResult().getPlayerId(), text(centre, "ea_user_center_player_id"));
    }

    @Test
    public void phoneChangeMovesTheAccountToTheNewNumber() {
        agent.Login();
        tap(nextScreen(), "ea_legal_terms_agree");
        // The login is done by phone so that the account has a number that can be changed.
        phoneLogin(nextScreen(), "912345678");
        awaitMessage("OneSDK DidLoginSuccess ");
        closeFinished();
        String playerId = SdkManager.getInstance().getPlayerLoginResult().getPlayerId();
        Activity change = openPhoneChange();
        requestCode(change, "912345678", CODE_PATH);
        // A five-digit code must be refused on the device with a toast, and the form must stay on
        // the same step.
        type(change, "ea_input_password", "12345");
        Fragment oldStep = shown(change);
        tap(change, "ea_phone_login_post");
        assertTrue(ShadowToast.showedToast("驗證碼格式錯誤"));
        assertTrue(shown(change) == oldStep);
        // The right code for the old number must move the form on to a new fragment, the step for
        // the new number.
        Fragment bindStep = submitWithCode(change, "912345678", CODE_PATH);
        assertNotSame(oldStep, bindStep);
        // The server checks that the old number belongs to this account, that both codes are right
        // and that the new number has no account yet, and only then moves the account.
        submitWithCode(change, "955555555", CODE_PATH);
        awaitToast("更換手機成功");
        assertTrue(change.isFinishing());

        // Logging in with the new number must reach the same player, which shows that the account
        // itself was moved.
        agent.Logout();
        phoneLogin(nextScreen(), "955555555");
        await(() -> SdkManager.getInstance().getPlayerLoginResult() != null);
        assertEquals(playerId, SdkManager.getInstance().getPlayerLoginResult().getPlayerId());
    }

    @Test
    public void anEmptyPrefixListIsAskedForAgainAndTheLongerOneShown() {
        guestLogin();
        // The first locationsList answer is empty. After that request the server goes back to the
        // full list, so four rows can only appear if the form asked a second time.
        server.setNoLocations(true);
        Activity change = openPhoneChange();
        await(() -> server.requests("/api/v6.0/locationsList").size() == 1);
        server.setNoLocations(false);
        assertEquals(4, prefixList(change).getChildCount());
    }

    @Test
    public void prefixListSetsThePrefixAndARefusedChangeResetsTheForm() {
        guestLogin();
        Activity change = openPhoneChange();
        // In the server's list order, row 2 is 853.
        prefixList(change).getChildAt(2).performClick();
        assertEquals("853", text(change, "ea_get_phone_code"));
        // The guest account has no phone, so at updateMobile the server finds no account under
        // 853912345678 and refuses with 1004 and type alert. That refusal produces the dialog
        // below.
        submitWithCode(change, "912345678", CODE_PATH);
        requestCode(change, "955555555", CODE_PATH);
        // The countdown reads 59 s after a code request, and two seconds of idling on the main
        // looper bring it to 57 s.
        await(() -> text(change, "ea_get_password").equals("59 s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("57 s", text(change, "ea_get_password"));
        // lastSmsCode is the code just sent for the new number, so the new number's code is
        // correct and only the account check refuses the change.
        type(change, "ea_input_password", server.lastSmsCode());
        tap(change, "ea_phone_login_post");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the alert must clear the phone field and put the code button back to its
        // starting text.
        assertEquals("", text(change, "ea_input_phone_num"));
        assertEquals("取得驗證碼", text(change, "ea_get_password"));
    }
}
