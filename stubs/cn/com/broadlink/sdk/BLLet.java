/*
 * Stand-in for the vendor SDK, which cannot be had here. Its devices are simulated in memory, read
 * at init from the JSON file that the system property "blsdk.devices" or the environment variable
 * BLSDK_DEVICES names (default stubs/sdk-devices.json): each with did, mac, pid, name, type, its
 * params and values, its profile, its sub-devices, and whether it is configured yet. Its cloud is
 * the HTTP stand-in at BLApiUrls' base URL. Sign-in is a plain stand-in: any user name logs in. No
 * licence is judged and no key is made; the licence id comes from the system property
 * "blsdk.licenseid" or BLSDK_LICENSE_ID, empty by default.
 */
package cn.com.broadlink.sdk;

import android.content.Context;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLAccountTrustManager;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.BLDeviceProbeRtcListener;
import cn.com.broadlink.sdk.interfaces.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyBaseInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyDeviceInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyModuleInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyRoomInfo;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;
import cn.com.broadlink.sdk.result.family.BLAllFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLFamilyBaseInfoListResult;
import cn.com.broadlink.sdk.result.family.BLFamilyInfoResult;
import cn.com.broadlink.sdk.result.family.BLManageRoomResult;
import cn.com.broadlink.sdk.result.family.BLModuleControlResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every device and sub-device from the init file as mutable JSON in one map keyed by did,
 * and guards that map and the JSON objects in it with the same lock for all reads and writes.
 * Control, passthrough, state and sub-device calls find a device only after init and after
 * addDevice has registered its did, while queryDeviceData and subDevScanStop need only init.
 * Configuring a device marks the first unconfigured entry and runs a probe round at once, so the
 * listeners hear of it before deviceConfig or deviceAPConfig returns. Login sets the user id and
 * session that every Family and IRCode cloud post sends as headers, and a null or unparsable reply
 * becomes ERR_CLOUD.
 */
public final class BLLet {
    static final int ERR_NOT_INIT = -3005;
    static final int ERR_NO_DEVICE = -3104;
    static final int ERR_NO_SCRIPT = -3103;
    static final int ERR_CLOUD = -3006;

    private static final Map<String, JSONObject> simulated = new LinkedHashMap<String, JSONObject>();
    private static final List<BLAPInfo> accessPoints = new ArrayList<BLAPInfo>();
    private static boolean initialised;

    private BLLet() {
    }

    public static void init(Context context, String license, String channel, BLConfigParam configParam) {
        String env = System.getenv("BLSDK_DEVICES");
        String file = System.getProperty("blsdk.devices", env != null ? env : "stubs/sdk-devices.json");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            synchronized (simulated) {
                simulated.clear();
                accessPoints.clear();
                JSONArray devices = data.getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    simulated.put(device.getString("did"), device);
                    JSONArray subs = device.optJSONArray("subDevices");
                    for (int j = 0; subs != null && j < subs.length(); j++) {
                        simulated.put(subs.getJSONObject(j).getString("did"), subs.getJSONObject(j));
                    }
                }
                JSONArray aps = data.optJSONArray("aps");
                for (int i = 0; aps != null && i < aps.length(); i++) {
                    accessPoints.add(new BLAPInfo(aps.getJSONObject(i).getString("ssid"), aps.getJSONObject(i).optInt("type")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read devices file " + file, e);
        }
        initialised = true;
    }

    public static void finish() {
        Controller.stopProbe();
        initialised = false;
    }

    public static String getLicenseId() {
        String env = System.getenv("BLSDK_LICENSE_ID");
        return System.getProperty("blsdk.licenseid", env != null ? env : "");
    }

    static <T extends BLBaseResult> T result(T result, int status, String msg) {
        result.setStatus(status);
        result.setMsg(msg);
        return result;
    }

    static JSONObject device(String did) {
        synchronized (simulated) {
            return initialised && did != null ? simulated.get(did) : null;
        }
    }

    static BLDNADevice toDevice(JSONObject d) {
        BLDNADevice device = new BLDNADevice();
        device.setDid(d.optString("did"));
        device.setPid(d.optString("pid"));
        device.setMac(d.optString("mac"));
        device.setName(d.optString("name"));
        device.setType(d.optInt("type"));
        device.setKey(d.optString("key", null));
        device.setNewconfig(d.optBoolean("newconfig"));
        device.setFreshStateTime(System.currentTimeMillis());
        return device;
    }

    public static final class Controller {
        private static BLDeviceScanListener scanListener;
        private static final List<BLDeviceProbeRtcListener> rtcListeners = new CopyOnWriteArrayList<BLDeviceProbeRtcListener>();
        private static final Map<String, BLDNADevice> added = new HashMap<String, BLDNADevice>();
        private static volatile Thread probe;

        public static void setOnDeviceScanListener(BLDeviceScanListener listener) {
            scanListener = listener;
        }

        public static void addDeviceProbeRtcListener(BLDeviceProbeRtcListener listener) {
            rtcListeners.add(listener);
        }

        /** Reports each configured device every second until stopProbe, the first round at once. */
        public static void startProbe() {
            probeRound();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (probe == Thread.currentThread()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        probeRound();
                    }
                }
            }, "BLLet probe");
            thread.setDaemon(true);
            probe = thread;
            thread.start();
        }

