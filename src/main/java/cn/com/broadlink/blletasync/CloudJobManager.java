/*
 * Translates between an app-side job JSON (name, jobId, an event with triggers, required device
 * statuses and a valid time range, plus a scene action) and the cloud linkage rule JSON used by
 * BLCloudLinkage, and runs create, update, delete and query calls with it. Each call reads the
 * current family id from the FamilySyncManager singleton, so that id is shared state for every
 * request. Outgoing jobs pass through toCloudJob before being sent, and query results come back
 * one rule at a time through toAppJob. Replies are wrapped by ResponseBuilder as a status plus
 * data, with -3002 for absent or unconvertible input and -3007 for an unknown method name.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdkcloud.BLCloudLinkage;
import cn.com.broadlink.sdkcloud.Result.BLCloudLinkageDataResult;
import cn.com.broadlink.sdkcloud.Result.BLLinkageInfoResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cloud job
 */
public final class CloudJobManager {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CloudJobManager() {
    }

    private static CloudJobManager instance;

    /**
     * Lazily creates the single instance while holding a lock on the class object, so concurrent
     * first calls cannot build two instances.
     */
    public static CloudJobManager getInstance() {

        synchronized (CloudJobManager.class) {
            if (instance == null) {
                instance = new CloudJobManager();
            }
        }
        return instance;
    }

    /**
     * Package-visible credentials that are set only by init, which also forwards them to
     * BLCloudLinkage.
     */
    String appId;
    String appSecret;

    /**
     * init cloud job
     * 
     * @param appId app id
     * @param appSecret app secret
     */
    private void init(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        // Stores the credentials on this instance first, then passes the same values to
        // BLCloudLinkage.init.
        BLCloudLinkage.init(this.appId, this.appSecret);
    }

    /**
     * <pre>
     * Implements the APIs of {@code CloudJobManager} as below:
     * <li>createJob
     * <li>updateJob
     * <li>deleteJob
     * <li>queryJob
     * <li>queryJobHistory[UNSUPPORTED YET]
     * 
     * </pre>
     * 
     * @throws Exception
     */

