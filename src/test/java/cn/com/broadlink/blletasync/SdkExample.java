/*
 * Runs the SDK wrapper end to end under Robolectric against a local CloudServer, printing every
 * reply. Each SDK call goes through print, which passes a CompletableFuture's complete method as
 * the SDK callback and blocks until the reply text arrives. The steps depend on each other: the
 * server URL property is set before sdkInit, the family id taken from the CreateFamily reply feeds
 * GetFamilyDetailInfo, and the jobId from createTimer feeds queryTimerHistory.
 */
package cn.com.broadlink.blletasync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/**
 * The README's example of the SDK wrapper: starts the cloud stand-in, inits the SDK with a license
 * string, sets then gets a value of the simulated socket, creates a timer and queries it back,
 * printing each reply. Run by the README's example command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * One asynchronous SDK call; it must eventually complete the given future with the reply text,
     * which lets print wrap every call in the same way.
     */
    interface Request {
        void send(CompletableFuture<String> reply) throws Exception;
    }

    /**
     * Blocks for the reply and returns it so callers can parse ids out of it; if the callback
     * never fires, get throws a TimeoutException after 60 seconds and fails the run instead of
     * hanging, and any exception from send propagates unchanged.
     */
    private static String print(String what, Request request) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.send(reply);
        String text = reply.get(60, TimeUnit.SECONDS);
        System.out.println(what + ": " + text);
        return text;
    }

    @Test
    public void run() throws Exception {
        // The address is read back from the running server through url() rather than built from
        // the argument 0.
        CloudServer cloud = CloudServer.start(0);
        // Set before sdkInit and before any request, so every later call sees this server's
        // address.
        System.setProperty("blcloud.url", cloud.url());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts with these permissions ungranted, so they are granted before sdkInit
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BLLetAsync sdk = BLLetAsync.getInstance();
        System.out.println("sdkInit: " + sdk.sdkInit(app, "{\"license\":\"example-license\"}"));

        String socket = "{\"type\":1,\"deviceInfo\":{\"did\":\"00000000000000000000b4430d000101\",\"pid\":\"\",\"mac\":\"\","
                + "\"name\":\"Socket\",\"cookie\":\"" + ResponseBuilder.encodeCookie("{}") + "\"}}";
        // The get, set and get sequence shows pwr before and after the set; the set writes value 1
        // at idx 1.
        print("get pwr", r -> sdk.deviceControl("DevControl", socket, null, "{\"act\":\"get\",\"params\":[\"pwr\"]}", r::complete));
        print("set pwr 1", r -> sdk.deviceControl("DevControl", socket, null,
                "{\"act\":\"set\",\"params\":[\"pwr\"],\"vals\":[[{\"val\":1,\"idx\":1}]]}", r::complete));
        print("get pwr", r -> sdk.deviceControl("DevControl", socket, null, "{\"act\":\"get\",\"params\":[\"pwr\"]}", r::complete));

        print("Login", r -> sdk.accountManagement("Login", "{\"username\":\"example\",\"password\":\"secret\"}", r::complete));
        // getJSONObject and getString throw a JSONException if the reply lacks
        // familyInfo.familyId, which ends the run at this step.
        String family = new JSONObject(print("CreateFamily", r -> sdk.familyManagement("CreateFamily", "{\"name\":\"Home\"}", r::complete)))
                .getJSONObject("familyInfo").getString("familyId");
        print("GetFamilyDetailInfo", r -> sdk.familyManagement("GetFamilyDetailInfo", "{\"familyId\":\"" + family + "\"}", r::complete));
        // The timer's action targets the same did as the socket above; jobId is read from the top
        // level of the reply.
        String jobId = new JSONObject(print("createTimer", r -> sdk.timerService("createTimer",
                "{\"name\":\"Morning\",\"job\":{\"time\":\"07:30\",\"action\":{\"did\":\"00000000000000000000b4430d000101\"}}}", r::complete)))
                .getString("jobId");
        print("queryTimerHistory", r -> sdk.timerService("queryTimerHistory", "{\"jobId\":\"" + jobId + "\",\"actionType\":1}", r::complete));
        // The SDK is destroyed while the server is still up, and the server is stopped last.
        sdk.sdkDestroy();
        cloud.stop();
    }
}
