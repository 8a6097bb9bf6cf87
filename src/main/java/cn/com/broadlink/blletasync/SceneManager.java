/*
 * Turns named scene requests, each with a JSON parameter object, into calls on the BLCloudScene
 * cloud API, and wraps each outcome in a ResponseBuilder string. dispatch picks the handler by
 * name. Each handler reads the current family id from the FamilySyncManager singleton at call
 * time; the create, delete and activate handlers also read the version. When required input is
 * absent a handler returns the incomplete-parameters code. Otherwise it maps the cloud result to
 * its status, and on success adds a data map with msg and any returned id. A null cloud result
 * comes back as a null string.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.sdkcloud.BLCloudScene;
import cn.com.broadlink.sdkcloud.Result.BLSceneBaseResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneControlResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneData;
import cn.com.broadlink.sdkcloud.Result.BLSceneHistroyResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SceneManager {

    /**
     * The one shared instance, created lazily on first getInstance call.
     */
    private static SceneManager instance;

    String appKey;
    String appSecret;

    private SceneManager(){};

    /**
     * The null check and construction both sit inside the class lock, so two threads calling at
     * once cannot each create an instance.
     */
    public static SceneManager getInstance() {
        synchronized (SceneManager.class) {
            if (instance == null) {
                instance = new SceneManager();
            }
        }
        return instance;
    }

    /**
     * Hands the keys to BLCloudScene first, then keeps copies in appKey and appSecret.
     */
    private void init(String appKey, String appSecret){
        BLCloudScene.init(appKey, appSecret);
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    // -3002: 参数不完整, -3007: 未知方法
    private static String dispatch(String name, JSONObject parameter) throws Exception{

        // Names are compared exactly and case-sensitively. An unmatched name, for example
        // "CreateScene", falls through to the unknown-method code.
        if (name.equals("createScene")){
            return createScene(parameter);
        }
        else if (name.equals("deleteScene")){
            return deleteScene(parameter);
        }
        else if (name.equals("queryScene")) {
            return null;
        }
        else if (name.equals("activateScene")){
            return activateScene(parameter);
        }
        else if (name.equals("querySceneHistory")){
            return querySceneHistory(parameter);
        }

        return ResponseBuilder.build(-3007);
    }


    // 创建情景模式
    private static String createScene(JSONObject parameter) throws Exception{
        // Family id and version are taken from FamilySyncManager as they stand now. The scene
        // itself must sit under the "scene" key, not at the top level of parameter.
        String familyId = FamilySyncManager.getInstance().familyId;
        String version = FamilySyncManager.getInstance().version;
        JSONObject scene = parameter.optJSONObject("scene");
        if (scene == null || familyId == null || version == null)
            return ResponseBuilder.build(-3002);

        String name = scene.optString("name", null);
        String icon = scene.optString("icon", null);
        String sceneId = scene.optString("sceneId", null);
        // getJSONArray throws JSONException when actions is missing or not an array, so that case
        // leaves by exception rather than as the -3002 response.
        JSONArray actions = scene.getJSONArray("actions");

        JSONObject sceneObject = null;
        // Without a name sceneObject stays null, and the check after this block turns that into
        // -3002.
        if (name != null && actions != null){
            sceneObject = new JSONObject();
            if (icon != null)
                sceneObject.put("icon", icon);

            // A caller-supplied sceneId is sent to the cloud under the key moduleid.
            if (sceneId != null) {
                sceneObject.put("moduleid", sceneId);
            }

            String familyid = FamilySyncManager.getInstance().familyId;
            if (familyid != null)
                sceneObject.put("familyid", familyid);

            sceneObject.put("name", name);
            sceneObject.put("flag", 2);
            sceneObject.put("followdev", 0);
            sceneObject.put("moduletype", 5);
            sceneObject.put("order", 0);

            JSONArray moduleDevs = new JSONArray();
            // Each action becomes its own moduledev entry, holding just that action inside
            // content.cmdParamList. Three actions therefore give three entries, all with order 0,
            // even when they target the same did. Every action must carry a cmd object, because
            // did and sdid are read from it.
            for (int i=0; i < actions.length(); ++i) {
                JSONObject action = actions.getJSONObject(i);

                String did = action.optJSONObject("cmd").optString("did", null);
                String sdid = action.optJSONObject("cmd").optString("sdid", null);
                JSONArray cmdParamList = new JSONArray();
                // The whole action object, cmd included, goes into the list, not only the device
                // ids.
                cmdParamList.put(action);
                JSONObject content = new JSONObject();
                content.put("cmdParamList", cmdParamList);

                JSONObject dev = new JSONObject();
                if (did != null)
                    dev.put("did", did);
                if (sdid != null)
                    dev.put("sdid", sdid);

                dev.put("content", content);
                dev.put("order", 0);
                moduleDevs.put(dev);
            }
            sceneObject.put("moduledev", moduleDevs);
        }

        if (sceneObject == null) {
            return ResponseBuilder.build(-3002);
        }

        // Sends the built object together with the family id and version that were checked at
        // entry.
        BLSceneBaseResult result = BLCloudScene.addScene(sceneObject, null, null, familyId, version);
        if (result != null) {
            // On success the cloud-assigned id is returned to the caller under the key sceneId.
            if (result.succeed()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.getMsg());
                data.put("sceneId", result.getSceneId());

                return ResponseBuilder.build(result.getStatus(), data);
            }
            else
                return ResponseBuilder.build(result.getStatus());
        }

        // Reached only when the cloud call returns no result object at all.
        return null;
    }

    // 删除情景模式
    static String deleteScene(JSONObject parameter) throws Exception {
        // All three values are required. Package-private and static, so other classes in this
        // package can call it without going through dispatch.
        String familyId = FamilySyncManager.getInstance().familyId;
        String version = FamilySyncManager.getInstance().version;
        String sceneId = parameter.optString("sceneId", null);

        if (sceneId == null || familyId == null || version == null)
            return ResponseBuilder.build(-3002);

        BLSceneBaseResult result = BLCloudScene.delScene(sceneId, familyId, version);
        if (result != null) {
            if (result.succeed()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.getMsg());

                return ResponseBuilder.build(result.getStatus(), data);
            }
            else
                return ResponseBuilder.build(result.getStatus());
        }

        return null;
    }


    // 激活情景模式
    static String activateScene(JSONObject parameter) throws Exception{
        String familyId = FamilySyncManager.getInstance().familyId;
        String version = FamilySyncManager.getInstance().version;
        String sceneId = parameter.optString("sceneId", null);

        if (sceneId == null || familyId == null || version == null)
            return ResponseBuilder.build(-3002);

        // Version must be present for the call to proceed, but controlScene receives only sceneId
        // and familyId.
        BLSceneControlResult result = BLCloudScene.controlScene(sceneId, familyId);
        if (result != null) {
            if (result.succeed()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.getMsg());

                return ResponseBuilder.build(result.getStatus(), data);
            }
            else
                return ResponseBuilder.build(result.getStatus());
        }

        return null;
    }


    static String querySceneHistory(JSONObject parameter) throws Exception {
        // Reads a scene's run history page by page, keeps only the records whose task time lies
        // inside the requested window, and returns them with the first page's status.
        String familyId = FamilySyncManager.getInstance().familyId;
        String sceneId = parameter.optString("sceneId", null);
        String startTime = parameter.optString("startTime", null);
        String endTime = parameter.optString("endTime", null);

        if (sceneId == null || startTime == null || endTime == null || familyId == null)
            return ResponseBuilder.build(-3002);

        // Times are parsed in the JVM default time zone. A string that does not match the pattern
        // makes parse throw ParseException, which propagates out of the method.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date start = format.parse(startTime);
        Date end = format.parse(endTime);
        List<BLSceneData> sceneDataList = new ArrayList<BLSceneData>();

        // 分页查询，每页 5 条，只保留时间范围内的记录
        BLSceneHistroyResult firstPage = BLCloudScene.querySceneHistory(sceneId, 0, 5, familyId);
        if (firstPage != null && firstPage.succeed()) {
            if (!firstPage.getSceneList().isEmpty()) {
                for (BLSceneData data : firstPage.getSceneList()) {

                    // Record times are parsed with the same pattern, so each taskTime from the
                    // cloud must match it too.
                    Date taskTime = format.parse(data.getTaskTime());

                    // after and before are strict, so a record stamped exactly at either bound is
                    // dropped. With start 10:00:00 and end 11:00:00, a 10:00:00 record is excluded
                    // and a 10:00:01 record is kept.
                    if (taskTime.after(start) && taskTime.before(end))
                        sceneDataList.add(data);
                }
            }

            // Pages after the first are read only when total exceeds 5. pageCount is the number
            // of remaining 5-record pages. A total of 23 gives 4 extra reads, at offsets 5, 10, 15
            // and 20. A total of 20 gives 3, at offsets 5, 10 and 15.
            int total = firstPage.getTotal();
            if (total > 5) {
                int pageCount = (total % 5 == 0) ? (total / 5 - 1) : (total / 5);

                for (int i=0; i < pageCount; ++i) {
                    // Loop index i reads offset i*5+5. A later page that fails or comes back empty
                    // is skipped silently and does not change the response status.
                    BLSceneHistroyResult page = BLCloudScene.querySceneHistory(sceneId, i*5+5, 5, familyId);
                    if (page != null && page.succeed() && !page.getSceneList().isEmpty()) {

                        for (BLSceneData data : page.getSceneList()) {
                            Date taskTime = format.parse(data.getTaskTime());

                            if (taskTime.after(start) && taskTime.before(end))
                                sceneDataList.add(data);
                        }
                    }
                }
            }
        }

        // Status and msg come only from the first page, so the response reports success whenever
        // that call succeeded, even if later pages failed.
        if (firstPage != null) {
            if (firstPage.succeed()) {

                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", firstPage.getMsg());

                // When no record falls in the window the data key is left out entirely, not set to
                // an empty array.
                if (!sceneDataList.isEmpty()) {
                    JSONArray array = new JSONArray();

                    // Records keep page order and, within a page, the order the cloud returned
                    // them.
                    for (BLSceneData sceneData : sceneDataList) {

                        JSONObject object = new JSONObject();
                        object.put("taskId", sceneData.getTaskId());
                        object.put("taskTime", sceneData.getTaskTime());
                        object.put("name", sceneData.getName());
                        object.put("result", sceneData.getResult());
                        object.put("nextDelay", sceneData.getNextDelay());

                        array.put(object);
                    }

                    data.put("data", array);
                }

                return ResponseBuilder.build(firstPage.getStatus(), data);
            }
            else
                return ResponseBuilder.build(firstPage.getStatus());
        }

        return null;
    }


    /**
     * Builds the same scene object that createScene builds inline, but reads name, icon, sceneId
     * and actions straight from parameter instead of a nested scene object, and makes no cloud
     * call. Returns null when name is absent. As in createScene, a missing actions array throws,
     * and each action needs a cmd object.
     */
    static JSONObject buildSceneJson(JSONObject parameter) throws Exception {
        String name = parameter.optString("name", null);
        String icon = parameter.optString("icon", null);
        String sceneId = parameter.optString("sceneId", null);
        JSONArray actions = parameter.getJSONArray("actions");

        JSONObject sceneObject = null;
        if (name != null && actions != null){
            sceneObject = new JSONObject();
            if (icon != null)
                sceneObject.put("icon", icon);

            if (sceneId != null) {
                sceneObject.put("moduleid", sceneId);
            }

            // Family id is optional here; when it is not set, the familyid key is simply left out.
            String familyid = FamilySyncManager.getInstance().familyId;
            if (familyid != null)
                sceneObject.put("familyid", familyid);

            sceneObject.put("name", name);
            sceneObject.put("flag", 2);
            sceneObject.put("followdev", 0);
            sceneObject.put("moduletype", 5);
            sceneObject.put("order", 0);

            JSONArray moduleDevs = new JSONArray();
            for (int i=0; i < actions.length(); ++i) {
                JSONObject action = actions.getJSONObject(i);

                String did = action.optJSONObject("cmd").optString("did", null);
                String sdid = action.optJSONObject("cmd").optString("sdid", null);
                JSONArray cmdParamList = new JSONArray();
                cmdParamList.put(action);
                JSONObject content = new JSONObject();
                content.put("cmdParamList", cmdParamList);

                JSONObject dev = new JSONObject();
                if (did != null)
                    dev.put("did", did);
                if (sdid != null)
                    dev.put("sdid", sdid);

                dev.put("content", content);
                dev.put("order", 0);
                moduleDevs.put(dev);
            }
            sceneObject.put("moduledev", moduleDevs);
        }

        return sceneObject;
    }
}
