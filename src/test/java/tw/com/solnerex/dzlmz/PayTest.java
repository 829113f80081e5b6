/*
 * Exercises Pay and IsPaidAccount through the agent, with GooglePlayBilling and the in-memory
 * server behind it. A purchase is cancelled unless the test approves one first with
 * approveNextPurchase. An approved purchase goes through the server's order init and confirm, and
 * the log data in the confirm answer is turned into tracker events, which the tests read back from
 * the AdStatistics log. The last test drives GoogleConfirmObserver directly with a hand-made
 * answer so that each kind of log entry can be checked.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.billing.GooglePlayBilling;
import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.net.bean.CommonData;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.net.observer2.GoogleConfirmObserver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class PayTest extends AgentTestBase {

    /**
     * The AdStatistics class logs each tracked event under this tag as its name, a space, and the
     * value map's toString, which is why tests match on prefixes and "key=value" parts.
     */
    private static List<String> tracked() {
        return ShadowLog.getLogsForTag("AdStatistics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Going by the counts the tests wait for, each Pay call makes one purchase-info request.
     */
    private void awaitPurchaseChecks(int count) {
        await(() -> server.requests("/api/v6.2/order/getPurchaseInfo").size() == count);
    }

    @Test
    public void isPaidAccountFollowsTheServersConfirmedOrders() {
        guestLogin();
        agent.IsPaidAccount();
        // Before any order has been confirmed, the server answers paid false.
        awaitMessage("OneSDK DidIsNotPaid false");
        GooglePlayBilling.approveNextPurchase("purchase-1");
        agent.Pay();
        awaitMessage("OneSDK DidPaySuccess 支付成功");
        agent.IsPaidAccount();
        awaitMessage("OneSDK DidIsPaid true");

        // With the server stopped, the check must fail and show the network-failure toast.
        server.stop();
        agent.IsPaidAccount();
        awaitMessage("OneSDK CheckIsPaidFail ");
        assertTrue(ShadowToast.showedToast("網絡連接失敗"));
    }

    @Test
    public void payIsCancelledUnlessBillingApprovesAndAnApprovedPurchaseIsTracked() {
        guestLogin();
        String playerId = SdkManager.getInstance().getPlayerLoginResult().getPlayerId();
        // No approval is pending, so the purchase is cancelled.
        agent.Pay();
        awaitMessage("OneSDK DidPayCanceled 支付取消");
        GooglePlayBilling.approveNextPurchase("purchase-1");
        agent.Pay();
        awaitMessage("OneSDK DidPaySuccess 支付成功");
        assertTrue(server.isPaid(playerId));
        // Both Pay calls created an order, including the cancelled one, so an order is created
        // before the billing result is known.
        assertEquals(2, server.requests("/api/v6.0/order/googleplay/init").size());
        // The server's confirm answer sends the order's price as revenue and the player id as uid.
        assertTrue(tracked().stream().anyMatch(m -> m.startsWith("purchase ") && m.contains("amount=1.0") && m.contains("uid=" + playerId)));
        // The player had no confirmed order before this confirm, so the server sent firstConfirm
        // 1.
        assertTrue(tracked().stream().anyMatch(m -> m.startsWith("first_purchase ")));

        // The player is already paid, so a third Pay must stop after the purchase-info check: it
        // sends no message to the game and creates no order.
        int sent = messages.size();
        agent.Pay();
        awaitPurchaseChecks(3);
        idle();
        assertEquals(sent, messages.size());
        assertEquals(2, server.requests("/api/v6.0/order/googleplay/init").size());
    }

    @Test
    public void payFailsWhenTheServerRefusesTheConfirmAndSendsNothingWhileLoggedOut() {
        // While logged out, Pay makes only the purchase-info check, and the message count must
        // stay at one.
        agent.Pay();
        awaitPurchaseChecks(1);
        idle();
        assertEquals(1, messages.size());
        guestLogin();
        // The server's confirm refuses an empty purchase token with code 1005, and Pay must report
        // that refusal as a failure.
        GooglePlayBilling.approveNextPurchase("");
        agent.Pay();
        awaitMessage("OneSDK DidPayFail 支付失败");
    }

    @Test
    public void confirmObserverReportsLoggedEntriesOnlyAndFlagsTheFirstPurchase() {
        // logData holds a null entry, an entry with isLog 0, a logged entry whose revenue "abc" is
        // not a number, and a normal logged entry.
        CommonData<GoogleConfirmOrderBean> data = JsonUtils.fromJson("{\"code\":0,\"result\":{\"logData\":[null,"
                + "{\"isLog\":0,\"logValue\":{\"revenue\":\"5\",\"uid\":\"u0\",\"firstConfirm\":1}},"
                + "{\"isLog\":1,\"logValue\":{\"revenue\":\"abc\",\"uid\":\"u1\",\"firstConfirm\":1}},"
                + "{\"isLog\":1,\"logValue\":{\"revenue\":\"4.99\",\"uid\":\"u2\",\"firstConfirm\":0}}]}}",
                new TypeToken<CommonData<GoogleConfirmOrderBean>>() { }.getType());
        new GoogleConfirmObserver(agent).handleResult(data);
        List<String> tracked = tracked();
        // Only the two isLog 1 entries are tracked, plus first_purchase for u1 because its
        // firstConfirm is 1, which makes three events. Revenue "abc" becomes amount -1.0, and
        // first_purchase comes right after its own purchase event.
        assertEquals(3, tracked.size());
        assertTrue(tracked.get(0).startsWith("purchase ") && tracked.get(0).contains("amount=-1.0") && tracked.get(0).contains("uid=u1"));
        assertTrue(tracked.get(1).startsWith("first_purchase ") && tracked.get(1).contains("uid=u1"));
        assertTrue(tracked.get(2).startsWith("purchase ") && tracked.get(2).contains("amount=4.99") && tracked.get(2).contains("uid=u2"));
    }
}
