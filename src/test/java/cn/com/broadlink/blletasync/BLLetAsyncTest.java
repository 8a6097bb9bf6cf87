/*
 * Robolectric tests that drive every BLLetAsync entry point and check the JSON replies. Each test
 * starts from a fresh BLLetAsync singleton initialised with a fixed licence. One CloudServer,
 * started once, serves the cloud URL for all tests through the blcloud.url property. Replies
 * arrive through callbacks, so call turns each request into a CompletableFuture and waits for it.
 * endpoint builds the device descriptor the device calls take, and family logs in and makes a
 * current family, which the timer, scene and smart-job tests need first.
 */
package cn.com.broadlink.blletasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Parcel;

import cn.com.broadlink.sdkcloud.BLCloudScene;
import cn.com.broadlink.sdkcloud.Result.BLSceneControlResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneHistroyResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/**
 * Each job of BLLetAsync against the SDK stand-in's default devices file (a socket, a gateway with
 * a door sensor, and a socket not configured yet) and the cloud stand-in with its default data.
 */
@RunWith(RobolectricTestRunner.class)
public class BLLetAsyncTest {

    /**
     * The licence sent at init must come back as the managers' keys and inside timer history
     * records.
     */
    private static final String LICENSE = "test-license";
    /**
     * These are the device ids of the default devices. SENSOR is the sub-device that GATEWAY
     * reports, and NEW_SOCKET is the device that configuration finds.
     */
    private static final String SOCKET = "00000000000000000000b4430d000101";
    private static final String GATEWAY = "00000000000000000000b4430d000102";
    private static final String SENSOR = "00000000000000000000b4430d010201";
    private static final String NEW_SOCKET = "00000000000000000000b4430d000103";
    /**
     * The field is static so the server outlives each test's new SDK instance and starts once for
     * the class.
     */
    private static CloudServer cloud;

    private BLLetAsync sdk;

    /**
     * A request receives the future to complete; tests pass reply::complete as the SDK callback.
     */
    interface Request {
        void send(CompletableFuture<String> reply) throws Exception;
    }

