/*
 * Bridges a Unity game to the EASdkPlatform singleton. Unity calls these public methods by name,
 * each forwards to the SDK, and results return through UnitySendMessage to the game object named
 * in GAMEOBJECT_NAME, with method names such as DidLoginSuccess or OnUploadFail. onCreate must run
 * first: it hands the activity to the SDK, initializes it, and reports DidInitSucceed. Pay,
 * ShowUserCenter and Logout's account switch depend on the SDK's login status, so a successful
 * Login comes before them. Cloud-save queries, uploads and tracking events pass Unity's strings
 * through to the SDK unchanged.
 */
package tw.com.solnerex.dzlmz;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserInfoBean;
import com.tortatix.easdk_lib.bean.ArchivesDetail;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class EastAsiaSDKUnityAgent extends UnityPlayerActivity {

    private final static String LOG = "EastAsiaSDKUnityAgent";

    /**
     * Passed with ONESDK_APP_ID to initEASdk in init, so both must hold real values before
     * onCreate runs.
     */
    protected static String ONESDK_APP_KEY = "YOUR_APP_KEY";
    protected static int ONESDK_APP_ID = 0;

    /**
     * Shared by every callback below; the value read when a callback fires is used, so
     * SetGameObjectName affects replies to requests already in flight.
     */
    protected static String GAMEOBJECT_NAME = "OneSDK";
    /**
     * Product identifier sent to sdkPay for every purchase.
     */
    protected static String PRODUCT_ID = "tw.com.solnerex.dzlmz33";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG, "onCreate");
        EASdkPlatform.getInstance().showLogEnable();
        // Runs after logging is enabled and before init, so the SDK has the activity and its
        // launch intent before initEASdk is called.
        EASdkPlatform.getInstance().onCreate(this, getIntent());

        init();


    }


    protected void init() {
        EASdkPlatform.getInstance().initEASdk(this, ONESDK_APP_ID, ONESDK_APP_KEY, new IEASdkAPICallback.ISdkInitCallback() {
            @Override
            public void onInitFinish() {
                Log.d(LOG, "onInitFinish");
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidInitSucceed", "");
            }
        });

    }


    public void Login() {
        // Unity calls in from its own thread; the login shows dialogs, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EASdkPlatform.getInstance().getUserInfo();
                EASdkPlatform.getInstance().sdkLogin(EastAsiaSDKUnityAgent.this,
                        new IEASdkAPICallback.ISdkLoginCallback() {
                            @Override
                            public void onLoginSuccess(String userId, String token) {
                                Toast.makeText(EastAsiaSDKUnityAgent.this, "登入成功", Toast.LENGTH_SHORT).show();
                                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidLoginSuccess", "");
                            }

                            @Override
                            public void onLoginFail() {
                                Toast.makeText(EastAsiaSDKUnityAgent.this, "登入失敗", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoginCancel() {
                                Toast.makeText(EastAsiaSDKUnityAgent.this, "取消登入", Toast.LENGTH_SHORT).show();
                            }
                        }, new IEASdkAPICallback.ISdkLogoutCallback() {

                            @Override
                            public void onLogoutSuccess() {
                                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidLogoutSuccess", "");
                            }
                        });
            }
        });
    }


    /**
     * Unity gets DidLogoutSuccess either way: directly when no one is logged in, otherwise
     * switchAccount is left to drive the reply through the SDK.
     */
    public void Logout() {
        if (EASdkPlatform.getInstance().getLoginStatus())
            EASdkPlatform.getInstance().switchAccount(this);
        else {
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidLogoutSuccess", "");
        }
    }


    /**
     * Replies DidIsPaid or DidIsNotPaid with "true" or "false" as the argument; a failed query
     * shows a network toast and sends CheckIsPaidFail.
     */
    public void IsPaidAccount() {

        EASdkPlatform.getInstance().getPurchaseInfo(this, new IEASdkAPICallback.ValueCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean paid) {
                if (paid) {
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidIsPaid", paid.toString());
                } else {
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidIsNotPaid", paid.toString());
                }
            }

            @Override
            public void onFail(int code, String message) {
                Toast.makeText(EastAsiaSDKUnityAgent.this, "網絡連接失敗", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "CheckIsPaidFail", "");
            }
        });
    }

    public void Pay() {
        // Login status is read when Pay is called, not when the purchase query returns, so a login
        // finishing in between is not seen.
        final boolean isLogin = EASdkPlatform.getInstance().getLoginStatus();
        // Generated before the async query so the order number is fixed for this call.
        final String uuidAsString = UUID.randomUUID().toString();
        EASdkPlatform.getInstance().getPurchaseInfo(this, new IEASdkAPICallback.ValueCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean paid) {
                // A purchase starts only for an account that is unpaid and was logged in at call
                // time; in other cases onSuccess sends nothing to Unity.
                if (!paid && isLogin) {
                    UserInfoBean userInfo = EASdkPlatform.getInstance().getUserInfo();
                    // The order number is the 36-character UUID string with the login ID appended,
                    // e.g. a UUID followed directly by the ID, making each attempt distinct.
                    EASdkPlatform.getInstance().sdkPay(EastAsiaSDKUnityAgent.this,
                            PRODUCT_ID,
                            uuidAsString + userInfo.getLoginID(EastAsiaSDKUnityAgent.this),
                            "1",
                            "1", "", "", "",
                            new IEASdkAPICallback.ISdkPayCallback() {
                                @Override
                                public void onPaySuccess(String orderId) {
                                    //支付成功
                                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidPaySuccess", "支付成功");
                                }

                                @Override
                                public void onPayFail() {
                                    //支付失败

                                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidPayFail", "支付失败");
                                }

                                @Override
                                public void onPayCancel() {
                                    //支付取消

                                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidPayCanceled", "支付取消");
                                }
                            });
                }
            }

            @Override
            public void onFail(int code, String message) {
                Toast.makeText(EastAsiaSDKUnityAgent.this, "網絡連接失敗", Toast.LENGTH_SHORT).show();
                // Uses DidPayFail rather than a separate message, so Unity handles a failed
                // purchase query the same way as a failed payment.
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidPayFail", "查询用户付费记录失败");
            }

        });
    }

    public void ShowUserCenter() {
        // Does nothing and sends nothing to Unity when no one is logged in.
        if (EASdkPlatform.getInstance().getLoginStatus())
            EASdkPlatform.getInstance().startPersonHome(EastAsiaSDKUnityAgent.this, false);
    }

    /**
     * Static so Unity can retarget replies without an instance; every later UnitySendMessage in
     * this class uses the new name.
     */
    public static void SetGameObjectName(String name) {
        GAMEOBJECT_NAME = name;
    }


    public void IsUploaded(String gameName) {
        Log.d(LOG, "进入IsUploaded");
        //获取云存档
        EASdkPlatform.getInstance().queryFileDetail(EastAsiaSDKUnityAgent.this, gameName, new IEASdkAPICallback.ValueCallback<ArchivesDetail>() {
            @Override
            public void onSuccess(ArchivesDetail detail) {
                // A null list and an empty list both count as never uploaded.
                if (detail.getArchives() == null ||
                        detail.getArchives().size() == 0) {
                    Log.d(LOG, "Isuploaded函数执行，没上传过");
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidIsNotUploaded", "");
                } else {
                    Log.d(LOG, "Isuploaded函数执行，已上传过");
                    // Only the first archive is reported, as its URL and MD5 joined by a pipe,
                    // e.g. "<url>|<md5>", which Unity must split on "|".
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DidIsUploaded", detail.getArchives().get(0).getUrl() + "|" + detail.getArchives().get(0).getMd5());
                }
            }

            @Override
            public void onFail(int code, String message) {
                Log.d(LOG, "Isuploaded函数执行失败，网络问题");
                Toast.makeText(EastAsiaSDKUnityAgent.this, "網絡連接失敗", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "CheckIsUploadFail", "");
            }

        });
    }

    public void Upload(String fileName, String gameName, String time) {
        Log.d(LOG, "进入Upload");
        // The path comes from Unity as given; the File is handed to uploadFile along with the game
        // name and time string.
        File f = new File(fileName);
        // The empty string fills the SDK's fifth argument; success sends OnUploadSuccess, failure
        // OnUploadFail, each after a toast.
        EASdkPlatform.getInstance().uploadFile(EastAsiaSDKUnityAgent.this, f, gameName, time, "", new IEASdkAPICallback.ValueCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(LOG, "上传文件成功");
                Toast.makeText(EastAsiaSDKUnityAgent.this, "備份成功", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "OnUploadSuccess", "");
            }

            @Override
            public void onFail(int code, String message) {
                Log.d(LOG, "上传文件失败,网络问题");
                Toast.makeText(EastAsiaSDKUnityAgent.this, "網絡異常，備份失敗", Toast.LENGTH_SHORT).show();
                UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "OnUploadFail", "");
            }

        });
    }


    public void ChapterTrack(String game, String location) {
        Log.d(LOG, "进入章节打点");
        Log.d(LOG, "传参" + game + " " + location);
        // The event carries one entry keyed by the game argument, e.g. ChapterTrack("ch2", "boss")
        // sends ChapterTrack with {"ch2": "boss"}.
        HashMap<String, String> map = new HashMap<String, String>();
        // A null game would become a null key, which HashMap accepts.
        map.put(game, location);
        EASdkPlatform.getInstance().tortatixTrackEvent(this, "ChapterTrack", map);
    }


    public void FavorTrack(String name, String value) {
        Log.d(LOG, "进入好感度打点");
        Log.d(LOG, "传参" + name + " " + value);
        HashMap<String, String> map = new HashMap<String, String>();
        // Same one-entry shape as ChapterTrack, keyed by name, sent under the FavorTrack event
        // name.
        map.put(name, value);
        EASdkPlatform.getInstance().tortatixTrackEvent(this, "FavorTrack", map);
    }

    /**
     * Only shows a restore result toast; the restored flag comes from Unity and nothing is sent
     * back.
     */
    public void DownloadInfo(final boolean restored) {
        Log.d(LOG, "下载呼叫");
        // Unity calls in from its own thread, and a toast needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (restored) {
                    Log.d(LOG, "下载成功");
                    Toast.makeText(EastAsiaSDKUnityAgent.this, "恢復成功", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LOG, "下载失败");
                    Toast.makeText(EastAsiaSDKUnityAgent.this, "恢復失敗，請重試", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