        public static void stopProbe() {
            Thread thread = probe;
            probe = null;
            if (thread != null) {
                thread.interrupt();
            }
        }

        private static void probeRound() {
            List<JSONObject> found = new ArrayList<JSONObject>();
            synchronized (simulated) {
                for (JSONObject d : simulated.values()) {
                    if (d.optBoolean("configured", true) && !d.optBoolean("subDevice")) {
                        found.add(d);
                    }
                }
            }
            for (JSONObject d : found) {
                BLDNADevice device = toDevice(d);
                if (scanListener != null) {
                    scanListener.onDeviceUpdate(device, d.optBoolean("newconfig"));
                }
                for (BLDeviceProbeRtcListener listener : rtcListeners) {
                    listener.onDeviceRefresh(device);
                }
            }
        }

        public static void addDevice(BLDNADevice device) {
            synchronized (added) {
                added.put(device.getDid(), device);
            }
        }

        private static JSONObject reachable(String did) {
            synchronized (added) {
                return added.containsKey(did) ? device(did) : null;
            }
        }

        public static int queryDeviceState(String did) {
            JSONObject d = reachable(did);
            return d != null && d.optBoolean("configured", true) ? 1 : 0;
        }

        public static BLStdControlResult dnaControl(String did, String sdid, String params, String extend) {
            try {
                JSONObject json = new JSONObject(params);
                BLStdControlParam param = new BLStdControlParam();
                param.setAct(json.optString("act"));
                JSONArray names = json.optJSONArray("params");
                JSONArray vals = json.optJSONArray("vals");
                for (int i = 0; names != null && i < names.length(); i++) {
                    param.getParams().add(names.getString(i));
                    ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
                    JSONArray items = vals == null ? null : vals.optJSONArray(i);
                    for (int j = 0; items != null && j < items.length(); j++) {
                        BLStdData.Value value = new BLStdData.Value();
                        value.setVal(items.getJSONObject(j).opt("val"));
                        value.setIdx(items.getJSONObject(j).optInt("idx"));
                        list.add(value);
                    }
                    param.getVals().add(list);
                }
                return dnaControl(did, sdid, param);
            } catch (JSONException e) {
                return result(new BLStdControlResult(), -3001, "params error: " + e.getMessage());
            }
        }

