/*
 * Drives the agent's login, logout and login-report flows against the in-memory server, one
 * scenario per test. Each test calls the agent's entry points and taps views, found by their id
 * names, on the screens that open. It then checks the messages sent to the game, the toasts, what
 * the preferences hold and which forms the server received. Player ids come from the SdkManager
 * singleton's current login result, so they are read only after a login has completed.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.cache.PreferenceHelper;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.PlayerInfoObserver;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.ui.FragmentSelectPlayer;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LoginTest extends AgentTestBase {

    private static final String LOGGED_IN = "OneSDK DidLoginSuccess ";

    /**
     * The login result is null until a login completes, which is why UserCenterTest waits for it
     * to be non-null before reading the id.
     */
    private String playerId() {
        return SdkManager.getInstance().getPlayerLoginResult().getPlayerId();
    }

    @Test
    public void newDeviceAgreesToTheTermsOnceAndLogsInAsGuest() {
        // The first Login goes through fromGameThread, while the repeat call further down calls
        // agent.Login directly.
        fromGameThread(agent::Login);
        Activity terms = nextScreen();
        assertTrue(shown(terms) instanceof FragmentLegalTerms);
        // The server's privacy status always lists three contracts, so the terms screen must show
        // exactly three rows.
        assertEquals(3, ((ViewGroup) view(terms, "ea_legal_terms_list")).getChildCount());
        tap(terms, "ea_legal_terms_agree");
        Activity start = nextScreen();
        assertTrue(shown(start) instanceof FragmentStartLogin);
        tap(start, "ea_start_login_guest");
        awaitMessage(LOGGED_IN);
        // Agreeing must be reported exactly once, and the server then records the current terms
        // version as read for this device.
        assertEquals(1, server.requests("/api/v6.0/device/privacy/read").size());
        assertTrue(ShadowToast.showedToast("已使用遊客登入玩家 " + playerId()));
        // The player id must appear in the cached login but must not appear in the ea_login_cache
        // entry.
        await(() -> cachedLogin().contains(playerId()));
        assertFalse(read("ea_login_cache").contains(playerId()));

        // On the same device the terms are already read and the login is cached, so a second Login
        // must succeed without any screen opening.
        agent.Login();
        await(() -> count(LOGGED_IN) == 2);
        assertNoScreenOpens();
    }

    @Test
    public void phoneLoginWithOnePlayerTakesTheChosenPrefixAndRejectsAShortNumber() {
        agent.Login();
        tap(nextScreen(), "ea_legal_terms_agree");
        Activity start = nextScreen();
        tap(start, "ea_start_login_phone");
        shown(start);
        // Two digits must be refused on the device with a toast. The single getSmsTmp counted
        // below therefore comes only from submitWithCode.
        type(start, "ea_input_phone_num", "12");
        tap(start, "ea_get_password");
        assertTrue(ShadowToast.showedToast("手機號碼格式錯誤"));
        // In the server's locationsList order (886, 852, 853, 86), row 1 is 852.
        prefixList(start).getChildAt(1).performClick();
        assertEquals("852", ((TextView) view(start, "ea_get_phone_code")).getText().toString());
        submitWithCode(start, "912345678", "/api/v6.0/login/getSmsTmp");
        awaitMessage(LOGGED_IN);
        assertEquals(1, server.requests("/api/v6.0/login/getSmsTmp").size());
        // The chosen prefix must travel with the phone-login form, not only appear on screen.
        assertEquals("852", server.requests("/api/v6.0/login/phone").get(0).get("prefix"));
    }

    @Test
    public void phoneAccountWithSeveralPlayersLogsInThePlayerTapped() {
        // addPlayer first creates the phone account under the key 886912345678 together with its
        // first player, then adds a second player and returns that player's id. The login below
        // must use that same key, or the server would create a fresh account with one player.
        String second = server.addPlayer("886", "912345678");
        agent.Login();
        tap(nextScreen(), "ea_legal_terms_agree");
        Activity start = nextScreen();
        phoneLogin(start, "912345678");
        await(() -> shown(start) instanceof FragmentSelectPlayer);
        ViewGroup players = (ViewGroup) view(start, "ea_select_player_layout");
        assertEquals(2, players.getChildCount());
        // Rows follow the server's playerList order, so row 1 is the player that addPlayer
        // created.
        players.getChildAt(1).performClick();
        awaitMessage(LOGGED_IN);
        assertEquals(second, playerId());
    }

    @Test
    public void returningDeviceLogsInWithItsTokenOnlyWhileTokenLoginIsOn() {
        guestLogin();
        await(() -> cachedLogin().contains(playerId()));
        // The cache has already been written before the SDK's current login is forgotten, so the
        // next Login must succeed with no screen.
        SdkManager.getInstance().clearLoginInfo();
        agent.Login();
        await(() -> count(LOGGED_IN) == 2);
        assertNoScreenOpens();

        // The SDK learns the new setting only from a fresh config, which is why init is run again
        // and the test waits for the preference to turn false.
        server.setTokenLogin(false);
        agent.init();
        await(() -> !PreferenceHelper.isTokenLoginEnabled(agent));
        agent.Login();
        assertTrue(shown(nextScreen()) instanceof FragmentStartLogin);
        assertEquals(LoginHelper.LoginState.login, LoginHelper.getLoginState());
    }

    @Test
    public void refusedTokenOrACachedAccountWithoutTheDevicesPlayerOpensTheLoginScreen() {
        guestLogin();
        String token = SdkManager.getInstance().getCommonLoginBean().getToken();
        await(() -> cachedLogin().contains(playerId()));
        // Each guest login gives the guest account a new token in loginBean. The token cached from
        // the first login then no longer matches the account's token at playerLogin, and the
        // server refuses it as expired.
        PhoneApi.guestLogin(agent).subscribe();
        await(() -> server.requests("/api/v6.0/login/guest").size() == 2);
        agent.Login();
        assertTrue(shown(nextScreen()) instanceof FragmentStartLogin);
        assertEquals(LoginHelper.LoginState.login, LoginHelper.getLoginState());

        // This cache holds the stale token and an empty playerList, so the device's player is in
        // no cached list. Unlike the refused token above, this case must end in the error state.
        LoginHelper.saveLoginCache(JsonUtils.fromJson("{\"token\":\"" + token + "\",\"playerList\":[]}", CommonLoginBean.class));
        await(() -> cachedLogin().contains("[]"));
        agent.Login();
        assertTrue(shown(nextScreen()) instanceof FragmentStartLogin);
        assertEquals(LoginHelper.LoginState.error, LoginHelper.getLoginState());
    }

    @Test
    public void closingTheLoginScreenCancelsAndAFailedDeviceStateFails() {
        agent.Login();
        tap(nextScreen(), "ea_legal_terms_agree");
        // Pressing back on the start screen must cancel the login, and the cancel toast is awaited
        // once the finished screen has been closed.
        nextScreen().onBackPressed();
        closeFinished();
        awaitToast("取消登入");

        // "never-issued" is not in the server's set of issued tokens and matches no account's
        // token, so any check of it is refused. Login must then fail with no login message.
        LoginHelper.saveLoginCache(JsonUtils.fromJson("{\"token\":\"never-issued\"}", CommonLoginBean.class));
        await(() -> cachedLogin().contains("never-issued"));
        agent.Login();
        awaitToast("登入失敗");
        assertFalse(messages.contains(LOGGED_IN));
    }

    @Test
    public void legalTermsAreSkippedWhenTheConfigSaysSo() {
        // The flag reaches the SDK only through getConfig, so init is run again and the test waits
        // for it.
        server.setSkipLegalTerms(true);
        agent.init();
        await(() -> SdkManager.getInstance().isSkipLegalTerms());
        agent.Login();
        assertTrue(shown(nextScreen()) instanceof FragmentStartLogin);
        // When the terms are skipped, the SDK must not even ask the server for the privacy status.
        assertEquals(0, server.requests("/api/v6.0/device/privacy/status").size());
        SdkManager.getInstance().setSkipLegalTerms(false);
    }

    @Test
    public void updatedLegalTermsAreShownAgainOnce() {
        guestLogin();
        // The device read the terms at version "1" during the guest login. Raising the server's
        // version makes the next config differ, and the SDK must mark the terms as updated.
        server.setTermsVersion("2");
        agent.init();
        await(() -> PreferenceHelper.isLegalTermsUpdated(agent));
        agent.Login();
        assertTrue(shown(nextScreen()) instanceof FragmentLegalTerms);
        // Showing the terms clears the updated flag, which is what keeps them from being shown a
        // second time.
        assertFalse(PreferenceHelper.isLegalTermsUpdated(agent));
    }

    @Test
    public void termsThatTheServerKnowsAsReadAreNotShownAgain() {
        guestLogin();
        await(() -> cachedLogin().contains(playerId()));
        // Wiping the SDK preferences loses the local record that the terms were read. The SDK must
        // therefore ask the server again, and the server still has this device's read version
        // equal to termsVersion, so it answers haveRead true.
        agent.getSharedPreferences("ea_sdk_prefs", 0).edit().clear().commit();
        agent.init();
        await(() -> PreferenceHelper.isTokenLoginEnabled(agent));
        SdkManager.getInstance().clearLoginInfo();
        agent.Login();
        await(() -> count(LOGGED_IN) == 2);
        // Two status requests: one from the first login and one after the wipe.
        assertEquals(2, server.requests("/api/v6.0/device/privacy/status").size());
        assertNoScreenOpens();
    }

    @Test
    public void unloggedEventsAreTrackedAndOnlyTheLastTenNamesKept() {
        guestLogin();
        String player = playerId();
        // The server queues a register event for every new player. Seeing "register" in
        // ea_logged_events shows that the first login has already handled it.
        await(() -> read("ea_logged_events").contains("register"));
        // A thirdpay event with money 30 in TWD, which must come out below as a tracked purchase
        // with amount=30.0.
        server.addEvent(player, "thirdpay", Map.of("eventValue", Map.of("order", "w1"), "money", 30, "currency", "TWD"));
        // register, thirdpay and e0 to e9 make twelve names, so keeping only the last ten leaves
        // exactly e0 to e9.
        for (int i = 0; i < 10; i++) {
            server.addEvent(player, "e" + i, Map.of("eventValue", Map.of("n", i)));
        }
        SdkManager.getInstance().clearLoginInfo();
        // The log is cleared so that only tracking from this second login is checked. The server
        // leaves out events whose names are in the "logged" list the SDK sends, so register must
        // not be tracked again.
        ShadowLog.clear();
        agent.Login();
        await(() -> read("ea_logged_events").contains("e9"));
        assertEquals(Arrays.asList("e0", "e1", "e2", "e3", "e4", "e5", "e6", "e7", "e8", "e9"), JsonUtils.fromJson(read("ea_logged_events"), List.class));
        // The request to event/track for e9 is the sign that this login's events have been
        // handled, and only after it is the tracker log read.
        await(() -> server.requests("/api/v6.0/event/track").stream().anyMatch(r -> "e9".equals(r.get("eventName"))));
        List<String> tracked = ShadowLog.getLogsForTag("AdStatistics").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(tracked.stream().anyMatch(m -> m.startsWith("purchase ") && m.contains("amount=30.0")));
        assertTrue(tracked.stream().anyMatch(m -> m.startsWith("e9 ")));
        assertFalse(tracked.stream().anyMatch(m -> m.startsWith("register ")));
    }

    @Test
    public void logoutIsReportedAtOnceWhenLoggedOutAndOpensTheLoginScreenWhenLoggedIn() {
        // While logged out, Logout must be answered at once and must open nothing.
        agent.Logout();
        awaitMessage("OneSDK DidLogoutSuccess ");
        assertNoScreenOpens();
        guestLogin();
        agent.Logout();
        await(() -> count("OneSDK DidLogoutSuccess ") == 2);
        // The default is true, so a missing login_state key also fails this check.
        assertFalse(agent.getSharedPreferences("ea_sdk_prefs", 0).getBoolean("login_state", true));
        assertTrue(shown(nextScreen()) instanceof FragmentStartLogin);
    }

    @Test
    public void loginRecordAndPlayerInfoArePostedForTheCurrentPlayer() {
        guestLogin();
        // Although "auto" is passed as the second argument, the record must carry loginType ge,
        // the type the server gives guest accounts.
        LoginHelper.reportLoginRecord(agent, "auto", "ok", "", "", "t", "1", "2");
        PlayerInfoObserver.sendPlayerInfo(agent);
        // The test waits for login_record_time to be stored before it reads the record request the
        // server received.
        await(() -> agent.getSharedPreferences("ea_sdk_prefs", 0).contains("login_record_time"));
        Map<String, String> record = server.requests("/api/v6.0/login/record").get(0);
        assertEquals(playerId(), record.get("playerId"));
        assertEquals(playerId(), record.get("loginPlayerId"));
        assertEquals("ge", record.get("loginType"));
        await(() -> server.requests("/api/v6.0/login/setInfo").size() == 1);
        assertEquals(playerId(), server.requests("/api/v6.0/login/setInfo").get(0).get("playerId"));
    }
}
