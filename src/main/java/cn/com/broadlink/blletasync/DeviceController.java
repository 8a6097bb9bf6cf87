/*
 * Turns JSON request strings into BLLet.Controller calls for device discovery, Wi-Fi provisioning,
 * direct and IR control, profile and history queries, and sub-device management. Each outcome
 * becomes a ResponseBuilder response string, which is either returned or handed to a
 * DeviceConfigCallback or SubDeviceManagementCallback. A lazily created singleton holds a volatile
 * map of discovered devices. queryDevices, startEasyConfig, findDevice and ConfigThread read that
 * map, and removeStaleDevices prunes it. mConfigThread marks a provisioning run in progress, and
 * while it is set new EasyConfig, AP config and scan requests get -3008. Devices travel as JSON
 * with an encoded cookie, and parseDevice and deviceToJson convert between that form and
 * BLDNADevice.
 */
package cn.com.broadlink.blletasync;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLDateUtils;
import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLFileUtils;
import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;
import cn.com.broadlink.blletasync.callback.DeviceConfigCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceManagementCallback;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubDevListResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceController implements Serializable
{
    /**
     * Created on the first getInstance call and then shared by every caller in the process.
     */
    private static DeviceController    mInstance;

    /**
     * Discovered devices, looked up by did in queryDevices and parseDevice. Only the reference is
     * volatile. queryDevices and startEasyConfig copy the map before reading it, while findDevice
     * and ConfigThread iterate the live map.
     */
    volatile HashMap<String, BLDNADevice> devices          = new HashMap<String, BLDNADevice>();

    /**
     * Set by startEasyConfig and cleared only by stopConfig. While it is non-null,
     * startEasyConfig, startApConfig, the APConfig branch and queryDevices answer -3008 instead of
     * starting work.
     */
    volatile Thread                    mConfigThread;

    /**
     * Loop flag for ConfigThread's search. startEasyConfig resets it to false, and a successful
     * match or stopConfig sets it to true.
     */
    private volatile boolean           mStopConfig         = false;

    /**
     * Milliseconds slept between polls, both in ConfigThread's search and in the five-try
     * sub-device loops, which can therefore sleep up to 5 × 3000 = 15000 ms.
     */
    private final static int           CONFIG_DEVICE_DELAY = 3000;

    /**
     * Page size for sub-device list queries. The first page is fetched at offset 0 and further
     * pages at offsets 5, 10, and so on.
     */
    private static final int           DEFAULT_LIST_NUM    = 5;

    /**
     * The four state keys the URL-based IR path requires in the control params. A request missing
     * any of them gets -3002.
     */
    private static final String        KEY_AC_POWER        = "rm_acpwr";
    private static final String        KEY_AC_TEMPERATURE  = "rm_actemperature";
    private static final String        KEY_AC_MODE         = "rm_acmode";
    private static final String        KEY_AC_WIND_SPEED   = "rm_acwindspeed";
    
    /**
     * A request "type" equal to this value (10) routes IR control to code generation from a
     * downloaded code file instead of a lookup in the context array.
     */
    static final int                   TYPE_IR_DEVICE_BY_URL   = 0x0000000A;

    /**
     * Age in milliseconds after which removeStaleDevices drops a device whose fresh-state time is
     * set.
     */
    private static final int           TIMEOUT             = 15000;

    /**
     * Creation is guarded by the class lock, so two threads racing on the first call still share
     * one instance.
     */
    public static DeviceController getInstance()
    {
        synchronized (DeviceController.class)
        {
            if (mInstance == null)
            {
                mInstance = new DeviceController();
            }
        }
        return mInstance;
    }

    /**
     * Starts probing, then registers scan and RTC listeners that are each given this controller.
     * Calling it twice registers the listeners again.
     */
    private void startDeviceScan()
    {
        BLLet.Controller.startProbe();
        BLLet.Controller.setOnDeviceScanListener(new DeviceScanListener(this));

        BLLet.Controller.addDeviceProbeRtcListener(new DeviceProbeRtcListener(this));
    }

    /**
     * Removes devices whose last fresh-state time is non-zero and more than TIMEOUT old. A time of
     * 0 is kept indefinitely. For example, a device freshened at 100000 is dropped at now = 115001
     * but kept at 115000, because the test is strictly greater than.
     */
    private void removeStaleDevices()
    {
        Iterator<Map.Entry<String, BLDNADevice>> iter = devices.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, BLDNADevice> entry = iter.next();
            BLDNADevice val = entry.getValue();
            Long freshTime = val.getFreshStateTime();
            if (freshTime != 0 && System.currentTimeMillis() - freshTime > TIMEOUT)
            {
                // Removal goes through the iterator so the loop can go on without a
                // ConcurrentModificationException.
                iter.remove();
            }
        }
    }

    /**
     * Only stops probing. The listeners registered in startDeviceScan stay attached.
     */
    public static void stopDeviceScan()
    {
        BLLet.Controller.stopProbe();
    }

    /**
     * 配置设备
     */
    @SuppressWarnings("unused")
    private void handleConfigAction(String type, String param, DeviceConfigCallback callback) throws Exception
    {
        // Dispatches a provisioning request by type: EasyConfig, EasyConfigCancel, APConfig,
        // APList, ScanDevices, and -3007 for anything else. param is optional JSON, and a non-JSON
        // param throws from the JSONObject constructor before any dispatch. Results go to the
        // callback, either synchronously or from a worker thread for APList and EasyConfig.
        JSONObject requestJson = null;
        if (param != null)
        {
            requestJson = new JSONObject(param);
        }

        if (type.equals("EasyConfig"))
        {
            startEasyConfig(requestJson, callback);
        }
        else if (type.equals("EasyConfigCancel"))
        {
            // Cancels the SDK-side configuration first, then clears the local thread state so a
            // new EasyConfig can start. Success is reported as 0 without waiting for the
            // ConfigThread to finish.
            BLLet.Controller.deviceConfigCancel();
            stopConfig();
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder.build(0));
            }
        }

        else if (type.equals("APConfig"))
        {

            // Runs the same checks and SDK call as startApConfig, inline.
            if (mConfigThread != null)
            {
                if (callback != null)
                {
                    callback.configProgress(ResponseBuilder
                            .build(-3008));
                }
                return;
            }

            if (requestJson == null)
            {
                if (callback != null)
                {
                    callback.configProgress(ResponseBuilder
                            .build(-3002));
                }
                return;
            }

            // deviceAPConfig returns its result directly, so this branch blocks the caller until
            // AP configuration ends. Missing keys become "" for ssid and password and 0 for type.
            BLAPConfigResult result = BLLet.Controller.deviceAPConfig(
                    requestJson.optString("ssid"),
                    requestJson.optString("password"),
                    requestJson.optInt("type", 0), null);

            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("msg", result.getMsg());
            // "msg" is always present, while "did" and "pid" are added only on success.
            if (result.succeed())
            {
                responseMap.put("did", result.getDid());
                responseMap.put("pid", result.getPid());
            }

            if (callback != null)
            {
                callback.configProgress(ResponseBuilder.build(result.getStatus(),
                        responseMap));
            }
        }
        else if (type.equals("APList"))
        {
            // A missing param or "timeout" reads as 0. The AP scan runs on its own thread, so the
            // caller returns at once.
            int timeout = requestJson == null ? 0 : requestJson.optInt("timeout");
            new ApListThread(timeout, callback).start();

        }
        else if (type.equals("ScanDevices"))
        {
            // ScanDevices only reads the devices already collected by the scan listeners; it does
            // not start a new probe.
            queryDevices(requestJson, callback);
        }
        else
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3007));
            }
        }
    }

    /**
     * 操作设备
     */
    @SuppressWarnings("unused")
    private String handleDeviceAction(String type, String body, String profileStr, String param)
            throws Exception
    {
        // Handles one device request synchronously and returns the response string. body must
        // contain "deviceInfo", otherwise -3002 is returned, and its top-level "type" chooses the
        // DevControl path. profileStr may carry a second "deviceInfo", which then addresses a
        // sub-device of the first.
        JSONObject requestJson = new JSONObject(body);
        JSONObject deviceJson = requestJson.optJSONObject("deviceInfo");
        int deviceType = requestJson.optInt("type");

        if (deviceJson == null)
        {
            return ResponseBuilder.build(-3002);
        }

        // parseDevice returns the cached BLDNADevice when its did is already in devices, and
        // otherwise builds one from the JSON and its cookie. Registering it with the SDK comes
        // before any call that addresses it by did.
        BLDNADevice device = parseDevice(deviceJson);
        BLLet.Controller.addDevice(device);

        // Stays null unless profileStr holds a "deviceInfo" object, in which case each branch
        // below targets the sub-device's did or pid.
        BLDNADevice subDevice = null;
        if (!TextUtils.isEmpty(profileStr))
        {
            JSONObject subDeviceJson = new JSONObject(profileStr).optJSONObject("deviceInfo");
            if (subDeviceJson != null)
            {
                subDevice = parseDevice(subDeviceJson);
                BLLet.Controller.addDevice(subDevice);
            }
        }

        if (type.equals("DevControl"))
        {
            // Types 1 and 3 are controlled directly, the others through IR codes
            if (deviceType == 3 || deviceType == 1)
            {
                // param is passed to dnaControl unchanged. On failure responseMap stays null, so
                // the response holds only the status.
                BLStdControlResult result = BLLet.Controller.dnaControl(device.getDid(),subDevice==null?null:subDevice.getDid(), param, null);
                HashMap<String, Object> responseMap = null;
                if(result.succeed())
                {
                    responseMap = new HashMap<String, Object>();
                    responseMap.put("data", stdDataToJson(result.getData()));
                }
                return ResponseBuilder.build(result.getStatus(), responseMap);
            }
            else
            {
            	// context holds either a JSON array of function/code entries or a JSON object with
            	// "codeUrl". The type check below decides which form is parsed.
            	String context = requestJson.optString("context");
                if (device == null || param == null || context==null)
                {
                    return ResponseBuilder.build(-3002);
                }
                if(requestJson.optInt("type")==TYPE_IR_DEVICE_BY_URL)
                {
                	return controlIrDeviceByUrl(device, context, param);
                }
                return controlIrDevice(device,context,param);
            }
        }
        else if (type.equals("QueryProfile"))
        {
            // scriptPath stays null when param is absent or lacks the key. The sub-device's pid,
            // if present, replaces the parent's.
            String scriptPath = null;
            if (param != null)
            {
                scriptPath = new JSONObject(param).optString("scriptPath", null);
            }
            String pid = device.getPid();
            if (subDevice != null)
            {
                pid = subDevice.getPid();
            }
            BLProfileStringResult result = BLLet.Controller.queryProfileByPid(pid, scriptPath);
            // When the first profile lookup returns -3103, the script for that pid is downloaded
            // and the lookup runs once more. If the download fails, the -3103 result is reported.
            if (result.getStatus() == -3103 && BLLet.Controller.downloadScript(pid).succeed())
            {
                result = BLLet.Controller.queryProfileByPid(pid, scriptPath);
            }

            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("msg", result.getMsg());
            if (result.succeed())
            {
                responseMap.put("profile", result.getProfile());
            }
            return ResponseBuilder.build(result.getStatus(), responseMap);

        }
        else if (type.equals("DevPassthough"))
        {

            if (device == null || param == null)
            {
                return ResponseBuilder.build(-3002);
            }

            // "data" is base64 without line breaks. It is decoded to bytes for the passthrough,
            // and the reply bytes are encoded back the same way.
            String data = new JSONObject(param).optString("data", null);

            BLPassthroughResult result = BLLet.Controller.dnaPassthrough(device.getDid(),subDevice ==null?null:subDevice.getDid(),
                    Base64.decode(data, Base64.NO_WRAP), null);

            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("msg", result.getMsg());
            if (result.succeed())
            {
                responseMap.put("data", Base64.encodeToString(result.getData(), Base64.NO_WRAP));
            }
            return ResponseBuilder.build(result.getStatus(), responseMap);
    
        }
        else if (type.equals("DevStateQuery"))
        {
            // Queries the sub-device's state when one was given. This branch always answers status
            // 0 with "msg" success and the integer state.
            String did = device.getDid();
            int state = BLLet.Controller.queryDeviceState(subDevice == null ? did : subDevice.getDid());
            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("msg", "success");
            responseMap.put("state", state);
            return ResponseBuilder.build(0, responseMap);
        }
        else if (type.equals("GetDeviceHistory"))
        {
            if (device == null || param == null)
            {
                return ResponseBuilder.build(-3002);
            }
            String did = device.getDid();

            String devDid = subDevice == null ? did : subDevice.getDid();

            // All four query fields default to null when absent and are passed to queryDeviceData
            // as they are.
            JSONObject paramJson = new JSONObject(param);
            String reportType = paramJson.optString("reportType", null);
            String startTime = paramJson.optString("startTime", null);
            String endTime = paramJson.optString("endTime", null);

            BLBaseBodyResult result = BLLet.Controller.queryDeviceData(devDid, paramJson.optString("familyId", null), startTime,
                    endTime, reportType);

            HashMap<String, Object> responseMap;
            if (result != null)
            {

                responseMap = new HashMap<String, Object>();
                responseMap.put("msg", result.getMsg());
                if (result.succeed())
                {
                    responseMap.put("data", result.getResponseBody());
                }
                return ResponseBuilder.build(result.getStatus(), responseMap);

            }
            // When the SDK returns no result, the method returns null instead of a response
            // string, so callers must handle a null return.
            return null;
        }
        return ResponseBuilder.build(-3007);
    }

    /**
     * 管理子设备
     */
    @SuppressWarnings({ "unused", "unchecked" })
    private void handleSubDeviceAction(String type, String body, String param,
            SubDeviceManagementCallback callback) throws Exception
    {
        // Resolves the parent device from body's "deviceInfo" (-3002 if absent) and dispatches
        // AddSubDevice, DelSubDevice or QuerySubDevice. Unknown types get -3007. param is optional
        // here and checked by each handler; add and query answer later from worker threads, delete
        // answers on the caller's thread.
        JSONObject requestJson = null;
        if (param != null)
        {
            requestJson = new JSONObject(param);
        }

        JSONObject deviceJson = new JSONObject(body).optJSONObject("deviceInfo");

        if (deviceJson == null)
        {
            if (callback != null)
            {
                callback.onPostExecute(ResponseBuilder
                        .build(-3002));
            }
            return;
        }

        BLDNADevice device = parseDevice(deviceJson);
        // The parent must be registered with the SDK before any sub-device scan, add or delete
        // call addresses it by did.
        BLLet.Controller.addDevice(device);

        if (type.equals("AddSubDevice"))
        {
            addSubDevice(device, requestJson, callback);
        }
        else if (type.equals("DelSubDevice"))
        {
            deleteSubDevice(device, requestJson, callback);
        }
        else if (type.equals("QuerySubDevice"))
        {
            querySubDevices(device, requestJson, callback);
        }
        else
        {
            if (callback != null)
            {
                callback.onPostExecute(ResponseBuilder
                        .build(-3007));
            }
        }
    }

    /**
     * Runs the add-sub-device flow off the caller's thread. It starts a sub-device scan on the
     * parent, polls the new-sub-device list, stops the scan, chooses one entry, adds it to the
     * parent, and reports the added sub-device's JSON or a status through onPostExecute.
     */
    final class AddSubDeviceThread extends Thread
    {
        private String                     did      = null;
        private String                     pid      = null;
        private SubDeviceManagementCallback callback = null;

        public AddSubDeviceThread(String did, String pid, SubDeviceManagementCallback callback)
        {
            super();
            this.did = did;
            this.pid = pid;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            // Thread.run does nothing when no Runnable was supplied, so this call has no effect on
            // the flow.
            super.run();

            BLBaseResult scanStartResult = BLLet.Controller.subDevScanStart(did, pid);
            if (!scanStartResult.succeed())
            {
                if (callback != null)
                {
                    callback.onPostExecute(ResponseBuilder.build(scanStartResult
                            .getStatus()));
                    return;
                }
            }

            BLSubDevListResult queryResult = null;

            // Up to five polls. A poll that yields a successful, non-empty list ends the loop.
            // Otherwise the thread sleeps 3 s, including after the fifth try, so giving up takes
            // about 15 s of sleeping plus query time.
            for (int i = 0; i < 5; i++)
            {
                queryResult = queryAllNewSubDevices(did, pid);

                if (queryResult != null && queryResult.succeed() && queryResult.getData() != null
                        && !queryResult.getData().getList().isEmpty())
                {
                    break;
                }
                SystemClock.sleep(CONFIG_DEVICE_DELAY);
            }

            // Reports the last query's status, or -4000 when the SDK returned no result object at
            // all.
            if (queryResult == null || !queryResult.succeed() || queryResult.getData() == null
                    || queryResult.getData().getList().isEmpty())
            {
                BLLet.Controller.subDevScanStop(did);
                if (callback != null)
                {
                    callback.onPostExecute(ResponseBuilder
                            .build(queryResult != null ? queryResult.getStatus() : -4000));
                }
                return;
            }

            BLLet.Controller.subDevScanStop(did);

            List<BLDNADevice> foundSubDevices = queryResult.getData().getList();

            BLDNADevice subDevice = null;

            // A single result is taken regardless of its pid, and with no pid filter the first
            // result is taken. The loop below then prefers the first entry whose pid matches. For
            // example, with pid "A" and results [B], B is still chosen.
            if (foundSubDevices.size() == 1 || (pid == null && foundSubDevices.size() > 0))
            {
                subDevice = foundSubDevices.get(0);
            }

            for (BLDNADevice n : foundSubDevices)
            {
                if (pid == null || pid != null && n.getPid().equals(pid))
                {
                    subDevice = n;
                    break;
                }
            }
            if (subDevice == null)
            {
                if (callback != null)
                {
                    callback.onPostExecute(ResponseBuilder
                            .build(-3103));
                }
                return;
            }
            
            // Only the chosen entry is added. The JSON sent back has the same shape deviceToJson
            // builds, wrapped under "subDeviceInfo".
            BLBaseResult addSubDevResult = BLLet.Controller.subDevAdd(did, subDevice);
            if (addSubDevResult.succeed())
            {
                if (callback != null)
                {
                    try
                    {
                        JSONObject deviceInfoJson = new JSONObject();
                        JSONObject cookieJson = new JSONObject();
                        cookieJson.put("lock", subDevice.isLock());
                        cookieJson.put("type", subDevice.getType());
                        cookieJson.put("password", subDevice.getPassword());
                        cookieJson.put("id", subDevice.getId());
                        cookieJson.put("key", subDevice.getKey());
                        cookieJson.put("extend", subDevice.getExtend());
                        deviceInfoJson.put("did", subDevice.getDid());
                        deviceInfoJson.put("pid", subDevice.getPid());
                        deviceInfoJson.put("mac", subDevice.getMac());
                        deviceInfoJson.put("name", subDevice.getName());
                        deviceInfoJson.put("cookie", ResponseBuilder.encodeCookie(cookieJson.toString()));

                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("subDeviceInfo", deviceInfoJson);

                        callback.onPostExecute(ResponseBuilder.build(
                                0, resultMap));
                    }
                    catch (Exception e)
                    {
                        callback.onPostExecute(ResponseBuilder
                                .build(-3001));
                    }
                }

            }
            else
            {
                if (callback != null)
                {
                    callback.onPostExecute(ResponseBuilder.build(addSubDevResult.getStatus()));
                }
            }
        }

    }

    /**
     * 添加子设备
     */
    private void addSubDevice(BLDNADevice parent, JSONObject param,
            SubDeviceManagementCallback callback)
    {
        // Requires param (-3002 otherwise). "pid" is optional, and when absent any discovered
        // sub-device type is acceptable. The work runs on AddSubDeviceThread, so the result
        // arrives later through the callback.
        if (param == null)
        {
            if (callback != null)
            {
                callback.onPostExecute(ResponseBuilder
                        .build(-3002));
            }
            return;
        }
        String pid = param.optString("pid", null);
        new AddSubDeviceThread(parent.getDid(), pid, callback).start();
    }
    
    /**
     * Fetches every new sub-device page and merges them into the first page's list, which is
     * returned. If the first page fails or has no list, it is returned as it is and the callers
     * treat it as no result.
     */
    private static BLSubDevListResult queryAllNewSubDevices(String did, String pid)
    {
        BLSubDevListResult queryResult = BLLet.Controller.devSubDevNewListQuery(did, pid, 0,
                DEFAULT_LIST_NUM);
        if (queryResult == null || !queryResult.succeed() || queryResult.getData() == null
                || queryResult.getData().getList() == null)
        {
            return queryResult;
        }
        int total = queryResult.getData().getTotal();
        // Extra pages = ceil(total / 5) − 1. For total 12: 12 / 5 = 2 with remainder 2, so 2 pages
        // at offsets 5 and 10. For total 10: 2 − 1 = 1 page at offset 5.
        if (total > DEFAULT_LIST_NUM)
        {
            int page = total / DEFAULT_LIST_NUM;
            if (total % DEFAULT_LIST_NUM == 0)
            {
                page--;
            }

            for (int i = 0; i < page; i++)
            {
                BLSubDevListResult result = BLLet.Controller.devSubDevNewListQuery(did, pid,
                        DEFAULT_LIST_NUM + DEFAULT_LIST_NUM * i, DEFAULT_LIST_NUM);
                if (result == null || !result.succeed() || result.getData() == null
                        || result.getData().getList() == null)
                {
                    // A failed later page is skipped, so the merged list can hold fewer than total
                    // entries without any error being reported.
                    continue;
                }
                // Appends into the list object held by the first result, so the returned result
                // carries the merged list.
                queryResult.getData().getList().addAll(result.getData().getList());
            }
        }
        return queryResult;
    }
   
    /**
     * Polls the parent's full sub-device list up to five times, 3 s apart, on its own thread. Each
     * device is reported as deviceToJson output under "list".
     */
    final class SubDeviceListThread extends Thread
    {
        private String                      did      = null;
        private SubDeviceManagementCallback callback = null;

        public SubDeviceListThread(String did, SubDeviceManagementCallback callback)
        {
            super();
            this.did = did;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            super.run();
            BLSubDevListResult queryResult = null;

            for (int i = 0; i < 5; i++)
            {
                // A successful but empty list counts as a miss and is polled again. After five
                // misses the last result is reported.
                queryResult = queryAllSubDevices(did);
                if (queryResult != null && queryResult.succeed() && queryResult.getData() != null
                        && !queryResult.getData().getList().isEmpty())
                {
                    break;
                }
                SystemClock.sleep(CONFIG_DEVICE_DELAY);
            }
            List<BLDNADevice> subDevices = queryResult != null && queryResult.getData() != null
                    ? queryResult.getData().getList() : null;
            if (queryResult != null && queryResult.succeed())
            {
                if (callback != null)
                {
                    try
                    {
                        JSONArray subDeviceList = new JSONArray();
                        if (subDevices != null && !subDevices.isEmpty())
                        {
                            for (BLDNADevice subDevice : subDevices)
                            {
                                subDeviceList.put(deviceToJson(subDevice));
                            }
                        }
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("list", subDeviceList);

                        callback.onPostExecute(ResponseBuilder.build(
                                0, resultMap));
                    }
                    catch (Exception e)
                    {
                        callback.onPostExecute(ResponseBuilder
                                .build(-3001));
                    }
                }

            }
            else
            {
                if (callback != null)
                {
                    callback.onPostExecute(ResponseBuilder
                            .build(queryResult != null ? queryResult.getStatus() : -4000));
                }
            }
        }

    }

    /**
     * Same paging rule as queryAllNewSubDevices, over the full sub-device list instead of newly
     * found ones and without a pid filter.
     */
    private static BLSubDevListResult queryAllSubDevices(String did)
    {
        BLSubDevListResult queryResult = BLLet.Controller.devSubDevListQuery(did, 0,
                DEFAULT_LIST_NUM);
        if (queryResult == null || !queryResult.succeed() || queryResult.getData() == null
                || queryResult.getData().getList() == null)
        {
            return queryResult;
        }
        int total = queryResult.getData().getTotal();
        if (total > DEFAULT_LIST_NUM)
        {
            int page = total / DEFAULT_LIST_NUM;
            if (total % DEFAULT_LIST_NUM == 0)
            {
                page--;
            }

            for (int i = 0; i < page; i++)
            {
                BLSubDevListResult result = BLLet.Controller.devSubDevListQuery(did,
                        DEFAULT_LIST_NUM + DEFAULT_LIST_NUM * i, DEFAULT_LIST_NUM);
                if (result == null || !result.succeed() || result.getData() == null
                        || result.getData().getList() == null)
                {
                    continue;
                }
                queryResult.getData().getList().addAll(result.getData().getList());
            }
        }
        return queryResult;
    }
    
    /**
     * 删除子设备
     */
    private static void deleteSubDevice(BLDNADevice parent, JSONObject param,
            SubDeviceManagementCallback callback)
    {
        // Runs synchronously on the caller's thread. "sDid" names the sub-device to remove from
        // the parent and is passed as null when absent. The reply holds only the SDK status and
        // "msg".
        if (param == null)
        {
            if (callback != null)
            {
                callback.onPostExecute(ResponseBuilder
                        .build(-3002));
            }
            return;
        }
        String sDid = param.optString("sDid", null);

        BLSubdevResult result = BLLet.Controller.subDevDel(parent.getDid(), sDid);

        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("msg", result.getMsg());

        if (callback != null)
        {
            callback.onPostExecute(ResponseBuilder.build(result.getStatus(), responseMap));
        }
    }

    /**
     * 查询子设备
     */
    private void querySubDevices(BLDNADevice parent, JSONObject param,
                  SubDeviceManagementCallback callback)
    {
        if (param == null)
        {
            if (callback != null)
            {
                callback.onPostExecute(ResponseBuilder
                        .build(-3002));
            }
            return;
        }
        // The list is gathered on SubDeviceListThread, which reports through the same callback.
        // Only the parent's did is passed on.
        new SubDeviceListThread(parent.getDid(), callback).start();
    }

    /**
     * 手动配置设备
     */
    private void startApConfig(JSONObject param, DeviceConfigCallback callback)
    {
        // Single-shot AP provisioning. It is refused with -3008 while an EasyConfig thread is set
        // and with -3002 without param. It blocks until deviceAPConfig returns, then reports msg,
        // plus did and pid on success.
        if (mConfigThread != null)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3008));
            }
            return;
        }

        if (param == null)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3002));
            }
            return;
        }

        BLAPConfigResult result = BLLet.Controller.deviceAPConfig(param.optString("ssid"),
                param.optString("password"),
                param.optInt("type", 0), null);

        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("msg", result.getMsg());
        if (result.succeed())
        {
            responseMap.put("did", result.getDid());
            responseMap.put("pid", result.getPid());
        }

        if (callback != null)
        {
            callback.configProgress(ResponseBuilder.build(result.getStatus(), responseMap));
        }
    }

    /**
     * Fetches the access-point list with the given timeout off the caller's thread. Each entry is
     * reduced to its ssid and type under "APList".
     */
    final class ApListThread extends Thread
    {
        private int                timeout = 0;
        private DeviceConfigCallback callback;

        public ApListThread(int timeout, DeviceConfigCallback callback)
        {
            this.timeout = timeout;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            super.run();
            BLGetAPListResult result = BLLet.Controller.deviceAPList(timeout);
            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("msg", result.getMsg());
            if (result.succeed())
            {
                List<BLAPInfo> apList = result.getList();
                if (apList != null && !apList.isEmpty())
                {

                    try
                    {
                        JSONArray apInfoArray = new JSONArray();
                        for (BLAPInfo ap : apList)
                        {
                            String ssid = ap.getSsid();
                            int type = ap.getType();
                            JSONObject apJson = new JSONObject();
                            apJson.put("ssid", ssid);
                            apJson.put("type", type);
                            apInfoArray.put(apJson);
                        }
                        // "APList" is added only when the call succeeded and returned at least one
                        // access point. Otherwise the reply carries just "msg" and the status.
                        responseMap.put("APList", apInfoArray);
                    }
                    catch (JSONException e)
                    {
                        if (callback != null)
                        {
                            // After this error reply the method still falls through to the final
                            // status reply below.
                            callback.configProgress(ResponseBuilder
                                    .build(-3001));
                        }
                    }

                }
            }

            if (callback != null)
            {
                callback.configProgress(ResponseBuilder.build(result.getStatus(),
                        responseMap));
            }
        }
    }

    final void queryDevices(JSONObject param, DeviceConfigCallback callback)
    {
        // callback is invoked without a null check in every branch after this one, so callers must
        // pass one.
        if (mConfigThread != null)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3008));
            }
            return;
        }

        String did = null;

        if (param != null)
        {
            did = param.optString("did", null);
        }

        // Works on a copy of the device map, so listener updates during the JSON building do not
        // change what is reported.
        HashMap<String, BLDNADevice> foundDevices = new HashMap<String, BLDNADevice>();
        foundDevices.putAll(devices);

        try
        {
            // With a did, the reply is a one-element "list" or -3103 when that did is unknown.
            // Without one, every known device is listed, or -3103 is returned when none are known.
            if (did != null)
            {
                BLDNADevice device = foundDevices.get(did);

                HashMap<String, Object> responseMap = null;
                if (device != null)
                {
                    JSONObject deviceJson = deviceToJson(device);
                    JSONArray array = new JSONArray();
                    array.put(deviceJson);
                    
                    responseMap = new HashMap<String, Object>();
                    responseMap.put("list", array);

                    callback.configProgress(ResponseBuilder.build(0, responseMap));

                }
                else
                {
                    callback.configProgress(ResponseBuilder
                            .build(-3103));
                }

            }
            else
            {
                if (foundDevices.isEmpty())
                {
                    callback.configProgress(ResponseBuilder
                            .build(-3103));
                }
                else
                {
                    JSONArray deviceArray= new JSONArray();
                          
                    HashMap<String, Object> responseMap = null;
                    for (Map.Entry<String, BLDNADevice> entry : foundDevices.entrySet())
                    {
                        deviceArray.put(deviceToJson(entry.getValue()));
                    }
                    responseMap = new HashMap<String, Object>();
                    responseMap.put("list", deviceArray);
                    
                    callback.configProgress(ResponseBuilder.build(0, responseMap));
                }

            }
        }
        catch (JSONException e)
        {
            callback.configProgress(ResponseBuilder
                    .build(-3001));
        }

    }
    
    /**
     * Same steps as the EasyConfigCancel branch: cancel on the SDK side, clear local state, then
     * report 0.
     */
    private void cancelConfig(DeviceConfigCallback callback)
    {
        BLLet.Controller.deviceConfigCancel();
        stopConfig();
        if (callback != null)
        {
            callback.configProgress(ResponseBuilder.build(0));
        }
    }

    /**
     * 配置设备
     */
    final void startEasyConfig(JSONObject param, DeviceConfigCallback callback)
    {
        // Validates the request, snapshots the known devices and starts a ConfigThread that
        // reports the configured device later. Only one run is accepted while mConfigThread is
        // set.
        if (mConfigThread != null)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3008));
            }
            return;
        }

        if (param == null)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3002));
            }
            return;
        }

        String ssid = param.optString("ssid");
        String password = param.optString("password");
        // timeout is in seconds, as ConfigThread multiplies it by 1000 for its search deadline. It
        // defaults to 10 and version to 2.
        int timeout = param.optInt("timeout", 10);
        int version = param.optInt("version", 2);

        // An empty filter, meaning no "pid" array, accepts devices of any pid in findDevice and in
        // ConfigThread's fallback.
        List<String> pidFilter = new ArrayList<String>();

        JSONArray pidArray = param.optJSONArray("pid");
        if (pidArray != null)
        {
            for (int i = 0; i < pidArray.length(); i++)
            {
                pidFilter.add(pidArray.optString(i));
            }
        }

        // timeout must be greater than 10 because ConfigThread hands the SDK timeout − 10. A
        // request must therefore set it explicitly, for example 60 gives the SDK 50.
        if (ssid == null || timeout <= 10)
        {
            if (callback != null)
            {
                callback.configProgress(ResponseBuilder
                        .build(-3002));
            }
            return;
        }

        BLDeviceConfigParam configParams = new BLDeviceConfigParam();
        configParams.setSsid(ssid);
        configParams.setPassword(password);
        configParams.setVersion(version);

        // 配置前设备列表快照
        HashMap<String, BLDNADevice> foundDevices = new HashMap<String, BLDNADevice>();
        // findDevice treats any device absent from this snapshot as newly appeared when the SDK
        // returned no did.
        foundDevices.putAll(devices);

        // The flag is reset before the thread exists, because the previous run's stopConfig left
        // it true and the search loop would otherwise exit at once.
        mStopConfig = false;
        mConfigThread = new ConfigThread(foundDevices, configParams, timeout, pidFilter, callback);

        mConfigThread.start();

    }
    
    /**
     * Returns the first device in the live map that matches the configured device and passes the
     * pid filter, or null. The first test is an exact did match, or, with no did, any device not
     * in the pre-config snapshot. The second test is equality of the LAN address with devAddress.
     */
    private BLDNADevice findDevice(String devAddress, String did, List<String> pidFilter, HashMap<String, BLDNADevice> foundDevices)
    {
        for (Map.Entry<String, BLDNADevice> entry : devices.entrySet())
        {
            BLDNADevice device = entry.getValue();
            Log.d("management", "Check Device did:" + device.getDid());

            // With did null, any device missing from the snapshot counts. With did set, only that
            // did counts. HashMap order is unspecified, so among several new devices the one
            // returned is arbitrary.
            if (did == null && !foundDevices.containsKey(device.getDid()) || (did != null && device.getDid().equals(did)))
            {
                if (!pidFilter.isEmpty() && pidFilter.contains(device.getPid()) || pidFilter.isEmpty())
                {
                    return device;
                }
            }
            if (device.getLanaddr() != null && devAddress != null)
            {
                String lanaddr = device.getLanaddr();
                int pos = lanaddr.lastIndexOf("@");
                if(pos!=-1)
                {
                    lanaddr = lanaddr.substring(0, pos);
                }
                Log.d("management","devAddress:"+lanaddr);
                if (lanaddr.equals(devAddress))
                {
                    if (pidFilter.contains(device.getPid()) || pidFilter.isEmpty())
                    {
                        return device;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Runs one EasyConfig attempt. The blocking SDK configuration comes first, then a 3-second
     * polling search of the device map, then a fallback over devices flagged newconfig, and
     * finally a single callback with "deviceInfo" or -4000.
     */
    private final class ConfigThread extends Thread
    {
        private HashMap<String, BLDNADevice> foundDevices;
        private long                           startTime;
        private int                            timeout;
        private BLDeviceConfigParam configParams;
        private List<String>                   pidFilter;
        private DeviceConfigCallback callback;

        public ConfigThread(HashMap<String, BLDNADevice> foundDevices,
                BLDeviceConfigParam configParams, int timeout, List<String> pidFilter,
                DeviceConfigCallback callback)
        {
            super();
            this.foundDevices = foundDevices;
            this.configParams = configParams;
            this.timeout = timeout;
            this.pidFilter = pidFilter;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            super.run();
            // The deadline is measured from here, so the time spent inside deviceConfig counts
            // against the same timeout.
            startTime = System.currentTimeMillis();
            
            String did = null;
            String devAddress = null;
            
            Log.d("management", "Config Device start");

            // Blocks until the SDK finishes. It gets the request timeout minus 10, and the
            // remainder is left for the search loop. For example, with timeout 30 the SDK gets 20
            // and the search runs until 30000 ms after startTime.
            BLDeviceConfigResult result = BLLet.Controller.deviceConfig(configParams, timeout-10);
            did = result.getDid();
            devAddress = result.getDevaddr();
  
            Log.d("management", "Config Device End");
            Log.d("management", "Config Device devAddr:" +devAddress);
            
            if(did!=null)
            {
                Log.d("management","Serach Device:"+did);
            }
            
            BLDNADevice configDevice = null;
            // Each pass sleeps before checking, so the first check comes 3 s after configuration
            // returns. A match sets mStopConfig, and the loop exits on its next test with the
            // match kept in configDevice. It also exits once this run is cancelled or replaced.
            while ((System.currentTimeMillis() - startTime <= (timeout*1000)) && !mStopConfig
                    && mConfigThread == this)
            {
                Log.d("management", "Serach Device");
                SystemClock.sleep(CONFIG_DEVICE_DELAY);
                configDevice = findDevice(devAddress, did, pidFilter, foundDevices);
                if (configDevice != null && mConfigThread == this)
                {
                    mStopConfig = true;
                }  
            }

            // If nothing matched, the first device flagged newconfig is taken, limited to the pid
            // filter when one was given. Map order decides between several candidates.
            if (configDevice == null)
            {
                for (Map.Entry<String, BLDNADevice> entry : devices.entrySet())
                {
                    BLDNADevice device = entry.getValue();
                    if ((pidFilter.isEmpty() && device.isNewconfig())
                            || (!pidFilter.isEmpty() && device.getPid() != null
                                    && pidFilter.contains(device.getPid()) && device.isNewconfig()))
                    {
                        configDevice = device;
                        break;
                    }
                }
            }
            
            if (callback != null)
            {
                if (configDevice == null)
                {
                    callback.configProgress(ResponseBuilder.build(-4000));
                }
                else
                {
                    try
                    {
                        JSONObject deviceJson = deviceToJson(configDevice);
                        Log.d("management", "configDeviceInfo did:" + configDevice.getDid());
                        
                        HashMap<String, Object> responseMap = new HashMap<String, Object>();
                        responseMap.put("deviceInfo", deviceJson);

                        callback.configProgress(ResponseBuilder.build(0, responseMap));

                    }
                    catch (Exception e)
                    {
                        callback.configProgress(ResponseBuilder.build(-3001));
                    }
                }
            }
            // Clears mConfigThread from inside the run that set it, so a new EasyConfig is
            // accepted once this callback has been made. A run that was cancelled leaves a newer
            // run's thread and flag alone.
            if (mConfigThread == this)
            {
                stopConfig();
            }
        }

    }

    /**
     * Sets the stop flag before interrupting. SystemClock.sleep does not return early on
     * interrupt, so a running search notices the flag only after its current 3-second sleep.
     */
    final void stopConfig()
    {
        mStopConfig = true;
        if (mConfigThread != null)
        {
            mConfigThread.interrupt();
            mConfigThread = null;
        }
    }

    /**
     * Same direct control as the DevControl branch for types 1 and 3. param goes to dnaControl
     * as-is, and data is added only on success.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static String controlDna(BLDNADevice device, BLDNADevice subDevice, String param)
    {
        String did = device.getDid();

        BLStdControlResult result = BLLet.Controller.dnaControl(did,
                subDevice == null ? null : subDevice.getDid(), param, null);

        HashMap<String, Object> responseMap = null;
        if (result.succeed())
        {
            responseMap = new HashMap<String, Object>();
            responseMap.put("data", stdDataToJson(result.getData()));
        }

        return ResponseBuilder.build(result.getStatus(), responseMap);
    }
    

    /**
     * Builds {"params":[...], "vals":[[{"val":..,"idx":..}], ...]}, where vals[i] holds the values
     * of params[i]. A null input gives null. On a JSONException, the error is passed to
     * handleError and the partly filled object is still returned.
     */
    static JSONObject stdDataToJson(BLStdData result)
    {
        if(result==null)
        {
            return null;
        }
        JSONObject dataJson = new JSONObject();
        try
        {
            // 参数列表
            JSONArray paramArray = new JSONArray();
            for (String param : result.getParams())
            {
                paramArray.put(param);
            }
            dataJson.put("params", paramArray);

            // 参数值列表
            JSONArray valArray = new JSONArray();

            for (ArrayList<BLStdData.Value> list : result.getVals())
            {
                JSONArray subList = new JSONArray();
                for (BLStdData.Value n : list)
                {
                    JSONObject subValue = new JSONObject();
                    subValue.put("val", n.getVal());
                    subValue.put("idx", n.getIdx());
                    subList.put(subValue);
                }

                valArray.put(subList);
            }

            dataJson.put("vals", valArray);
        }
        catch (JSONException e)
        {
            BLCommonTools.handleError(e);
        }
        return dataJson;
    }
    
    /**
     * Inverse of stdDataToJson. A missing "idx" becomes 0 and "val" is kept as whatever JSON type
     * it has. Any exception is swallowed, so a request without "vals" yields an object whose
     * params are set but whose vals were never set here.
     */
    private static BLStdData jsonToStdData(JSONObject paramJson)
    {
        BLStdData param = new BLStdData();
        try
        {
            ArrayList<String> params = new ArrayList<String>();
            JSONArray paramArray = paramJson.optJSONArray("params");
            for (int i=0;i<paramArray.length();i++)
            {
                params.add(paramArray.optString(i, null));
            }
            param.setParams(params);

            ArrayList<ArrayList<BLStdData.Value>> vals = new ArrayList<ArrayList<BLStdData.Value>>();
            JSONArray valsArray = paramJson.optJSONArray("vals");
            for (int i=0;i<valsArray.length();i++)
            {
                JSONArray valsList = valsArray.optJSONArray(i);
                ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
                for (int j=0;j<valsList.length();j++)
                {
                    BLStdData.Value value = new BLStdData.Value();
                    JSONObject valueJson = valsList.optJSONObject(j);
                    value.setIdx(valueJson.optInt("idx"));
                    value.setVal(valueJson.opt("val"));
                    list.add(value);
                }
                vals.add(list);
            }
            param.setVals(vals);

        }
        catch (Exception e)
        {
        }

        return param;
    }
    
    /**
     * The cached device wins: if did is already in devices, the JSON fields and cookie are
     * ignored. A missing did reads as "". The cookie is decoded by ResponseBuilder.decodeCookie
     * and must then be JSON, otherwise a JSONException propagates.
     */
    final BLDNADevice parseDevice(JSONObject device) throws JSONException
    {
        if (device == null)
        {
            return null;
        }

        String did = device.optString("did");
        
        BLDNADevice newdevice = devices.get(did);

        if (newdevice == null)
        {
            newdevice = new BLDNADevice();
            newdevice.setDid(did);
            newdevice.setPid(device.optString("pid"));
            newdevice.setMac(device.optString("mac"));
            newdevice.setName(device.optString("name"));
            JSONObject cookieJson = new JSONObject(ResponseBuilder.decodeCookie(device.optString("cookie")));
            newdevice.setLock(cookieJson.optBoolean("lock"));
            newdevice.setType(cookieJson.optInt("type"));
            newdevice.setPassword(cookieJson.optLong("password"));
            newdevice.setId(cookieJson.optInt("id"));
            newdevice.setKey(cookieJson.optString("key"));
            newdevice.setExtend(cookieJson.optString("extend"));
        }
        return newdevice;
    }

    /**
     * Inverse of parseDevice. The cookie fields are serialized to a JSON string and encoded with
     * ResponseBuilder.encodeCookie, so this output can be fed back to parseDevice.
     */
    private static JSONObject deviceToJson(BLDNADevice device) throws JSONException
    {
        JSONObject cookieJson = new JSONObject();
        cookieJson.put("lock", device.isLock());
        cookieJson.put("type", device.getType());
        cookieJson.put("password", device.getPassword());
        cookieJson.put("id", device.getId());
        cookieJson.put("key", device.getKey());
        cookieJson.put("extend", device.getExtend());
        
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("did", device.getDid());
        deviceJson.put("pid", device.getPid());
        deviceJson.put("mac", device.getMac());
        deviceJson.put("name", device.getName());
        deviceJson.put("cookie", ResponseBuilder.encodeCookie(cookieJson.toString()));

        Log.d("management", "Device JSON did:" + device.getDid());
        return deviceJson;
    }
    
    /**
     * Same logic as the GetDeviceHistory branch. It targets the sub-device's did when one is given
     * and returns null when the SDK returns no result.
     */
    @SuppressWarnings("unused")
    private static String queryDeviceHistory(BLDNADevice device, BLDNADevice subDevice, String param) throws Exception
    {
        if (device == null || param == null)
        {
            return ResponseBuilder.build(-3002);
        }
        String did = device.getDid();

        String devDid = subDevice == null ? did : subDevice.getDid();

        JSONObject paramJson = new JSONObject(param);
        String reportType = paramJson.optString("reportType", null);
        String startTime = paramJson.optString("startTime", null);
        String endTime = paramJson.optString("endTime", null);

        BLBaseBodyResult result = BLLet.Controller.queryDeviceData(devDid, paramJson.optString("familyId", null), startTime,
                endTime, reportType);

        HashMap<String, Object> responseMap;
        if (result != null)
        {

            responseMap = new HashMap<String, Object>();
            responseMap.put("msg", result.getMsg());
            if (result.succeed())
            {
                    responseMap.put("data", result.getResponseBody());
            }
            return ResponseBuilder.build(result.getStatus(), responseMap);

        }
        return null;
    }
    
    /**
     * Same as the DevStateQuery branch. It always answers status 0 with the integer state,
     * whatever that state is.
     */
    @SuppressWarnings("unused")
    private static String queryDeviceState(BLDNADevice device,BLDNADevice subDevice) throws Exception
    {
        String did = device.getDid();
        int state = BLLet.Controller.queryDeviceState(subDevice == null ? did : subDevice.getDid());
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("msg", "success");
        responseMap.put("state", state);
        return ResponseBuilder.build(0, responseMap);
    }
    
    /**
     * Same as the QueryProfile branch, including the single retry after downloading the script
     * when the first lookup returns -3103.
     */
    @SuppressWarnings("unused")
    private static String queryProfile(BLDNADevice device,BLDNADevice subDevice, String param) throws Exception
    {
        String scriptPath = null;
        if (param != null)
        {
            scriptPath = new JSONObject(param).optString("scriptPath", null);
        }
        String pid = device.getPid();
        if (subDevice != null)
        {
            pid = subDevice.getPid();
        }
        BLProfileStringResult result = BLLet.Controller.queryProfileByPid(pid, scriptPath);
        if (result.getStatus() == -3103 && BLLet.Controller.downloadScript(pid).succeed())
        {
            result = BLLet.Controller.queryProfileByPid(pid, scriptPath);
        }

        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("msg", result.getMsg());
        if (result.succeed())
        {
            responseMap.put("profile", result.getProfile());
        }
        return ResponseBuilder.build(result.getStatus(), responseMap);
    }
    
    /**
     * Same as the DevPassthough branch. The request bytes come from base64 "data", and the reply
     * bytes are returned base64-encoded without line breaks.
     */
    @SuppressWarnings("unused")
    private static String passthrough(BLDNADevice device,BLDNADevice subDevice, String param) throws Exception
    {
        if(device == null || param == null)
        {
            return ResponseBuilder.build(-3002);
        }
        String data = new JSONObject(param).optString("data", null);

        BLPassthroughResult result = BLLet.Controller.dnaPassthrough(device.getDid(),subDevice ==null?null:subDevice.getDid(),
                Base64.decode(data, Base64.NO_WRAP), null);

        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("msg", result.getMsg());
        if (result.succeed())
        {
            responseMap.put("data", Base64.encodeToString(result.getData(), Base64.NO_WRAP));
        }
        return ResponseBuilder.build(result.getStatus(), responseMap);
    }
    
    /**
     * Routes IR control by the request's "type". Type 10 generates a code from a downloaded code
     * file using the same steps as controlIrDeviceByUrl, written inline. Any other type looks up a
     * stored code with controlIrDevice.
     */
    private static String controlDevice(BLDNADevice device, JSONObject requestJson,String param) throws Exception
    {
        String context = requestJson.optString("context");
        if (device == null || param == null || context==null)
        {
            return ResponseBuilder.build(-3002);
        }
        if(requestJson.optInt("type")==TYPE_IR_DEVICE_BY_URL)
        {
            // Code file URL
            JSONObject contextJson = new JSONObject(context);
            String codeUrl = contextJson.optString("codeUrl", null);
            if(codeUrl==null)
            {
                return ResponseBuilder.build(-3002);
            }
           
            UrlDownloader.prepare();
            // Any download result other than 200 ends the request with -3007.
            int code = UrlDownloader.download(codeUrl);
            if(code!=200)
            {
                return ResponseBuilder.build(-3007);
            }

            BLStdData stdData = jsonToStdData(new JSONObject(param));
            // All four keys must be present, in any order. Other keys are read but leave the state
            // unchanged.
            if(!stdData.getParams().contains(KEY_AC_POWER)|| !stdData.getParams().contains(KEY_AC_TEMPERATURE)|| !stdData.getParams().contains(KEY_AC_MODE) ||!stdData.getParams().contains(KEY_AC_WIND_SPEED))
            {
                return ResponseBuilder.build(-3002);
            }

            BLIrdaConState state = new BLIrdaConState();

            for(int i=0;i<stdData.getParams().size();i++)
            {
                String key = stdData.getParams().get(i);
                // Each key's first value must be an Integer, as parsed from a JSON integer. A
                // string or decimal value throws ClassCastException out of this method.
                int value = (Integer)stdData.getVals().get(i).get(0).getVal();
                if(key.equals(KEY_AC_POWER))
                {
                    state.status = value;
                }
                else if(key.equals(KEY_AC_TEMPERATURE))
                {
                    state.temperature = value;
                }
                else if(key.equals(KEY_AC_MODE))
                {
                    state.mode = value;
                }
                else if(key.equals(KEY_AC_WIND_SPEED))
                {
                    state.wind_speed = value;
                }
            }
            
            state.hour =  BLDateUtils.getCurrrentHour();
            state.minute = BLDateUtils.getCurrrentMin();

            String fileName = BLFileUtils.getFileNameByUrlNew(codeUrl);
            String path = BLFileStorageUtils.mIRCodeScriptPath + File.separator + fileName;

            byte[] irData = new BLIrdaConLib().irda_low_data_output(path,0,0x26,state);
            if(irData==null)
            {
                return ResponseBuilder.build(-3002);
            }

            String codeStr = BLCommonTools.bytes2HexString(irData);

            Log.d("management","codeStr:"+codeStr);

            BLStdControlParam controlParam = new BLStdControlParam();
            controlParam.setAct("set");
            controlParam.getParams().add("irda");

            BLStdData.Value dataVal = new BLStdData.Value();
            dataVal.setVal(codeStr);
            ArrayList<BLStdData.Value> value = new ArrayList<BLStdData.Value>();
            value.add(dataVal);
            
            controlParam.getVals().add(value);

            BLStdControlResult result = BLLet.Controller.dnaControl(device.getDid(), null, controlParam);

            return ResponseBuilder.build(result.getStatus());
        }
        return controlIrDevice(device,context,param);
    }
    
    /**
     * Looks up a stored IR code. The wanted function name is the first value of the first param in
     * param, and context is a JSON array of {"function":..., "codeList":[{"code":...}]}. The first
     * entry whose function equals that name supplies the code of its first codeList item.
     */
    @SuppressWarnings("unchecked")
	static String controlIrDevice(BLDNADevice device,String context,String param) throws Exception
    {        
        JSONArray contexts = new JSONArray(context);

        String valFunction=null;

        BLStdData value = jsonToStdData(new JSONObject(param));

        // For example, param {"params":["k"],"vals":[[{"val":"power"}]]} selects the entry whose
        // function is "power". The value must be a String or the cast throws.
        valFunction = (String)value.getVals().get(0).get(0).getVal();

        BLCommonTools.debug("deviceControl valFunction:"+valFunction);

        String irCode = null;

        for(int i=0;i<contexts.length();i++)
        {
            JSONObject contextEntry = contexts.optJSONObject(i);

            String function = contextEntry.optString("function");

            if(function!=null && function.equals(valFunction))
            {
                JSONObject firstCode = contextEntry.optJSONArray("codeList").getJSONObject(0);
                irCode = firstCode.optString("code");
                break;
            }
        }

        // irCode stays null only when no entry matched. A matched entry without "code" yields "",
        // which is still sent.
        if(irCode==null)
        {
            return ResponseBuilder.build(-3002);
        }

        BLCommonTools.debug("deviceControl ircode:"+irCode);

        // The code is sent to the parent device alone, as a "set" of the single param "irda" whose
        // one value is the code string.
        BLStdControlParam controlParam = new BLStdControlParam();
        controlParam.setAct("set");
        controlParam.getParams().add("irda");

        BLStdData.Value dataVal = new BLStdData.Value();
        dataVal.setVal(irCode);
        ArrayList<BLStdData.Value> dataVals = new ArrayList<BLStdData.Value>();
        dataVals.add(dataVal);
        
        controlParam.getVals().add(dataVals);

        BLStdControlResult result = BLLet.Controller.dnaControl(device.getDid(), null, controlParam);

        return ResponseBuilder.build(result.getStatus());
    
    }
    
    /**
     * Generates an IR code for an air-conditioner state. It downloads the code file named by
     * context's "codeUrl", fills a BLIrdaConState from the four rm_ac* params plus the current
     * hour and minute, and has BLIrdaConLib build the bytes. It then sends them as the "irda"
     * value to the device.
     */
    static String controlIrDeviceByUrl(BLDNADevice device,String context,String param) throws JSONException
    {        
        JSONObject contextJson = new JSONObject(context);
        String codeUrl = contextJson.optString("codeUrl", null);
        if(codeUrl==null)
        {
            return ResponseBuilder.build(-3002);
        }
        UrlDownloader.prepare();
        // Any result other than 200 ends the request with -3007 before param is read.
        int code = UrlDownloader.download(codeUrl);
        if(code!=200)
        {
            return ResponseBuilder.build(-3007);
        }

        BLStdData stdData = jsonToStdData(new JSONObject(param));
        if(!stdData.getParams().contains(KEY_AC_POWER)|| !stdData.getParams().contains(KEY_AC_TEMPERATURE)|| !stdData.getParams().contains(KEY_AC_MODE) ||!stdData.getParams().contains(KEY_AC_WIND_SPEED))
        {
            return ResponseBuilder.build(-3002);
        }
        BLIrdaConState state = new BLIrdaConState();

        for(int i=0;i<stdData.getParams().size();i++)
        {
            String key = stdData.getParams().get(i);
            // Values must be Integers, as parsed from JSON integers. For example, vals
            // [[{"val":1}],[{"val":26}],[{"val":0}],[{"val":2}]] against the four keys in that
            // order set status 1, temperature 26, mode 0 and wind_speed 2.
            int value = (Integer)stdData.getVals().get(i).get(0).getVal();
            if(key.equals(KEY_AC_POWER))
            {
                state.status = value;
            }
            else if(key.equals(KEY_AC_TEMPERATURE))
            {
                state.temperature = value;
            }
            else if(key.equals(KEY_AC_MODE))
            {
                state.mode = value;
            }
            else if(key.equals(KEY_AC_WIND_SPEED))
            {
                state.wind_speed = value;
            }
        }
        
        state.hour =  BLDateUtils.getCurrrentHour();
        state.minute = BLDateUtils.getCurrrentMin();

        // The file name is derived from the URL and joined to mIRCodeScriptPath. That path is the
        // only link between the download above and the code generation below.
        String fileName = BLFileUtils.getFileNameByUrlNew(codeUrl);
        String path = BLFileStorageUtils.mIRCodeScriptPath + File.separator + fileName;

        // A null result from the generator is reported as -3002.
        byte[] irData = new BLIrdaConLib().irda_low_data_output(path,0,0x26,state);
        if(irData==null)
        {
            return ResponseBuilder.build(-3002);
        }

        // The generated bytes are turned into a string by bytes2HexString and sent as the one
        // "irda" value, the same form controlIrDevice uses for stored codes.
        String codeStr = BLCommonTools.bytes2HexString(irData);

        Log.d("management","codeStr:"+codeStr);

        BLStdControlParam controlParam = new BLStdControlParam();
        controlParam.setAct("set");
        controlParam.getParams().add("irda");

        BLStdData.Value dataVal = new BLStdData.Value();
        dataVal.setVal(codeStr);
        ArrayList<BLStdData.Value> value = new ArrayList<BLStdData.Value>();
        value.add(dataVal);

        controlParam.getVals().add(value);

        BLStdControlResult result = BLLet.Controller.dnaControl(device.getDid(), null, controlParam);

        return ResponseBuilder.build(result.getStatus());
    
    }
}