    /**
     * Sends the request and blocks up to 60 seconds for the callback. A timeout throws and fails
     * the test. A null reply stays null so that tests can assert it, as the queryTimer check does.
     */
    private static JSONObject call(Request request) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.send(reply);
        String text = reply.get(60, TimeUnit.SECONDS);
        return text == null ? null : new JSONObject(text);
    }

    /**
     * Builds the endpoint JSON that device calls take: the given type plus deviceInfo with the did
     * and a blank pid, mac and name. The cookie is encodeCookie of "{}", which is Base64 with no
     * line wrapping.
     */
    private static String endpoint(String did, int type) throws Exception {
        JSONObject device = new JSONObject().put("did", did).put("pid", "").put("mac", "").put("name", "")
                .put("cookie", ResponseBuilder.encodeCookie("{}"));
        return new JSONObject().put("type", type).put("deviceInfo", device).toString();
    }

    @Before
    public void init() throws Exception {
        // The server and its URL property are set only on the first run; later tests reuse them.
        if (cloud == null) {
            cloud = CloudServer.start(0);
            System.setProperty("blcloud.url", cloud.url());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted first, because sdkInit answers -3009 when write
        // storage is denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the private singleton makes getInstance build a new BLLetAsync, so state from
        // an earlier test, such as a shut-down pool, does not carry over.
        ReflectionHelpers.setStaticField(BLLetAsync.class, "mInstance", null);
        sdk = BLLetAsync.getInstance();
        // The loglevel is passed as given. Status 0 is the only value ResponseBuilder marks as
        // success.
        assertEquals(0, new JSONObject(sdk.sdkInit(app, "{\"license\":\"" + LICENSE + "\",\"loglevel\":4}")).getInt("status"));
    }

    /** Logs in, creates a family and reads it back, which makes it the current family. */
    private JSONObject family() throws Exception {
        assertEquals(0, call(r -> sdk.accountManagement("Login", "{\"username\":\"ann\",\"password\":\"pw\"}", r::complete)).getInt("status"));
        // The reply's familyInfo carries the new familyId used for the detail read.
        JSONObject created = call(r -> sdk.familyManagement("CreateFamily", "{\"name\":\"Home\",\"city\":\"Hangzhou\"}", r::complete));
        String id = created.getJSONObject("familyInfo").getString("familyId");
        return call(r -> sdk.familyManagement("GetFamilyDetailInfo", "{\"familyId\":\"" + id + "\"}", r::complete));
    }

    @Test
    public void sdkInitRefusesMissingPermissionParamsOrLicense() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null params string and an empty licence both give -3002. Text that is not JSON gives
        // -3001. Denying write storage gives -3009 even with a valid licence.
        assertEquals(-3002, new JSONObject(sdk.sdkInit(app, null)).getInt("status"));
        assertEquals(-3002, new JSONObject(sdk.sdkInit(app, "{\"license\":\"\"}")).getInt("status"));
        assertEquals(-3001, new JSONObject(sdk.sdkInit(app, "license")).getInt("status"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(-3009, new JSONObject(sdk.sdkInit(app, "{\"license\":\"" + LICENSE + "\"}")).getInt("status"));
    }

    @Test
    public void sdkInitStartsProbingAndGivesTheManagersTheLicense() throws Exception {
        // A listed device named Socket shows that init started probing, since the probe listeners
        // fill the controller's device map keyed by did.
        JSONObject scan = call(r -> sdk.deviceConfig("ScanDevices", "{\"did\":\"" + SOCKET + "\"}", r::complete));
        assertEquals(0, scan.getInt("status"));
        assertEquals("Socket", scan.getJSONArray("list").getJSONObject(0).getString("name"));
        // Init hands the licence to the timer and scene managers as appKey and to the cloud job
        // manager as appId.
        assertEquals(LICENSE, TimerManager.getInstance().appKey);
        assertEquals(LICENSE, SceneManager.getInstance().appKey);
        assertEquals(LICENSE, CloudJobManager.getInstance().appId);
    }

    @Test
    public void sdkDestroyShutsThePoolDown() throws Exception {
        // A completed request first ensures the pool exists and has run work before sdkDestroy
        // queues its shutdown.
        call(r -> sdk.productManagement("Unknown", "{}", r::complete));
        sdk.sdkDestroy();
        // Shutdown may land after sdkDestroy returns, so the test polls up to 50 times at 100 ms,
        // which is 5 seconds.
        for (int i = 0; i < 50 && !sdk.mFixedThreadPool.isShutdown(); i++) {
            Thread.sleep(100);
        }
        assertTrue(sdk.mFixedThreadPool.isShutdown());
    }

    @Test
    public void accountLogsInAndRefusesUnknownActions() throws Exception {
        JSONObject login = call(r -> sdk.accountManagement("Login", "{\"username\":\"ann\",\"password\":\"pw\"}", r::complete));
        assertEquals(0, login.getInt("status"));
        // The user id is checked only by its length of 32 characters.
        assertEquals(32, login.getString("userId").length());
        // A login without a password is refused with -3002. Logout is not an action AccountManager
        // knows, so it gets -3007.
        assertEquals(-3002, call(r -> sdk.accountManagement("Login", "{\"username\":\"ann\"}", r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.accountManagement("Logout", "{}", r::complete)).getInt("status"));
    }

    @Test
    public void familyKeepsEndpointsAndRoomsUnderItsVersion() throws Exception {
        JSONObject detail = family();
        JSONObject family = detail.getJSONObject("familyInfo");
        // The new family comes with a room, and the endpoint is added to that room's id.
        String room = detail.getJSONArray("roomList").getJSONObject(0).getString("roomId");
        JSONObject list = call(r -> sdk.familyManagement("GetFamilyList", "{}", r::complete));
        assertTrue(list.getJSONArray("familyList").toString().contains(family.getString("familyId")));

        // A name and an empty context are added on top of what endpoint() builds.
        JSONObject endpoint = new JSONObject(endpoint(SOCKET, 1)).put("name", "Lamp").put("context", "");
        JSONObject add = new JSONObject().put("familyInfo", family).put("endPointInfo", endpoint)
                .put("roomInfo", new JSONObject().put("roomId", room));
        JSONObject added = call(r -> sdk.familyManagement("AddEndpoint", add.toString(), r::complete));
        assertEquals(0, added.getInt("status"));
        // Adding the endpoint raises the version to 2 and adding the room raises it to 3. Later
        // changes must send the latest familyInfo.
        assertEquals("2", added.getJSONObject("familyInfo").getString("version"));
        String endPointId = added.getJSONObject("endPointInfo").getString("endPointId");

        detail = call(r -> sdk.familyManagement("GetFamilyDetailInfo", "{\"familyId\":\"" + family.getString("familyId") + "\"}", r::complete));
        JSONObject listed = detail.getJSONArray("endPointList").getJSONObject(0);
        assertEquals(endPointId, listed.getString("endPointId"));
        assertEquals(SOCKET, listed.getJSONObject("deviceInfo").getString("did"));

        JSONObject rooms = new JSONObject().put("familyInfo", added.getJSONObject("familyInfo")).put("roomInfo", new JSONObject())
                .put("action", "add").put("name", "Kitchen");
        JSONObject roomed = call(r -> sdk.familyManagement("ManageRoom", rooms.toString(), r::complete));
        assertEquals("3", roomed.getJSONObject("familyInfo").getString("version"));
        JSONObject old = new JSONObject().put("familyInfo", family).put("endPointInfo", added.getJSONObject("endPointInfo"));
        // The familyInfo from before the room change carries an older version, so the delete is
        // refused with -2014.
        JSONObject stale = call(r -> sdk.familyManagement("DeleteEndpoint", old.toString(), r::complete));
        assertEquals(-2014, stale.getInt("status"));
        JSONObject delete = new JSONObject().put("familyInfo", roomed.getJSONObject("familyInfo")).put("endPointInfo", added.getJSONObject("endPointInfo"));
        // The same delete succeeds with the current familyInfo. DelFamily is then sent with
        // version 4, one above the room change's 3.
        assertEquals(0, call(r -> sdk.familyManagement("DeleteEndpoint", delete.toString(), r::complete)).getInt("status"));
        JSONObject gone = new JSONObject().put("familyId", family.getString("familyId")).put("version", "4");
        assertEquals(0, call(r -> sdk.familyManagement("DelFamily", gone.toString(), r::complete)).getInt("status"));
        // The common request goes straight to /family/list with a header user id that owns no
        // family, so the reply lists none.
        JSONObject raw = call(r -> sdk.familyManagement("FamilyCommonHttpRequest",
                "{\"urlPath\":\"/family/list\",\"head\":{\"userid\":\"nobody\"},\"body\":{}}", r::complete));
        assertEquals(0, raw.getJSONArray("families").length());
        assertEquals(-3007, call(r -> sdk.familyManagement("Unknown", "{}", r::complete)).getInt("status"));
    }

    @Test
    public void productListsBrandsAndProducts() throws Exception {
        JSONObject brands = call(r -> sdk.productManagement("GetBrandList", "{\"category\":\"1\"}", r::complete));
        // Category 1 gives exactly Acme and Volt, in that order.
        assertEquals("[\"Acme\",\"Volt\"]", brands.getJSONArray("brands").toString());
        JSONObject products = call(r -> sdk.productManagement("GetProductListByBrand", "{\"category\":\"1\",\"brand\":\"Acme\"}", r::complete));
        assertEquals(2, products.getJSONArray("products").length());
        String common = "{\"urlPath\":\"/product/products\",\"head\":{},\"body\":{\"categoryid\":\"2\",\"brandname\":\"Acme\"}}";
        JSONObject raw = call(r -> sdk.productManagement("ProductCommonHttpRequest", common, r::complete));
        assertEquals("Gateway", raw.getJSONArray("productlist").getJSONObject(0).getString("name"));
        // The pass-through needs urlPath, and GetBrandList needs a category; without them each
        // gets -3002.
        assertEquals(-3002, call(r -> sdk.productManagement("ProductCommonHttpRequest", "{\"head\":{},\"body\":{}}", r::complete)).getInt("status"));
        assertEquals(-3002, call(r -> sdk.productManagement("GetBrandList", "{}", r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.productManagement("Unknown", "{}", r::complete)).getInt("status"));
    }

    @Test
    public void irServiceListsBrandsOperatorsAndCodes() throws Exception {
        // categoryId is sent as a number here, while the other IR lookups take string ids.
        assertEquals(2, call(r -> sdk.iRService("GetBrandList", "{\"categoryId\":3}", r::complete)).getJSONArray("brands").length());
        JSONObject operators = call(r -> sdk.iRService("GetOperatorList", "{\"country\":\"CN\",\"province\":\"Zhejiang\",\"city\":\"Hangzhou\"}", r::complete));
        assertEquals("31", operators.getJSONArray("operators").getJSONObject(0).getString("providerid"));
        // Operator 31 from the operator list is then used to list its set-top boxes.
        assertEquals("City cable box", call(r -> sdk.iRService("GetSTBListByOperator", "{\"providerId\":\"31\"}", r::complete))
                .getJSONArray("list").getJSONObject(0).getString("name"));
        assertEquals(1, call(r -> sdk.iRService("GetTVListByBrand", "{\"brandId\":\"21\"}", r::complete)).getJSONArray("list").length());
        // An empty request gets -3002 for both the air conditioner list and the brand list.
        assertEquals(-3002, call(r -> sdk.iRService("GetACListByBrand", "{}", r::complete)).getInt("status"));
        assertEquals(-3002, call(r -> sdk.iRService("GetBrandList", "{}", r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.iRService("Unknown", "{}", r::complete)).getInt("status"));
    }

    @Test
    public void deviceControlSetsThenGetsAValue() throws Exception {
        // Device calls take the endpoint JSON, a second argument left null here, and the command
        // params.
        String socket = endpoint(SOCKET, 1);
        // vals holds one list per param, each with val and idx items. Here pwr is set to 1, and
        // the get below reads it back.
        JSONObject set = call(r -> sdk.deviceControl("DevControl", socket, null,
                "{\"act\":\"set\",\"params\":[\"pwr\"],\"vals\":[[{\"val\":1,\"idx\":1}]]}", r::complete));
        assertEquals(0, set.getInt("status"));
        JSONObject get = call(r -> sdk.deviceControl("DevControl", socket, null, "{\"act\":\"get\",\"params\":[\"pwr\"]}", r::complete));
        assertEquals(1, get.getJSONObject("data").getJSONArray("vals").getJSONArray(0).getJSONObject(0).getInt("val"));
        // History comes back with its data as a JSON string that must be parsed again; the
        // recorded values sit under values.
        JSONObject history = call(r -> sdk.deviceControl("GetDeviceHistory", socket, null, "{}", r::complete));
        assertEquals(1, new JSONArray(history.getString("data")).getJSONObject(0).getJSONObject("values").getInt("pwr"));
        // DevStateQuery and QueryProfile take no params, and the socket reports state 1.
        assertEquals(1, call(r -> sdk.deviceControl("DevStateQuery", socket, null, null, r::complete)).getInt("state"));
        // Pass-through data comes back unchanged.
        JSONObject echo = call(r -> sdk.deviceControl("DevPassthough", socket, null, "{\"data\":\"AQID\"}", r::complete));
        assertEquals("AQID", echo.getString("data"));
        JSONObject profile = call(r -> sdk.deviceControl("QueryProfile", socket, null, null, r::complete));
        assertTrue(profile.getString("profile").contains("ntlight"));
        // An unknown did gives -3104, an unknown action gives -3007 and endpoint text that is not
        // JSON gives -3001.
        assertEquals(-3104, call(r -> sdk.deviceControl("DevControl", endpoint("unknown", 1), null, "{\"act\":\"get\"}", r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.deviceControl("Unknown", socket, null, null, r::complete)).getInt("status"));
        assertEquals(-3001, call(r -> sdk.deviceControl("DevControl", "{", null, null, r::complete)).getInt("status"));
    }

    @Test
    public void deviceControlSendsIrCodesFromContextOrCodeFile() throws Exception {
        // For type 2 the code comes from the context: the function named in vals is looked up, and
        // its code is what a following get of irda on the socket returns.
        JSONObject tv = new JSONObject(endpoint(SOCKET, 2)).put("context", "[{\"function\":\"power\",\"codeList\":[{\"code\":\"2600aa\"}]}]");
        assertEquals(0, call(r -> sdk.deviceControl("DevControl", tv.toString(), null,
                "{\"params\":[\"k\"],\"vals\":[[{\"val\":\"power\"}]]}", r::complete)).getInt("status"));
        String get = "{\"act\":\"get\",\"params\":[\"irda\"]}";
        JSONObject sent = call(r -> sdk.deviceControl("DevControl", endpoint(SOCKET, 1), null, get, r::complete));
        assertEquals("2600aa", sent.getJSONObject("data").getJSONArray("vals").getJSONArray(0).getJSONObject(0).getString("val"));

        // Air conditioner state is given as four params, power, temperature, mode and wind speed,
        // each with one val.
        String state = "{\"params\":[\"rm_acpwr\",\"rm_actemperature\",\"rm_acmode\",\"rm_acwindspeed\"],"
                + "\"vals\":[[{\"val\":1}],[{\"val\":26}],[{\"val\":0}],[{\"val\":2}]]}";
        // Type 10 names a code file by codeUrl in the context, which is fetched from the server.
        JSONObject ac = new JSONObject(endpoint(SOCKET, 10)).put("context", "{\"codeUrl\":\"" + cloud.url() + "/ircode/file/ac11.bin\"}");
        assertEquals(0, call(r -> sdk.deviceControl("DevControl", ac.toString(), null, state, r::complete)).getInt("status"));
        sent = call(r -> sdk.deviceControl("DevControl", endpoint(SOCKET, 1), null, get, r::complete));
        // Only a fixed prefix of the sent code is checked.
        assertTrue(sent.getJSONObject("data").getJSONArray("vals").getJSONArray(0).getJSONObject(0).getString("val").startsWith("4143313101" + "1a0002"));
        // A code file the server does not have ends in -3007.
        ac.put("context", "{\"codeUrl\":\"" + cloud.url() + "/ircode/file/none.bin\"}");
        assertEquals(-3007, call(r -> sdk.deviceControl("DevControl", ac.toString(), null, state, r::complete)).getInt("status"));
    }

    @Test
    public void deviceConfigFindsTheNewDeviceAndRefusesWhileBusy() throws Exception {
        // APList works both with a timeout and with null params, and lists the home network first.
        JSONObject aps = call(r -> sdk.deviceConfig("APList", "{\"timeout\":5}", r::complete));
        assertEquals("home", aps.getJSONArray("APList").getJSONObject(0).getString("ssid"));
        assertEquals("home", call(r -> sdk.deviceConfig("APList", null, r::complete)).getJSONArray("APList").getJSONObject(0).getString("ssid"));
        // EasyConfig with the network's credentials finds the device that was not configured yet.
        JSONObject found = call(r -> sdk.deviceConfig("EasyConfig", "{\"ssid\":\"home\",\"password\":\"pw\",\"timeout\":30}", r::complete));
        assertEquals(NEW_SOCKET, found.getJSONObject("deviceInfo").getString("did"));
        // The config thread clears itself just after its callback.
        DeviceController controller = DeviceController.getInstance();
        // Polls up to 100 times at 50 ms, which is 5 seconds, because a set config thread makes
        // APConfig answer -3008.
        for (int i = 0; i < 100 && controller.mConfigThread != null; i++) {
            Thread.sleep(50);
        }
        String apConfig = "{\"ssid\":\"home\"}";
        // With no config thread set, APConfig gets -4000 here.
        assertEquals(-4000, call(r -> sdk.deviceConfig("APConfig", apConfig, r::complete)).getInt("status"));
        // An unstarted Thread in mConfigThread is enough to make the controller busy until
        // EasyConfigCancel clears it.
        controller.mConfigThread = new Thread();
        assertEquals(-3008, call(r -> sdk.deviceConfig("APConfig", apConfig, r::complete)).getInt("status"));
        assertEquals(0, call(r -> sdk.deviceConfig("EasyConfigCancel", null, r::complete)).getInt("status"));
        assertEquals(-4000, call(r -> sdk.deviceConfig("APConfig", apConfig, r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.deviceConfig("Unknown", null, r::complete)).getInt("status"));
    }

    @Test
    public void subDevicesAreAddedListedAndDeleted() throws Exception {
        String gateway = endpoint(GATEWAY, 3);
        // Adding a device to the gateway reports the door sensor as the new sub-device.
        JSONObject added = call(r -> sdk.subDeviceManagement("AddSubDevice", gateway, "{}", r::complete));
        assertEquals(SENSOR, added.getJSONObject("subDeviceInfo").getString("did"));
        JSONObject list = call(r -> sdk.subDeviceManagement("QuerySubDevice", gateway, "{}", r::complete));
        assertEquals(SENSOR, list.getJSONArray("list").getJSONObject(0).getString("did"));
        String del = "{\"sDid\":\"" + SENSOR + "\"}";
        assertEquals(0, call(r -> sdk.subDeviceManagement("DelSubDevice", gateway, del, r::complete)).getInt("status"));
        // A second delete of the same sensor gives -3104.
        assertEquals(-3104, call(r -> sdk.subDeviceManagement("DelSubDevice", gateway, del, r::complete)).getInt("status"));
        assertEquals(-3007, call(r -> sdk.subDeviceManagement("Unknown", gateway, "{}", r::complete)).getInt("status"));
        // A query without params is answered once, with -3002.
        List<String> replies = new CopyOnWriteArrayList<>();
        // Collecting replies into a list, rather than a future, lets a second callback show in the
        // count after the 500 ms wait.
        sdk.subDeviceManagement("QuerySubDevice", gateway, null, replies::add);
        Thread.sleep(500);
        assertEquals(1, replies.size());
        assertEquals(-3002, new JSONObject(replies.get(0)).getInt("status"));
    }

    @Test
    public void timerIsCreatedQueriedUpdatedAndDeleted() throws Exception {
        // Timers need a logged-in user and a current family, which family() sets up.
        family();
        JSONObject created = call(r -> sdk.timerService("createTimer",
                "{\"name\":\"t\",\"job\":{\"time\":\"08:00\",\"action\":{\"did\":\"" + SOCKET + "\"}}}", r::complete));
        String jobId = created.getString("jobId");
        JSONObject history = call(r -> sdk.timerService("queryTimerHistory", "{\"jobId\":\"" + jobId + "\",\"actionType\":1}", r::complete));
        // The history action record carries the licence given at init.
        assertEquals(LICENSE, history.getJSONArray("data").getJSONObject(0).getJSONObject("action").getString("license"));
        // queryTimerHistory without actionType, and createTimer without an action did, each give
        // -3002.
        assertEquals(-3002, call(r -> sdk.timerService("queryTimerHistory", "{\"jobId\":\"" + jobId + "\"}", r::complete)).getInt("status"));
        assertEquals(-3002, call(r -> sdk.timerService("createTimer", "{\"name\":\"t\",\"job\":{\"time\":\"08:00\"}}", r::complete)).getInt("status"));
        assertEquals(0, call(r -> sdk.timerService("updateTimer", "{\"jobId\":\"" + jobId + "\",\"job\":{\"action\":{}}}", r::complete)).getInt("status"));
        // queryTimer with empty params replies null, which call passes through unchanged.
        assertNull(call(r -> sdk.timerService("queryTimer", "{}", r::complete)));
        assertEquals(0, call(r -> sdk.timerService("deleteTimer", "{\"jobId\":\"" + jobId + "\"}", r::complete)).getInt("status"));
        // Deleting a timer that is already gone gives -2021.
        assertEquals(-2021, call(r -> sdk.timerService("deleteTimer", "{\"jobId\":\"" + jobId + "\"}", r::complete)).getInt("status"));
    }

    @Test
    public void sceneIsCreatedActivatedAndDeleted() throws Exception {
        family();
        JSONObject created = call(r -> sdk.sceneService("createScene",
                "{\"scene\":{\"name\":\"Night\",\"actions\":[{\"cmd\":{\"did\":\"" + SOCKET + "\"}}]}}", r::complete));
        String scene = "{\"sceneId\":\"" + created.getString("sceneId") + "\"";
        // Six activations are made, and all six are counted in the history below.
        for (int i = 0; i < 6; i++) {
            assertEquals(0, call(r -> sdk.sceneService("activateScene", scene + "}", r::complete)).getInt("status"));
        }
        // History is asked for a window from one minute before to one minute after now, formatted
        // in local time with no zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long now = System.currentTimeMillis();
        String range = scene + ",\"startTime\":\"" + format.format(new Date(now - 60000)) + "\",\"endTime\":\"" + format.format(new Date(now + 60000)) + "\"}";
        JSONObject history = call(r -> sdk.sceneService("querySceneHistory", range, r::complete));
        assertEquals("Night", history.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(6, history.getJSONArray("data").length());
        // A run's task id cancels it.
        String familyId = FamilySyncManager.getInstance().familyId;
        // The scene runs through BLCloudScene directly, under the family id that family() made
        // current.
        BLSceneControlResult run = BLCloudScene.controlScene(created.getString("sceneId"), familyId);
        assertEquals(0, BLCloudScene.cancelScene(run.getTaskid(), familyId).getStatus());
        // A history result keeps its status through a Parcel.
        BLSceneHistroyResult failed = new BLSceneHistroyResult();
        failed.setStatus(-2031);
        // Rewinding the Parcel to position 0 lets createFromParcel read back what was written.
        Parcel parcel = Parcel.obtain();
        failed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(-2031, BLSceneHistroyResult.CREATOR.createFromParcel(parcel).getStatus());
        assertEquals(0, call(r -> sdk.sceneService("deleteScene", scene + "}", r::complete)).getInt("status"));
        // Once the scene is deleted, activating it gives -2031.
        assertEquals(-2031, call(r -> sdk.sceneService("activateScene", scene + "}", r::complete)).getInt("status"));
    }

    @Test
    public void smartJobIsCreatedQueriedAndDeleted() throws Exception {
        family();
        // The job runs scene s1 when the sensor's door attribute changes to 1.
        String job = "{\"job\":{\"name\":\"Door\",\"action\":{\"type\":1,\"sceneId\":\"s1\"},\"event\":{\"triggers\":[{\"did\":\""
                + SENSOR + "\",\"attribute\":\"door\",\"attributeValue\":1,\"attributeChangeType\":\"changedTo\"}]}}}";
        String jobId = call(r -> sdk.smartService("createJob", job, r::complete)).getString("jobId");
        JSONObject query = call(r -> sdk.smartService("queryJob", "{}", r::complete));
        assertEquals("Door", query.getJSONArray("job").getJSONObject(0).getString("name"));
        // The update sends the same job with a new name and its jobId. The reply keeps the id, and
        // the query then shows one job, not two.
        String update = job.replace("\"name\":\"Door\"", "\"name\":\"Gate\",\"jobId\":\"" + jobId + "\"");
        assertEquals(jobId, call(r -> sdk.smartService("updateJob", update, r::complete)).getString("jobId"));
        JSONArray jobs = call(r -> sdk.smartService("queryJob", "{}", r::complete)).getJSONArray("job");
        assertEquals(1, jobs.length());
        assertEquals("Gate", jobs.getJSONObject(0).getString("name"));
        assertEquals("s1", jobs.getJSONObject(0).getJSONObject("action").getString("sceneId"));
        // A job with only action type 2 is refused with -3002.
        assertEquals(-3002, call(r -> sdk.smartService("createJob", "{\"job\":{\"action\":{\"type\":2}}}", r::complete)).getInt("status"));
        assertEquals(0, call(r -> sdk.smartService("deleteJob", "{\"jobId\":\"" + jobId + "\"}", r::complete)).getInt("status"));
        // A second delete of the same job gives -2041.
        assertEquals(-2041, call(r -> sdk.smartService("deleteJob", "{\"jobId\":\"" + jobId + "\"}", r::complete)).getInt("status"));
        // A trigger without a change type is accepted.
        String anyChange = job.replace(",\"attributeChangeType\":\"changedTo\"", "");
        assertEquals(0, call(r -> sdk.smartService("createJob", anyChange, r::complete)).getInt("status"));
    }
}