    private static String dispatch(String method, JSONObject appData) throws Exception {
        // Picks a branch by an exact, case-sensitive match on the method name; the createJob,
        // updateJob and deleteJob branches repeat the bodies of addJob, updateJob and deleteJob,
        // and queryJob delegates to queryJob().
        if (method.equals("createJob")) {
            String familyId = FamilySyncManager.getInstance().familyId;
            JSONObject appJob = appData.optJSONObject("job");
            // A missing or non-object job field yields -3002 before any conversion or network
            // call.
            if (appJob == null) {
                return ResponseBuilder.build(-3002);
            }

            // toCloudJob returns null when the event or action is absent or the action type is not
            // 1, and that case is reported as -3002 below.
            JSONObject cloudJob = toCloudJob(appJob, familyId);
            if (cloudJob != null) {
                BLLinkageInfoResult infoCreateResult = BLCloudLinkage.addCloudLinkage(cloudJob, familyId);
                // A null result from the cloud call makes this method return null instead of a
                // status string, so callers get no response text in that case.
                if (infoCreateResult != null) {
                    if (infoCreateResult.succeed()) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("msg", infoCreateResult.getMsg());
                        // On success the rule id assigned by the cloud is returned to the app as
                        // jobId, alongside the cloud message.
                        data.put("jobId", infoCreateResult.getRuleId());
                        return ResponseBuilder.build(infoCreateResult.getStatus(), data);
                    } else {
                        // A failure forwards the cloud status code unchanged, without a data part.
                        return ResponseBuilder.build(infoCreateResult.getStatus());
                    }
                }
                return null;
            } else {
                return ResponseBuilder.build(-3002);
            }
        } else if (method.equals("updateJob")) {
            String familyId = FamilySyncManager.getInstance().familyId;
            JSONObject appJob = appData.optJSONObject("job");
            if (appJob == null) {
                return ResponseBuilder.build(-3002);
            }

            JSONObject cloudJob = toCloudJob(appJob, familyId);
            if (cloudJob != null) {
                // Update submits through the same addCloudLinkage call as create; the only per-job
                // difference is the ruleid that toCloudJob copies from the app job's jobId.
                BLLinkageInfoResult infoCreateResult = BLCloudLinkage.addCloudLinkage(cloudJob, familyId);
                if (infoCreateResult != null) {
                    if (infoCreateResult.succeed()) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("msg", infoCreateResult.getMsg());
                        data.put("jobId", infoCreateResult.getRuleId());
                        return ResponseBuilder.build(infoCreateResult.getStatus(), data);
                    } else {
                        return ResponseBuilder.build(infoCreateResult.getStatus());
                    }
                }
                return null;
            } else {
                return ResponseBuilder.build(-3002);
            }
        } else if (method.equals("deleteJob")) {
            String familyId = FamilySyncManager.getInstance().familyId;
            String jobId = appData.optString("jobId", null);
            if (jobId == null) {
                return ResponseBuilder.build(-3002);
            }

            // Deletion is scoped to the current family id, and on success only the message is
            // returned because no new id is produced.
            BLBaseResult infoDelResult = BLCloudLinkage.delCloudLinkage(jobId, familyId);
            if (infoDelResult != null) {
                if (infoDelResult.succeed()) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("msg", infoDelResult.getMsg());
                    return ResponseBuilder.build(infoDelResult.getStatus(), data);
                } else {
                    return ResponseBuilder.build(infoDelResult.getStatus());
                }
            }
            return null;
        } else if (method.equals("queryJob")) {
            return queryJob();
        } else if (method.equals("queryJobHistory")) {
            // TODO: unsupported yet
            return null;
        }
        // Any other method name is answered with status -3007.
        return ResponseBuilder.build(-3007);
    }

    /**
     * Follows the same flow as the createJob branch of dispatch: check the job field, convert it
     * with toCloudJob, submit it through addCloudLinkage and wrap the outcome. It reaches the
     * final null only when the cloud call itself returns null.
     */
    private static String addJob(JSONObject appData) throws Exception {
        String familyId = FamilySyncManager.getInstance().familyId;
        JSONObject appJob = appData.optJSONObject("job");
        if (appJob == null) {
            return ResponseBuilder.build(-3002);
        }
        JSONObject cloudJob = toCloudJob(appJob, familyId);
        if (cloudJob != null) {
            BLLinkageInfoResult infoCreateResult = BLCloudLinkage.addCloudLinkage(cloudJob, familyId);
            if (infoCreateResult != null) {
                if (infoCreateResult.succeed()) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("msg", infoCreateResult.getMsg());
                    data.put("jobId", infoCreateResult.getRuleId());
                    return ResponseBuilder.build(infoCreateResult.getStatus(), data);
                } else {
                    return ResponseBuilder.build(infoCreateResult.getStatus());
                }
            }
        } else {
            return ResponseBuilder.build(-3002);
        }
        return null;
    }

    /**
     * Its body matches addJob, including the addCloudLinkage call; the only per-job difference
     * sent is the ruleid that toCloudJob copies from jobId.
     */
    private static String updateJob(JSONObject appData) throws Exception {
        String familyId = FamilySyncManager.getInstance().familyId;
        JSONObject appJob = appData.optJSONObject("job");
        if (appJob == null) {
            return ResponseBuilder.build(-3002);
        }

        JSONObject cloudJob = toCloudJob(appJob, familyId);
        if (cloudJob != null) {
            BLLinkageInfoResult infoCreateResult = BLCloudLinkage.addCloudLinkage(cloudJob, familyId);
            if (infoCreateResult != null) {
                if (infoCreateResult.succeed()) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("msg", infoCreateResult.getMsg());
                    data.put("jobId", infoCreateResult.getRuleId());
                    return ResponseBuilder.build(infoCreateResult.getStatus(), data);
                } else {
                    return ResponseBuilder.build(infoCreateResult.getStatus());
                }
            }
        } else {
            return ResponseBuilder.build(-3002);
        }
        return null;
    }

    /**
     * Package-visible; removes one cloud rule, named by the jobId field of appData, under the
     * current family id and returns the cloud status with its message.
     */
    static String deleteJob(JSONObject appData) throws Exception {
        String familyId = FamilySyncManager.getInstance().familyId;
        String jobId = appData.optString("jobId", null);
        if (jobId == null) {
            return ResponseBuilder.build(-3002);
        }

        BLBaseResult infoDelResult = BLCloudLinkage.delCloudLinkage(jobId, familyId);
        if (infoDelResult != null) {
            if (infoDelResult.succeed()) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("msg", infoDelResult.getMsg());
                return ResponseBuilder.build(infoDelResult.getStatus(), data);
            } else {
                return ResponseBuilder.build(infoDelResult.getStatus());
            }
        }

        return null;
    }

    /**
     * Fetches every linkage rule for the current family and converts each one to the app job shape
     * with toAppJob, keeping the cloud's order.
     */
    static String queryJob() throws Exception {
        String familyId = FamilySyncManager.getInstance().familyId;
        BLCloudLinkageDataResult resultInfo = BLCloudLinkage.queryCloudLinkageInfo(familyId);
        if (resultInfo != null) {
            if (resultInfo.succeed()) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("msg", resultInfo.getMsg());
                JSONArray jobs = resultInfo.getLinkageArray();
                // When the cloud returns no rules or an empty array, the job key is left out of
                // data entirely rather than set to an empty array; for example, zero rules yields
                // data holding only msg.
                if (jobs != null && jobs.length() > 0) {
                    JSONArray allJobs = new JSONArray();
                    for (int i = 0; i < jobs.length(); i++) {
                        // getJSONObject throws if an element is not an object, which aborts the
                        // whole query with an exception rather than skipping that rule.
                        JSONObject appJob = toAppJob(jobs.getJSONObject(i));
                        allJobs.put(appJob);
                    }
                    data.put("job", allJobs);
                }
                return ResponseBuilder.build(resultInfo.getStatus(), data);
            } else {
                return ResponseBuilder.build(resultInfo.getStatus());
            }
        }

        return null;
    }

    // cloudjob to appjob
    private static JSONObject toAppJob(JSONObject cloudJob) throws Exception {
        // Builds the app job key by key, copying only the fields the cloud rule actually has;
        // rulename and ruleid become name and jobId.
        JSONObject appJob = new JSONObject();
        String jobName = cloudJob.optString("rulename", null);
        if (jobName != null) {
            appJob.put("name", jobName);
        }
        String jobId = cloudJob.optString("ruleid", null);
        if (jobId != null) {
            appJob.put("jobId", jobId);
        }

        // The event is added whenever characteristicinfo exists, even if it ends up empty; without
        // characteristicinfo the app job has neither an event nor an action.
        JSONObject cloudCharacteristicInfo = cloudJob.optJSONObject("characteristicinfo");
        if (cloudCharacteristicInfo != null) {
            JSONObject appEvent = new JSONObject();
            JSONObject conditionsinfo = cloudCharacteristicInfo.optJSONObject("conditionsinfo");
            if (conditionsinfo != null) {
                JSONArray datetimes = conditionsinfo.optJSONArray("datetime");
                if (datetimes != null && datetimes.length() > 0) {
                    // Only the first datetime entry is kept as validTimeRange, matching
                    // toCloudJob, which sends a one-element datetime array.
                    JSONObject datetime = datetimes.getJSONObject(0);
                    appEvent.put("validTimeRange", datetime);
                }

                JSONArray properties = conditionsinfo.optJSONArray("property");
                if (properties != null && properties.length() > 0) {
                    JSONArray appStatuses = new JSONArray();
                    for (int j = 0; j < properties.length(); j++) {
                        JSONObject property = properties.getJSONObject(j);
                        JSONObject appStatus = new JSONObject();
                        String did = property.optString("idev_did", null);
                        if (did != null) {
                            appStatus.put("did", did);
                        }
                        String attribute = property.optString("ikey", null);
                        if (attribute != null) {
                            appStatus.put("attribute", attribute);
                        }
                        // A missing ref_value becomes 0 through optInt, so every status carries an
                        // attributeValue.
                        appStatus.put("attributeValue", property.optInt("ref_value"));
                        appStatuses.put(appStatus);
                    }
                    appEvent.put("requiredRelatedDeviceStatus", appStatuses);

                }
            }

            JSONArray eventdatas = cloudCharacteristicInfo.optJSONArray("events");
            if (eventdatas != null && eventdatas.length() > 0) {
                JSONArray appTriggers = new JSONArray();
                for (int j = 0; j < eventdatas.length(); j++) {
                    JSONObject eventdata = eventdatas.getJSONObject(j);
                    JSONObject appTrigger = new JSONObject();
                    String did = eventdata.optString("idev_did", null);
                    if (did != null) {
                        appTrigger.put("did", did);
                    }
                    String deviceName = eventdata.optString("dev_name", null);
                    if (deviceName != null) {
                        appTrigger.put("deviceName", deviceName);
                    }

                    String attribute = eventdata.optString("ikey", null);
                    if (attribute != null) {
                        appTrigger.put("attribute", attribute);
                    }
                    String statusName = eventdata.optString("ref_value_name", null);
                    if (statusName != null) {
                        appTrigger.put("attributeValueName", statusName);
                    }
                    appTrigger.put("attributeValue", eventdata.optInt("ref_value"));
                    // keeptime maps to attributeHoldTime and defaults to 0 when absent.
                    appTrigger.put("attributeHoldTime", eventdata.optInt("keeptime"));

                    String changeType = "";
                    // trend_type values 1, 2 and 3 map to changedUpTo, changedDownTo and
                    // changedTo; any other value, including a missing one read as 0, leaves the
                    // empty string. This reverses the mapping in toCloudJob, where unknown names
                    // become 0.
                    switch (eventdata.optInt("trend_type")) {
                    case 1:
                        changeType = "changedUpTo";
                        break;
                    case 2:
                        changeType = "changedDownTo";
                        break;
                    case 3:
                        changeType = "changedTo";
                        break;
                    default:
                        break;
                    }
                    appTrigger.put("attributeChangeType", changeType);
                    appTriggers.put(appTrigger);
                }
                appEvent.put("triggers", appTriggers);
            }
            appJob.put("event", appEvent);

            JSONArray actionJsonArray = cloudCharacteristicInfo.optJSONArray("moduleinfo");
            if (actionJsonArray != null && actionJsonArray.length() > 0) {
                // Only the first moduleinfo entry is read, and its moduleid becomes the sceneId of
                // an action fixed to type 1, the only action type toCloudJob converts.
                JSONObject moduleItem = actionJsonArray.getJSONObject(0);
                String sceneId = moduleItem.optString("moduleid");
                JSONObject appAction = new JSONObject();
                appAction.put("type", 1);
                appAction.put("sceneId", sceneId);
                appJob.put("action", appAction);
            }
        }

        return appJob;
    }

    // appjob to cloudjob
    static JSONObject toCloudJob(JSONObject appJob, String familyId) throws Exception {
        // Returns null unless the app job has both an event object and an action object; name,
        // jobId and familyId are optional and are left out when null.
        String jobName = appJob.optString("name", null);
        String jobId = appJob.optString("jobId", null);
        JSONObject appEvent = appJob.optJSONObject("event");
        JSONObject appAction = appJob.optJSONObject("action");
        if (appEvent != null && appAction != null) {
            JSONObject cloudJob = new JSONObject();
            if (familyId != null) {
                cloudJob.put("familyid", familyId);
            }
            if (jobName != null) {
                cloudJob.put("rulename", jobName);
            }
            if (jobId != null) {
                cloudJob.put("ruleid", jobId);
            }
            // Fixed rule settings are written for every job regardless of input: ruletype 1,
            // enable 0 and delay 2.
            cloudJob.put("ruletype", 1);
            cloudJob.put("enable", 0);
            cloudJob.put("delay", 2);

            // Only action type 1, a scene, is converted; any other type, or a missing one read as
            // 0, makes the method return null, which the callers report as -3002.
            if (appAction.optInt("type") == 1) {
                String sceneId = appAction.optString("sceneId", null);
                JSONArray moduleIds = new JSONArray();
                // The single sceneId is wrapped in a one-element moduleid array.
                moduleIds.put(sceneId);
                cloudJob.put("moduleid", moduleIds);

                JSONObject characteristicInfo = new JSONObject();
                JSONObject conditionsInfo = new JSONObject();

                // validTimeRange is forwarded as it is, with no check of its inner fields.
                JSONObject validTimeRange = appEvent.optJSONObject("validTimeRange");
                if (validTimeRange != null) {
                    JSONArray cloudValidTimeRanges = new JSONArray();
                    cloudValidTimeRanges.put(validTimeRange);
                    conditionsInfo.put("datetime", cloudValidTimeRanges);
                }

                JSONArray appStatuses = appEvent.optJSONArray("requiredRelatedDeviceStatus");
                if (appStatuses != null && appStatuses.length() > 0) {
                    JSONArray cloudStatuses = new JSONArray();
                    for (int j = 0; j < appStatuses.length(); j++) {
                        JSONObject appStatus = appStatuses.getJSONObject(j);
                        String did = appStatus.optString("did", null);
                        String attribute = appStatus.optString("attribute", null);
                        // A missing attributeValue defaults to 0; a null did or attribute makes
                        // JSONObject.put drop that key, so it is then absent from the cloud
                        // status.
                        int attributeValue = appStatus.optInt("attributeValue");

                        JSONObject cloudStatus = new JSONObject();
                        cloudStatus.put("idev_did", did);
                        cloudStatus.put("ikey", attribute);
                        cloudStatus.put("ref_value", attributeValue);
                        cloudStatuses.put(cloudStatus);
                    }
                    conditionsInfo.put("property", cloudStatuses);
                }
                // conditionsinfo is always attached, as an empty object when neither a time range
                // nor statuses are given.
                characteristicInfo.put("conditionsinfo", conditionsInfo);

                JSONArray appTriggers = appEvent.optJSONArray("triggers");
                if (appTriggers != null && appTriggers.length() > 0) {
                    JSONArray cloudTriggers = new JSONArray();
                    for (int j = 0; j < appTriggers.length(); j++) {
                        JSONObject appTrigger = appTriggers.getJSONObject(j);
                        String did = appTrigger.optString("did", null);
                        String deviceName = appTrigger.optString("deviceName", null);
                        String attribute = appTrigger.optString("attribute", null);
                        int attributeValue = appTrigger.optInt("attributeValue");
                        String attributeName = appTrigger.optString("attributeValueName", null);
                        String attributeChangeType = appTrigger.optString("attributeChangeType", "");
                        int attributeHoldTime = appTrigger.optInt("attributeHoldTime");

                        JSONObject cloudTrigger = new JSONObject();
                        cloudTrigger.put("idev_did", did);
                        cloudTrigger.put("dev_name", deviceName);
                        cloudTrigger.put("ikey", attribute);
                        cloudTrigger.put("ref_value", attributeValue);
                        cloudTrigger.put("keeptime", attributeHoldTime);
                        cloudTrigger.put("ref_value_name", attributeName);

                        int attribute_trend_type = 0;
                        // Maps the change type case-insensitively: changedUpTo to 1, changedDownTo
                        // to 2, changedTo to 3 and anything else, a missing type included, to 0;
                        // for example, "CHANGEDTO" gives trend_type 3.
                        if (attributeChangeType.equalsIgnoreCase("changedUpTo")) {
                            attribute_trend_type = 1;
                        } else if (attributeChangeType.equalsIgnoreCase("changedDownTo")) {
                            attribute_trend_type = 2;
                        } else if (attributeChangeType.equalsIgnoreCase("changedTo")) {
                            attribute_trend_type = 3;
                        } else {
                            attribute_trend_type = 0;
                        }
                        cloudTrigger.put("trend_type", attribute_trend_type);
                        // Every trigger is sent with type 0.
                        cloudTrigger.put("type", 0);

                        cloudTriggers.put(cloudTrigger);
                    }
                    // events is set only when at least one trigger exists, whereas conditionsinfo
                    // is set on every converted job.
                    characteristicInfo.put("events", cloudTriggers);
                }
                cloudJob.put("characteristicinfo", characteristicInfo);

                return cloudJob;
            }
        }
        return null;
    }
}
