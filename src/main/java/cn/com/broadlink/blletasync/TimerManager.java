/*
 * Turns named timer requests into BLCloudTimer calls for the current family, and wraps each
 * outcome in a ResponseBuilder string. dispatch chooses the handler. The create and update
 * handlers fill a missing license in job.action with the appKey that init stores on the singleton,
 * so they run as instance methods. The family id is read from FamilySyncManager and passed on
 * without a null check.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdkcloud.BLCloudTimer;
import cn.com.broadlink.sdkcloud.Result.BLCloudTimerResult;
import cn.com.broadlink.sdkcloud.Result.BLCouldTimerQueryResult;

import java.util.HashMap;

import org.json.JSONObject;

public final class TimerManager {

    /**
     * The one shared instance, created lazily on first getInstance call.
     */
    private static TimerManager instance;

    String appKey;
    String appSecret;

    private TimerManager(){};

    public static TimerManager getInstance() {
        synchronized (TimerManager.class) {
            if (instance == null) {
                instance = new TimerManager();
            }
        }
        return instance;
    }

    /**
     * Besides initialising BLCloudTimer, stores appKey, which later serves as the default license
     * for created and updated timers.
     */
    private void init(String appKey, String appSecret){
        BLCloudTimer.init(appKey, appSecret);
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    // -3002: 参数不完整, -3007: 未知方法
    private String dispatch(String name, JSONObject parameter) throws Exception{
        // Names are matched exactly and case-sensitively; anything else gets the unknown-method
        // code.
        if (name.equals("createTimer")){
            return createTimer(parameter);
        }
        else if (name.equals("updateTimer")){
            return updateTimer(parameter);
        }
        else if (name.equals("deleteTimer")){
            return deleteTimer(parameter);
        }
        else if (name.equals("queryTimer")) {
            return null;
        }
        else if (name.equals("queryTimerHistory")){
            return queryTimerHistory(parameter);
        }
        return ResponseBuilder.build(-3007);
    }

    // 添加定时
    private String createTimer(JSONObject parameter) throws Exception{
        String familyId = FamilySyncManager.getInstance().familyId;
        // name is required but only checked, never sent; the cloud call receives job and familyId
        // alone.
        String name = parameter.optString("name", null);
        JSONObject job = parameter.optJSONObject("job");

        if (name == null || job == null)
            return ResponseBuilder.build(-3002);

        JSONObject action = job.optJSONObject("action");
        if (action == null)
            return ResponseBuilder.build(-3002);
        String license = action.optString("license", null);
        // The default is written into the caller's own action object, because optJSONObject
        // returns the contained object itself, so the parameter passed in is changed in place.
        if (license == null) {
            action.put("license", appKey);
        }

        BLCloudTimerResult result = BLCloudTimer.addCloudTimer(job, familyId);
        if (result != null) {
            if (result.succeed()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("msg", result.getMsg());
                // On success the new timer's id is returned under jobId.
                data.put("jobId", result.getJobId());

                return ResponseBuilder.build(result.getStatus(), data);
            }
            else
                return ResponseBuilder.build(result.getStatus());
        }

        return null;
    }

    // 修改定时
    private String updateTimer(JSONObject parameter) throws Exception{
        String familyId = FamilySyncManager.getInstance().familyId;
        String jobId = parameter.optString("jobId", null);
        JSONObject job = parameter.optJSONObject("job");

        if (jobId == null || job == null)
            return ResponseBuilder.build(-3002);
        JSONObject action = job.optJSONObject("action");
        if (action == null)
            return ResponseBuilder.build(-3002);
        String license = action.optString("license", null);
        if (license == null) {
            action.put("license", appKey);
        }

        // The id goes into the job body as lowercase jobid, and is also passed as a separate
        // argument.
        job.put("jobid", jobId);

        BLCloudTimerResult result = BLCloudTimer.modifyCloudTimer(job, jobId, familyId);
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

    // 删除定时，返回删除结果
    static String deleteTimer(JSONObject parameter) throws Exception{
        String familyId = FamilySyncManager.getInstance().familyId;
        String jobId = parameter.optString("jobId", null);
        // optInt yields 0 when actionType is absent, and that 0 is passed to delCloudTimer
        // unchanged.
        int actionType = parameter.optInt("actionType");

        if (jobId == null)
            return ResponseBuilder.build(-3002);

        BLBaseResult result = BLCloudTimer.delCloudTimer(jobId, actionType, familyId);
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


    // 查询定时排期的具体时间
    static String queryTimerHistory(JSONObject parameter) throws Exception{
        String familyId = FamilySyncManager.getInstance().familyId;
        String jobId = parameter.optString("jobId", null);
        int actionType = parameter.optInt("actionType");

        if (jobId == null)
            return ResponseBuilder.build(-3002);
        else if (actionType == 0) {
            return ResponseBuilder.build(-3002);
        }

        BLCouldTimerQueryResult result = BLCloudTimer.querySceneCloudTimers(jobId, familyId);
        if (result != null) {
            // msg is included whatever the outcome, so even a failed query returns a data map,
            // with the time array added only on success.
            HashMap<String, Object> data = new HashMap<>();
            data.put("msg", result.getMsg());

            if (result.succeed() && result.getTimeArray() != null) {
                data.put("data", result.getTimeArray());
            }

            return ResponseBuilder.build(result.getStatus(), data);
        }

        return null;
    }
}