        /** "get" reads the named params (all when none is named); "set" stores their values. */
        public static BLStdControlResult dnaControl(String did, String sdid, BLStdControlParam param) {
            JSONObject d = reachable(sdid != null ? sdid : did);
            if (d == null) {
                return result(new BLStdControlResult(), ERR_NO_DEVICE, "device not found");
            }
            boolean set = "set".equals(param.getAct());
            if (!set && !"get".equals(param.getAct())) {
                return result(new BLStdControlResult(), -3002, "unknown act " + param.getAct());
            }
            BLStdData data = new BLStdData();
            synchronized (simulated) {
                try {
                    JSONObject values = d.optJSONObject("values");
                    if (values == null) {
                        values = new JSONObject();
                        d.put("values", values);
                    }
                    List<String> names = new ArrayList<String>(param.getParams());
                    if (!set && names.isEmpty()) {
                        for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
                            names.add(it.next());
                        }
                    }
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        if (set && i < param.getVals().size() && !param.getVals().get(i).isEmpty()) {
                            values.put(name, param.getVals().get(i).get(0).getVal());
                        }
                        if (!values.has(name)) {
                            return result(new BLStdControlResult(), -3002, "unknown param " + name);
                        }
                        BLStdData.Value value = new BLStdData.Value();
                        value.setVal(values.get(name));
                        value.setIdx(1);
                        ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
                        list.add(value);
                        data.getParams().add(name);
                        data.getVals().add(list);
                    }
                    if (set) {
                        JSONObject entry = new JSONObject().put("time", System.currentTimeMillis())
                                .put("params", new JSONArray(data.getParams())).put("values", new JSONObject(values.toString()));
                        JSONArray history = d.optJSONArray("history");
                        d.put("history", (history == null ? new JSONArray() : history).put(entry));
                    }
                } catch (JSONException e) {
                    return result(new BLStdControlResult(), -3001, e.getMessage());
                }
            }
            BLStdControlResult result = result(new BLStdControlResult(), 0, "success");
            result.setData(data);
            return result;
        }

        /** The simulated devices are loopback devices: each answers a frame with the same bytes. */
        public static BLPassthroughResult dnaPassthrough(String did, String sdid, byte[] data, String extend) {
            if (reachable(sdid != null ? sdid : did) == null) {
                return result(new BLPassthroughResult(), ERR_NO_DEVICE, "device not found");
            }
            BLPassthroughResult result = result(new BLPassthroughResult(), 0, "success");
            result.setData(data.clone());
            return result;
        }

        /** The changes that dnaControl "set" made, oldest first. */
        public static BLBaseBodyResult queryDeviceData(String did, String familyId, String startTime, String endTime, String type) {
            JSONObject d = device(did);
            if (d == null) {
                return result(new BLBaseBodyResult(), ERR_NO_DEVICE, "device not found");
            }
            BLBaseBodyResult result = result(new BLBaseBodyResult(), 0, "success");
            synchronized (simulated) {
                JSONArray history = d.optJSONArray("history");
                result.setResponseBody(String.valueOf(history == null ? new JSONArray() : history));
            }
            return result;
        }

        private static File scriptFile(String pid, String path) {
            return new File(path != null ? path : BLFileStorageUtils.mScriptPath + File.separator + pid + ".script");
        }

        /** Copies the profile of the simulated devices with this pid into the script folder. */
        public static BLBaseResult downloadScript(String pid) {
            String profile = null;
            synchronized (simulated) {
                for (JSONObject d : simulated.values()) {
                    if (pid.equals(d.optString("pid")) && d.has("profile")) {
                        profile = d.optJSONObject("profile").toString();
                    }
                }
            }
            if (profile == null) {
                return result(new BLBaseResult(), ERR_NO_SCRIPT, "no script for " + pid);
            }
            try {
                File file = scriptFile(pid, null);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), profile.getBytes(StandardCharsets.UTF_8));
                return result(new BLBaseResult(), 0, "success");
            } catch (Exception e) {
                return result(new BLBaseResult(), -3001, e.toString());
            }
        }

        public static BLProfileStringResult queryProfileByPid(String pid, String scriptPath) {
            File file = scriptFile(pid, scriptPath);
            if (!file.isFile()) {
                return result(new BLProfileStringResult(), ERR_NO_SCRIPT, "script not found");
            }
            try {
                BLProfileStringResult result = result(new BLProfileStringResult(), 0, "success");
                result.setProfile(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                return result;
            } catch (Exception e) {
                return result(new BLProfileStringResult(), -3001, e.toString());
            }
        }

        /**
         * Configures the first device not yet configured onto the network, as a new device, which
         * announces itself to the listeners at once, on the caller's thread.
         */
        private static JSONObject configure(String ssid) throws JSONException {
            JSONObject configured = null;
            synchronized (simulated) {
                for (JSONObject d : simulated.values()) {
                    if (configured == null && !d.optBoolean("configured", true)) {
                        configured = d.put("configured", true).put("newconfig", true).put("ssid", ssid);
                    }
                }
            }
            if (configured != null) {
                probeRound();
            }
            return configured;
        }

        public static BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param, int timeout) {
            try {
                JSONObject d = !initialised ? null : configure(param.getSsid());
                if (d == null) {
                    return result(new BLDeviceConfigResult(), -4000, "no device to configure");
                }
                BLDeviceConfigResult result = result(new BLDeviceConfigResult(), 0, "success");
                result.setDid(d.optString("did"));
                result.setDevaddr(d.optString("mac"));
                return result;
            } catch (JSONException e) {
                return result(new BLDeviceConfigResult(), -3001, e.toString());
            }
        }

        public static BLBaseResult deviceConfigCancel() {
            return result(new BLBaseResult(), 0, "success");
        }

        public static BLAPConfigResult deviceAPConfig(String ssid, String password, int type, String extend) {
            try {
                JSONObject d = !initialised || ssid.isEmpty() ? null : configure(ssid);
                if (d == null) {
                    return result(new BLAPConfigResult(), -4000, "no device in AP mode");
                }
                BLAPConfigResult result = result(new BLAPConfigResult(), 0, "success");
                result.setDid(d.optString("did"));
                result.setPid(d.optString("pid"));
                return result;
            } catch (JSONException e) {
                return result(new BLAPConfigResult(), -3001, e.toString());
            }
        }

        public static BLGetAPListResult deviceAPList(int timeout) {
            BLGetAPListResult result = result(new BLGetAPListResult(), 0, "success");
            result.getList().addAll(accessPoints);
            return result;
        }

        public static BLBaseResult subDevScanStart(String did, String pid) {
            JSONObject d = reachable(did);
            if (d == null) {
                return result(new BLBaseResult(), ERR_NO_DEVICE, "device not found");
            }
            synchronized (simulated) {
                try {
                    d.put("scanning", true);
                } catch (JSONException e) {
                    return result(new BLBaseResult(), -3001, e.toString());
                }
            }
            return result(new BLBaseResult(), 0, "success");
        }

        public static BLBaseResult subDevScanStop(String did) {
            JSONObject d = device(did);
            if (d != null) {
                synchronized (simulated) {
                    d.remove("scanning");
                }
            }
            return result(new BLBaseResult(), 0, "success");
        }

        /** Sub-devices that a running scan found and that are not added yet. */
        public static BLSubDevListResult devSubDevNewListQuery(String did, String pid, int start, int num) {
            return subDevList(did, pid, start, num, false);
        }

        public static BLSubDevListResult devSubDevListQuery(String did, int start, int num) {
            return subDevList(did, null, start, num, true);
        }

        private static BLSubDevListResult subDevList(String did, String pid, int start, int num, boolean wanted) {
            JSONObject d = reachable(did);
            if (d == null) {
                return result(new BLSubDevListResult(), ERR_NO_DEVICE, "device not found");
            }
            BLSubDevListResult result = result(new BLSubDevListResult(), 0, "success");
            List<BLDNADevice> all = new ArrayList<BLDNADevice>();
            synchronized (simulated) {
                JSONArray subs = d.optJSONArray("subDevices");
                for (int i = 0; subs != null && i < subs.length(); i++) {
                    JSONObject sub = subs.optJSONObject(i);
                    boolean matches = wanted ? sub.optBoolean("added")
                            : d.optBoolean("scanning") && !sub.optBoolean("added") && (pid == null || pid.equals(sub.optString("pid")));
                    if (matches) {
                        all.add(toDevice(sub));
                    }
                }
            }
            result.getData().setTotal(all.size());
            result.getData().getList().addAll(all.subList(Math.min(start, all.size()), Math.min(start + num, all.size())));
            return result;
        }

        public static BLBaseResult subDevAdd(String did, BLDNADevice subDevice) {
            return markSubDevice(did, subDevice.getDid(), true, new BLBaseResult());
        }

        public static BLSubdevResult subDevDel(String did, String sdid) {
            return markSubDevice(did, sdid, false, new BLSubdevResult());
        }

        private static <T extends BLBaseResult> T markSubDevice(String did, String sdid, boolean add, T result) {
            JSONObject d = reachable(did);
            JSONObject sub = device(sdid);
            synchronized (simulated) {
                JSONArray subs = d == null ? null : d.optJSONArray("subDevices");
                for (int i = 0; sub != null && subs != null && i < subs.length(); i++) {
                    if (subs.optJSONObject(i) == sub && sub.optBoolean("added") != add) {
                        try {
                            sub.put("added", add);
                        } catch (JSONException e) {
                            return result(result, -3001, e.toString());
                        }
                        return result(result, 0, "success");
                    }
                }
            }
            return result(result, ERR_NO_DEVICE, "sub-device not found");
        }
    }

    public static final class Account {
        private static final List<BLAccountLoginListener> listeners = new CopyOnWriteArrayList<BLAccountLoginListener>();
        static String userid;
        static String loginsession;

        public static void addLoginListener(BLAccountLoginListener listener) {
            listeners.add(listener);
        }

        public static BLLoginResult login(String username, String password) {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                return new BLLoginResult(-3002, "user name and password are needed", null, null);
            }
            userid = UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            loginsession = UUID.randomUUID().toString().replace("-", "");
            BLLoginResult result = new BLLoginResult(0, "success", userid, loginsession);
            for (BLAccountLoginListener listener : listeners) {
                listener.onLogin(result);
            }
            return result;
        }
    }

    /** Posts to the cloud stand-in with the logged-in user's identity. */
    static JSONObject cloud(String path, JSONObject body) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("userid", Account.userid);
        head.put("loginsession", Account.loginsession);
        String reply = post(path, head, body.toString());
        try {
            return reply == null ? null : new JSONObject(reply);
        } catch (JSONException e) {
            return null;
        }
    }

    static <T extends BLBaseResult> T cloudResult(T result, JSONObject reply) {
        if (reply == null) {
            return result(result, ERR_CLOUD, "Server has no return data");
        }
        return result(result, reply.optInt("error"), reply.optString("msg", null));
    }

    static String post(String url, Map<String, String> head, String body) {
        return new BLBaseHttpAccessor().post(BLApiUrls.url(url), head,
                body.getBytes(StandardCharsets.UTF_8), 30000, new BLAccountTrustManager());
    }

    public static final class Family {
        private static JSONObject call(String path, String familyId, String version, Object... pairs) {
            try {
                JSONObject body = new JSONObject().put("familyId", familyId).put("version", version);
                for (int i = 0; i < pairs.length; i += 2) {
                    body.put((String) pairs[i], pairs[i + 1]);
                }
                return cloud(path, body);
            } catch (JSONException e) {
                return null;
            }
        }

        private static BLFamilyInfoResult familyResult(JSONObject reply) {
            BLFamilyInfoResult result = cloudResult(new BLFamilyInfoResult(), reply);
            if (result.succeed()) {
                BLFamilyAllInfo family = new BLFamilyAllInfo(reply.optJSONObject("family"));
                result.setFamilyInfo(family.getFamilyInfo());
                result.getRoomInfos().addAll(family.getRoomInfos());
            }
            return result;
        }

        public static BLFamilyInfoResult createDefaultFamily(String name, String country, String province, String city) {
            return familyResult(call("/family/create", null, null, "name", name, "country", country, "province", province, "city", city));
        }

        public static BLFamilyInfoResult modifyFamilyInfo(BLFamilyInfo info) {
            return familyResult(call("/family/modify", info.getFamilyId(), info.getFamilyVersion(), "family", info.toJson()));
        }

        public static BLBaseResult delFamily(String familyId, String version) {
            return cloudResult(new BLBaseResult(), call("/family/delete", familyId, version));
        }

        public static BLFamilyBaseInfoListResult queryLoginUserFamilyBaseInfoList() {
            JSONObject reply = call("/family/list", null, null);
            BLFamilyBaseInfoListResult result = cloudResult(new BLFamilyBaseInfoListResult(), reply);
            JSONArray families = result.succeed() ? reply.optJSONArray("families") : null;
            for (int i = 0; families != null && i < families.length(); i++) {
                result.getInfoList().add(new BLFamilyBaseInfo(families.optJSONObject(i)));
            }
            return result;
        }

        public static BLAllFamilyInfoResult queryAllFamilyInfos(String[] familyIds) {
            JSONObject reply = call("/family/detail", null, null, "familyIds", new JSONArray(java.util.Arrays.asList(familyIds)));
            BLAllFamilyInfoResult result = cloudResult(new BLAllFamilyInfoResult(), reply);
            JSONArray families = result.succeed() ? reply.optJSONArray("families") : null;
            for (int i = 0; families != null && i < families.length(); i++) {
                result.getAllInfos().add(new BLFamilyAllInfo(families.optJSONObject(i)));
            }
            return result;
        }

        private static BLModuleControlResult moduleResult(JSONObject reply) {
            BLModuleControlResult result = cloudResult(new BLModuleControlResult(), reply);
            if (result.succeed()) {
                result.setVersion(reply.optString("version", null));
                result.setModuleId(reply.optString("moduleId", null));
            }
            return result;
        }

        public static BLModuleControlResult addModuleToFamily(BLFamilyModuleInfo module, BLFamilyInfo family,
                BLFamilyDeviceInfo device, BLFamilyDeviceInfo subDevice) {
            return moduleResult(call("/family/module/add", family.getFamilyId(), family.getFamilyVersion(), "module", module.toJson(),
                    "device", device == null ? null : device.toJson(), "subDevice", subDevice == null ? null : subDevice.toJson()));
        }

        public static BLModuleControlResult delModuleFromFamily(String moduleId, String familyId, String version) {
            return moduleResult(call("/family/module/delete", familyId, version, "moduleId", moduleId));
        }

        public static BLModuleControlResult modifyModuleFromFamily(BLFamilyModuleInfo module, String familyId, String version) {
            return moduleResult(call("/family/module/modify", familyId, version, "module", module.toJson()));
        }

        public static BLModuleControlResult moveModuleRoomFromFamily(String moduleId, String roomId, String familyId, String version) {
            return moduleResult(call("/family/module/move", familyId, version, "moduleId", moduleId, "roomId", roomId));
        }

        public static BLManageRoomResult manageFamilyRooms(String familyId, String version, List<BLFamilyRoomInfo> rooms) {
            JSONArray array = new JSONArray();
            for (BLFamilyRoomInfo room : rooms) {
                array.put(room.toJson());
            }
            JSONObject reply = call("/family/rooms", familyId, version, "rooms", array);
            BLManageRoomResult result = cloudResult(new BLManageRoomResult(), reply);
            if (result.succeed()) {
                result.setFamilyVersion(reply.optString("version", null));
            }
            return result;
        }

        public static String familyHttpPost(String url, Map<String, String> head, String body) {
            return post(url, head, body);
        }
    }

    public static final class Product {
        public static String productHttpPost(String url, Map<String, String> head, String body) {
            return post(url, head, body);
        }
    }

    public static final class IRCode {
        private static BLBaseBodyResult body(String path, JSONObject request) {
            JSONObject reply = cloud(path, request);
            BLBaseBodyResult result = cloudResult(new BLBaseBodyResult(), reply);
            if (reply != null) {
                result.setResponseBody(reply.toString());
            }
            return result;
        }

        public static BLBaseBodyResult requestIRCodeDeviceBrands(int categoryId) {
            try {
                return body("/ircode/brands", new JSONObject().put("categoryid", categoryId));
            } catch (JSONException e) {
                return result(new BLBaseBodyResult(), -3001, e.toString());
            }
        }

        public static BLBaseBodyResult requestSTBProvider(String country, String province, String city) {
            try {
                return body("/ircode/providers", new JSONObject().put("country", country).put("province", province).put("city", city));
            } catch (JSONException e) {
                return result(new BLBaseBodyResult(), -3001, e.toString());
            }
        }
    }
}
