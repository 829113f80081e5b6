/*
 * Checks the agent's save backup, restore toasts, event tracking and message target end to end,
 * against the local server and the message list from AgentTestBase. The upload test proves a
 * reported save by fetching its URL and comparing bytes and MD5; the failure test covers a missing
 * file, then a stopped server.
 */
package tw.com.solnerex.dzlmz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

public class CloudSaveTest extends AgentTestBase {

    @Test
    public void uploadedSaveIsReportedWithTheUrlAndMd5OfItsBytes() throws Exception {
        guestLogin();
        // Before any upload the agent reports no save for "g1".
        agent.IsUploaded("g1");
        awaitMessage("OneSDK DidIsNotUploaded ");
        byte[] bytes = "chapter 2, 40% friendship".getBytes(StandardCharsets.UTF_8);
        File save = File.createTempFile("save", ".bin");
        Files.write(save.toPath(), bytes);
        agent.Upload(save.getPath(), "g1", "t1");
        awaitMessage("OneSDK OnUploadSuccess ");
        assertTrue(ShadowToast.showedToast("備份成功"));
        // The game's time value reaches the server as the "time" field of the first save request.
        assertEquals("t1", server.requests("/api/v6.3/archive/save").get(0).get("time"));

        agent.IsUploaded("g1");
        // MD5 as 32 lowercase hex digits, zero-padded, so a digest starting with byte 0x0a gives
        // "0a…".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        await(() -> messages.stream().anyMatch(m -> m.startsWith("OneSDK DidIsUploaded ") && m.endsWith("|" + md5)));
        // The URL is everything between the message prefix and the last "|".
        String answer = messages.get(messages.size() - 1);
        String url = answer.substring("OneSDK DidIsUploaded ".length(), answer.lastIndexOf('|'));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void missingFileOrUnreachableServerFails() {
        guestLogin();
        agent.Upload("/no/such/save", "g1", "t1");
        awaitMessage("OneSDK OnUploadFail ");
        assertTrue(ShadowToast.showedToast("網絡異常，備份失敗"));
        // Stopped after the upload failure, so the check request cannot reach it.
        server.stop();
        agent.IsUploaded("g1");
        awaitMessage("OneSDK CheckIsUploadFail ");
    }

    @Test
    public void chapterAndFavorTracksSendOneEventWithTheirSinglePair() {
        agent.ChapterTrack("g1", "ch2");
        agent.FavorTrack("hero", "5");
        // Both events are sent without a login; each carries its one pair as a JSON object.
        await(() -> server.requests("/api/v6.0/event/track").size() == 2);
        for (Map<String, String> event : server.requests("/api/v6.0/event/track")) {
            assertEquals("ChapterTrack".equals(event.get("eventName")) ? "{\"g1\":\"ch2\"}" : "{\"hero\":\"5\"}", event.get("eventValue"));
        }
    }

    @Test
    public void answersGoToTheGameObjectNamedLast() {
        EastAsiaSDKUnityAgent.SetGameObjectName("Other");
        try {
            agent.Logout();
            awaitMessage("Other DidLogoutSuccess ");
        } finally {
            // Restored in finally because the name is static and would redirect later tests'
            // messages.
            EastAsiaSDKUnityAgent.SetGameObjectName("OneSDK");
        }
    }

    @Test
    public void downloadInfoShowsTheRestoreResult() {
        // Called from a separate thread as Unity would; idle then runs the main looper so the
        // toasts appear.
        fromGameThread(() -> agent.DownloadInfo(true));
        fromGameThread(() -> agent.DownloadInfo(false));
        idle();
        assertTrue(ShadowToast.showedToast("恢復成功"));
        assertTrue(ShadowToast.showedToast("恢復失敗，請重試"));
    }
}
