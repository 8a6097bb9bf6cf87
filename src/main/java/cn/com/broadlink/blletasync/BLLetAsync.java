/*
 * Wraps the BLLet SDK and its cloud timer, scene and linkage services behind entry points that
 * take an action name and JSON text parameters, and answers every request with a string that
 * ResponseBuilder formats from a status code and an optional map. The account, family, product,
 * IR, device-control, timer, scene and smart entry points each wrap their arguments in a small
 * Runnable. That Runnable runs the matching private inner method on a shared two-thread pool and
 * passes the resulting string to the caller's callbacker. sdkInit, deviceConfig and
 * subDeviceManagement run on the calling thread instead, and the last two report through their own
 * callback types. sdkInit has to come first: it starts the SDK, starts device probing, and stores
 * the license and license id in the timer, scene and linkage manager singletons that later
 * requests read.
 */
package cn.com.broadlink.blletasync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.blletasync.callback.BLLetAsyncRequestCallbacker;
import cn.com.broadlink.blletasync.callback.DeviceConfigCallback;
import cn.com.broadlink.blletasync.callback.SubDeviceManagementCallback;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLPassthroughResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.BLSubdevResult;
import cn.com.broadlink.sdkcloud.BLCloudLinkage;
import cn.com.broadlink.sdkcloud.BLCloudScene;
import cn.com.broadlink.sdkcloud.BLCloudTimer;
import cn.com.broadlink.sdkcloud.Result.BLCloudTimerResult;
import cn.com.broadlink.sdkcloud.Result.BLLinkageInfoResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneBaseResult;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLLet异步接口
 *
 */
public class BLLetAsync {

    /**
     * Single shared instance. getInstance creates it on first use and then returns the same object
     * to every caller.
     */
    private static BLLetAsync    mInstance;

    /**
     * Worker pool for the queued entry points. It stays null until runTask first needs it, and is
     * then created once by getExecutorsThreadPool and reused.
     */
    ExecutorService              mFixedThreadPool;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BLLetAsync() {
    }

    public static BLLetAsync getInstance() {
        // The object is created only on the first call; every later call returns that same object.
        if ( mInstance == null ) {
            mInstance = new BLLetAsync();
        }
        return mInstance;
    }

    /**
     * 初始化sdk
     * 
     * @param context
     *            android 上下文
     * @param params
     *            sdk初始化参数 {"license":..., "channel":..., "loglevel":...}
     * @return 格式化的响应参数
     */
    public String sdkInit( Context context, String params ) {
        // Any exception from the permission checks, JSON parsing or SDK initialisation lands in
        // the catch below, and the method then ends with the -3001 response.
        try {
            boolean pReadPermission = false;
            boolean pWritePermission = false;
            // From API 23 on, both external-storage permissions must already be granted. The
            // p-flags are true when a permission is missing, and either flag returns -3009 before
            // params are looked at. Below API 23 this check is skipped entirely.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                int readPermission = context.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE );
                int writePermission = context.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );
                pReadPermission = readPermission != PackageManager.PERMISSION_GRANTED;
                pWritePermission = writePermission != PackageManager.PERMISSION_GRANTED;
                Log.e( "permission", "readPermission:" + readPermission );
                Log.e( "permission", "writePermission:" + writePermission );
                if ( pReadPermission || pWritePermission ) {
                    return ResponseBuilder.build( -3009 );
                }
            }
            // A null params string returns -3002. Params that are not valid JSON throw in the
            // JSONObject constructor and end as -3001.
            if ( params == null ) {
                return ResponseBuilder.build( -3002 );
            }
            JSONObject jo = new JSONObject( params );
            String license = jo.optString( "license" );
            String channel = jo.optString( "channel" );
            // -1 marks an absent or non-numeric loglevel, and only another value creates a
            // BLConfigParam. Without a loglevel the SDK is therefore initialised with a null
            // config. Example: {"loglevel":4} stores "4" under CONTROLLER_JNI_LOG_LEVEL.
            int loglevel = jo.optInt( "loglevel", -1 );

            // An empty or missing license returns -3002 and nothing is initialised. An empty
            // channel is not checked and is passed through as it is.
            if ( !TextUtils.isEmpty( license ) ) {
                BLConfigParam configParam = null;
                if ( loglevel != -1 ) {
                    configParam = new BLConfigParam();
                    configParam.put( "CONTROLLER_JNI_LOG_LEVEL", String.valueOf( loglevel ) );
                }
                // The SDK is initialised before the probe start and listener registration below,
                // which all go through BLLet.Controller.
                BLLet.init( context, license, channel, configParam );
                // Both listeners are built around this same DeviceController singleton, so scan and
                // probe events are handed to one shared manager.
                DeviceController deviceManager = DeviceController.getInstance();
                BLLet.Controller.startProbe();
                DeviceScanListener deviceScanListener = new DeviceScanListener( deviceManager );
                BLLet.Controller.setOnDeviceScanListener( deviceScanListener );
                DeviceProbeRtcListener deviceProbeRtcListener = new DeviceProbeRtcListener( deviceManager );
                BLLet.Controller.addDeviceProbeRtcListener( deviceProbeRtcListener );

                // The license is stored as appKey and the SDK's license id as appSecret in each
                // cloud manager. timerServiceInnerManagement later reads TimerManager.appKey to
                // fill in a job's missing license.
                TimerManager timerManager = TimerManager.getInstance();
                String secret = BLLet.getLicenseId();
                BLCloudTimer.init( license, secret );
                timerManager.appKey = license;
                timerManager.appSecret = secret;

                SceneManager sceneManager = SceneManager.getInstance();
                secret = BLLet.getLicenseId();
                BLCloudScene.init( license, secret );
                sceneManager.appKey = license;
                sceneManager.appSecret = secret;

                // Unlike the timer and scene blocks, the linkage fields are set before
                // BLCloudLinkage.init, which reads the key back from linkageManager.appId. It
                // holds the same license value either way.
                CloudJobManager linkageManager = CloudJobManager.getInstance();
                secret = BLLet.getLicenseId();
                linkageManager.appId = license;
                linkageManager.appSecret = secret;

                BLCloudLinkage.init( linkageManager.appId, secret );

                // Status 0 is returned only on this path, after every step above has run without
                // throwing.
                return ResponseBuilder.build( 0 );
            }
            else {
                return ResponseBuilder.build( -3002 );
            }
        }
        catch ( Exception e ) {
            BLCommonTools.handleError( e );
        }
        // Reached only when the catch above has run.
        return ResponseBuilder.build( -3001 );
    }

    /**
     * 退出sdk
     */
    public void sdkDestroy() {
        // Teardown runs in a fixed order: device manager, then the SDK, then the worker pool. The
        // getInstance result here is not used.
        DeviceController.getInstance();
        DeviceController.stopDeviceScan();
        BLLet.finish();
        // A ShutdownTask built with this instance runs on a newly started thread, so sdkDestroy
        // returns without waiting for it.
        closeThreadPoolTask();
    }

    /**
     * 账号体系管理接口，异步接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void accountManagement( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
        // This only queues the work. Validation and the AccountManager call happen later on a pool
        // thread inside accountInnerManagement, and the result reaches the caller through
        // callbacker.
        AccountManagementRunnable runnable = new AccountManagementRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String accountInnerManagement( String action, String params ) {
        // Both action and params are required, even for actions that need no fields. A null in
        // either returns -3002 without reaching AccountManager.
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            // Only a JSONException from parsing params is caught here, and it gives -3001. The
            // action name is interpreted by AccountManager.dispatch, whose response string is
            // returned unchanged.
            JSONObject jsonParam = new JSONObject( params );
            AccountManager.getInstance();
            return AccountManager.dispatch( action, jsonParam );
        }
        catch ( JSONException e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * 家庭管理接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void familyManagement( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
        // Queued on the shared pool like the other management calls. The result is delivered on a
        // pool thread.
        FamilyManagementRunnable runnable = new FamilyManagementRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String familyInnerManagement( String action, String params ) {
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        // Unlike the account path, any exception here becomes -3001, not just JSON errors.
        // FamilySyncManager is the same singleton whose familyId and version fields the timer,
        // scene and smart requests read.
        try {
            JSONObject jsonParam = new JSONObject( params );
            FamilySyncManager.getInstance();
            return FamilySyncManager.handleRequest( action, jsonParam );
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * 产品接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void productManagement( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
        // Queued on the shared pool. productInnerManagement produces the string handed to
        // callbacker.
        ProductManagementRunnable runnable = new ProductManagementRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String productInnerManagement( String action, String params ) {
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            // Three exact, case-sensitive action names are dispatched to ProductApiHelper with the
            // parsed parameter object. Any other name yields -3007 without a network call.
            JSONObject jsonParam = new JSONObject( params );
            ProductApiHelper.getInstance();
            String result = null;
            if ( action.equals( "GetBrandList" ) ) {
                result = ProductApiHelper.getBrandList( jsonParam );
            }
            else if ( action.equals( "GetProductListByBrand" ) ) {
                result = ProductApiHelper.getProductListByBrand( jsonParam );
            }
            else if ( action.equals( "ProductCommonHttpRequest" ) ) {
                result = ProductApiHelper.productCommonHttpRequest( jsonParam );
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * 智能码库接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void iRService( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
        // Queued on the shared pool. iRInnerService produces the string handed to callbacker.
        IRServiceRunnable runnable = new IRServiceRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String iRInnerService( String action, String params ) {

        // Both strings are required. The brand and operator actions then check their own fields,
        // and the rest leave that to IrManager.
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            JSONObject jsonParam = new JSONObject( params );
            IrManager.getInstance();
            String result = null;
            // GetBrandList is handled here rather than in IrManager. categoryId defaults to -1
            // when absent, and -1 is rejected with -3002 before the SDK is called. Example:
            // {"categoryId":3} requests the brands for category 3.
            if ( action.equals( "GetBrandList" ) ) {
                int categoryId = jsonParam.optInt( "categoryId", -1 );
                if ( -1 == categoryId ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                BLBaseBodyResult baseBodyResult = BLLet.IRCode.requestIRCodeDeviceBrands( categoryId );
                if ( baseBodyResult != null ) {
                    // On success the response body is parsed again and its "brand" array is sent
                    // under the key "brands". A failed result keeps only its status and carries no
                    // map.
                    if ( baseBodyResult.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();

                        String response = baseBodyResult.getResponseBody();
                        JSONObject jso = new JSONObject( response );
                        // optJSONArray gives null when the body has no array under "brand", and
                        // that null is put in the map as it is.
                        json.put( "brands", jso.optJSONArray( "brand" ) );
                        result = ResponseBuilder.build( baseBodyResult.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( baseBodyResult.getStatus() );
                    }
                }
            }
            else if ( action.equals( "GetOperatorList" ) ) {
                // country is passed on even when empty; only province and city are tested before
                // the SDK call.
                String country = jsonParam.optString( "country" );
                String province = jsonParam.optString( "province", null );
                String city = jsonParam.optString( "city", null );
                if ( province != null && city != null ) {
                    BLBaseBodyResult baseBodyResult = BLLet.IRCode.requestSTBProvider( country, province, city );
                    if ( baseBodyResult != null ) {
                        if ( baseBodyResult.succeed() ) {
                            HashMap<String, Object> json = new HashMap<String, Object>();

                            String response = baseBodyResult.getResponseBody();
                            JSONObject jso = new JSONObject( response );
                            // The body's "providerlist" array is sent under "operators", and only
                            // on success.
                            json.put( "operators", jso.optJSONArray( "providerlist" ) );
                            result = ResponseBuilder.build( baseBodyResult.getStatus(), json );
                        }
                        else {
                            result = ResponseBuilder.build( baseBodyResult.getStatus() );
                        }
                    }
                }
                else {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
            }
            else if ( action.equals( "GetSTBListByOperator" ) ) {
                // The remaining list and generic HTTP actions get the raw parameter object, and
                // IrManager builds their whole response.
                result = IrManager.getStbListByOperator( jsonParam );
            }
            else if ( action.equals( "GetTVListByBrand" ) ) {
                result = IrManager.getTvListByBrand( jsonParam );
            }
            else if ( action.equals( "GetACListByBrand" ) ) {
                result = IrManager.getAcListByBrand( jsonParam );
            }
            else if ( action.equals( "IRCommonHttpRequest" ) ) {
                result = IrManager.iRCommonHttpRequest( jsonParam );
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * 设备控制接口
     * 
     * @param action
     *            操作类型
     * @param endPointInfo
     *            主设备信息
     * @param subEndPointInfo
     *            子设备信息
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void deviceControl( String action, String endPointInfo, String subEndPointInfo, String params,
            BLLetAsyncRequestCallbacker callbacker ) {
        // Queued on the shared pool. The endpoint strings are parsed later, on the worker thread.
        DeviceControlRunnable runnable = new DeviceControlRunnable( action, endPointInfo, subEndPointInfo, params,
                callbacker );
        runTask( runnable );
    }

    private String deviceInnerControl( String action, String endPointInfo, String subEndPointInfo, String params ) {
        // subEndPointInfo and params may be null at this point. Each action checks what it needs
        // further down.
        if ( ( action == null ) || ( endPointInfo == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            DeviceController deviceManager = DeviceController.getInstance();

            // The endpoint JSON carries the device description under "deviceInfo" and a numeric
            // "type". type defaults to 0 when absent, which sends DevControl into the
            // DeviceController branch.
            JSONObject endPoint = new JSONObject( endPointInfo );
            JSONObject deviceJsonData = endPoint.optJSONObject( "deviceInfo" );
            int deviceType = endPoint.optInt( "type" );
            if ( deviceJsonData == null ) {
                return ResponseBuilder.build( -3002 );
            }
            // Every action first registers the main device with the controller, and the sub-device
            // as well when one is given. This happens before any action-specific call.
            BLDNADevice bldnaDevice = deviceManager.parseDevice( deviceJsonData );
            BLLet.Controller.addDevice( bldnaDevice );
            BLDNADevice bldnaDeviceSub = null;
            // A null or empty subEndPointInfo, or one without "deviceInfo", leaves bldnaDeviceSub
            // null, and the actions below then use only the main device.
            if ( !TextUtils.isEmpty( subEndPointInfo ) ) {
                JSONObject subEndPoint = new JSONObject( subEndPointInfo );
                JSONObject subDeviceJsonData = subEndPoint.optJSONObject( "deviceInfo" );
                if ( subDeviceJsonData != null ) {
                    bldnaDeviceSub = deviceManager.parseDevice( subDeviceJsonData );
                    BLLet.Controller.addDevice( bldnaDeviceSub );
                }
            }

            HashMap<String, Object> json = null;
            String result = null;
            if ( action.equals( "DevControl" ) ) {
                // 类型1和3走标准控制接口
                if ( deviceType != 3 ) {
                    if ( deviceType != 1 ) {
                        String context = endPoint.optString( "context" );
                        if ( ( bldnaDevice == null ) || ( params == null ) || ( context == null ) ) {
                            return ResponseBuilder.build( -3002 );
                        }
                        if ( endPoint.optInt( "type" ) == DeviceController.TYPE_IR_DEVICE_BY_URL ) {
                            // These DeviceController calls return their own response string directly,
                            // bypassing the result assembly below.
                            return DeviceController.controlIrDeviceByUrl( bldnaDevice, context, params );
                        }
                        else {
                            return DeviceController.controlIrDevice( bldnaDevice, context, params );
                        }
                    }
                }
                // Passes the sub-device did when there is one and null otherwise. The "data" entry
                // is added only on success; a failure is built from the status with a null map.
                BLStdControlResult control = BLLet.Controller.dnaControl( bldnaDevice.getDid(),
                        bldnaDeviceSub == null ? null : bldnaDeviceSub.getDid(), params, null);
                if ( control.succeed() ) {
                    json = new HashMap<String, Object>();
                    json.put( "data", DeviceController.stdDataToJson( control.getData() ) );
                }
                result = ResponseBuilder.build( control.getStatus(), json );
            }
            else if ( action.equals( "QueryProfile" ) ) {
                // scriptPath stays null when params is null or has no "scriptPath" field, and the
                // profile query then receives a null path.
                String scriptPath = null;
                if ( params != null ) {
                    JSONObject jsonParam = new JSONObject( params );
                    scriptPath = jsonParam.optString( "scriptPath", null );
                }
                // The sub-device's pid takes precedence, so its profile is queried instead of the
                // parent's.
                String pid = bldnaDevice.getPid();
                if ( bldnaDeviceSub != null ) {
                    pid = bldnaDeviceSub.getPid();
                }
                BLProfileStringResult profile = BLLet.Controller.queryProfileByPid( pid, scriptPath );

                // 脚本不存在时先下载再查询
                if ( profile.getStatus() == -3103 ) {
                    if ( BLLet.Controller.downloadScript( pid ).succeed() ) {
                        profile = BLLet.Controller.queryProfileByPid( pid, scriptPath );
                    }
                }

                // "msg" is always included; "profile" is added only when the final query
                // succeeded.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put( "msg", profile.getMsg() );
                if ( profile.succeed() ) {
                    map.put( "profile", profile.getProfile() );
                }
                result = ResponseBuilder.build( profile.getStatus(), map );
            }
            else if ( action.equals( "DevPassthough" ) ) {
                if ( bldnaDevice == null || params == null ) {
                    return ResponseBuilder.build( -3002 );
                }
                JSONObject jsonParam = new JSONObject( params );
                // "data" is Base64 text without line wraps. It is decoded to raw bytes for the
                // SDK, and the reply bytes are encoded back the same way for the response.
                String dataStr = jsonParam.optString( "data", null );
                byte[] data = Base64.decode( dataStr, Base64.NO_WRAP );
                BLPassthroughResult dnaPassthrough = BLLet.Controller.dnaPassthrough( bldnaDevice.getDid(),
                        bldnaDeviceSub == null ? null : bldnaDeviceSub.getDid(), data, null );

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put( "msg", dnaPassthrough.getMsg() );
                if ( dnaPassthrough.succeed() ) {
                    map.put( "data", Base64.encodeToString( dnaPassthrough.getData(), Base64.NO_WRAP ) );
                }
                result = ResponseBuilder.build( dnaPassthrough.getStatus(), map );
            }
            else if ( action.equals( "DevStateQuery" ) ) {
                // Queries the sub-device when one is given and the main device otherwise. The
                // response status is always 0 and carries the raw state integer, whatever that
                // state is.
                String did = bldnaDevice.getDid();
                int queryDeviceState = BLLet.Controller.queryDeviceState( bldnaDeviceSub != null ? bldnaDeviceSub.getDid() : did );

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put( "msg", "success" );
                map.put( "state", queryDeviceState );
                result = ResponseBuilder.build( 0, map );
            }
            else if ( action.equals( "GetDeviceHistory" ) ) {
                if ( bldnaDevice == null || params == null ) {
                    return ResponseBuilder.build( -3002 );
                }
                String did = bldnaDevice.getDid();
                // The history query uses the sub-device did when present and falls back to the
                // main device's did.
                String sDid = bldnaDeviceSub != null ? bldnaDeviceSub.getDid() : did;
                JSONObject jsonParam = new JSONObject( params );
                // Each absent filter field is passed as null. On success the raw response body is
                // returned as a string under "data".
                String reportType = jsonParam.optString( "reportType", null );
                String startTime = jsonParam.optString( "startTime", null );
                String endTime = jsonParam.optString( "endTime", null );
                String familyId = jsonParam.optString( "familyId", null );
                BLBaseBodyResult deviceData = BLLet.Controller.queryDeviceData( sDid, familyId, startTime, endTime, reportType );
                if ( deviceData != null ) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put( "msg", deviceData.getMsg() );
                    if ( deviceData.succeed() ) {
                        map.put( "data", deviceData.getResponseBody() );
                    }
                    result = ResponseBuilder.build( deviceData.getStatus(), map );
                }
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            // Any exception in the whole dispatch, including malformed endpoint or params JSON, is
            // logged and ends as -3001.
            Log.e( "BLLet deviceControl", e.getMessage(), e );
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * 配置接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callback
     *            配置进度回调
     */
    public void deviceConfig( String action, String params, final DeviceConfigCallback callback ) {

        // Unlike the queued entry points, this runs on the caller's thread. EasyConfig, APList and
        // ScanDevices are handed to DeviceController and its task objects, while APConfig calls the
        // SDK directly here. A null action is reported as -3002 when there is a callback and
        // otherwise ignored.
        if ( action == null && callback != null ) {
            callback.configProgress( ResponseBuilder.build( -3002 ) );
            return;
        }
        if ( action == null ) {
            return;
        }
        try {
            DeviceController deviceManager = DeviceController.getInstance();
            JSONObject jsonParam = null;
            // params is optional at this level: jsonParam stays null when params is absent, and
            // each action decides whether that is acceptable.
            if ( params != null ) {
                jsonParam = new JSONObject( params );
            }
            if ( action.equals( "EasyConfig" ) ) {
                deviceManager.startEasyConfig( jsonParam, callback );
            }
            else if ( action.equals( "EasyConfigCancel" ) ) {
                // The SDK-level config is cancelled before DeviceController's own easy-config state,
                // and the callback is told 0 right away.
                BLLet.Controller.deviceConfigCancel();
                deviceManager.stopConfig();
                if ( callback != null ) {
                    String result = ResponseBuilder.build( 0 );
                    callback.configProgress( result );
                }
            }
            else if ( action.equals( "APConfig" ) ) {
                // While DeviceController holds a non-null mConfigThread, AP configuration is refused
                // with -3008 so that it cannot overlap that task.
                if ( deviceManager.mConfigThread != null ) {
                    if ( callback != null ) {
                        callback.configProgress( ResponseBuilder.build( -3008 ) );
                    }
                    return;
                }

                if ( jsonParam == null ) {
                    if ( callback != null ) {
                        callback.configProgress( ResponseBuilder.build( -3002 ) );
                    }
                    return;
                }
                // A missing ssid or password becomes an empty string and type defaults to 0. The
                // SDK result is used right after the call, so the caller's thread waits for it.
                String ssid = jsonParam.optString( "ssid" );
                String password = jsonParam.optString( "password" );
                int type = jsonParam.optInt( "type", 0 );

                BLAPConfigResult apConfig = BLLet.Controller.deviceAPConfig( ssid, password, type, null );

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put( "msg", apConfig.getMsg() );
                // did and pid are reported only on success; msg and status are always reported.
                if ( apConfig.succeed() ) {
                    map.put( "did", apConfig.getDid() );
                    map.put( "pid", apConfig.getPid() );
                }
                if ( callback != null ) {
                    callback.configProgress( ResponseBuilder.build( apConfig.getStatus(), map ) );
                }
            }
            else if ( action.equals( "APList" ) ) {
                int timeout = jsonParam == null ? 0 : jsonParam.optInt( "timeout" );
                // ApListThread is an inner class of DeviceController, so it is created against the
                // singleton with deviceManager.new. timeout defaults to 0 when it or params is
                // absent, and the task reports through the same callback.
                DeviceController.ApListThread apListTask = deviceManager. new ApListThread( timeout, callback );
                apListTask.start();
            }
            else if ( action.equals( "ScanDevices" ) ) {
                // queryDevices receives jsonParam even when it is null.
                deviceManager.queryDevices( jsonParam, callback );
            }
            else {
                if ( callback != null ) {
                    callback.configProgress( ResponseBuilder.build( -3007 ) );
                }
            }
        }
        catch ( Exception e ) {
            // Any exception, including malformed params JSON, is reported as -3001 through the
            // callback when there is one.
            e.printStackTrace();
            if ( callback != null ) {
                callback.configProgress( ResponseBuilder.build( -3001 ) );
            }
        }
    }

    /**
     * 子设备管理接口
     * 
     * @param action
     *            操作类型
     * @param endPointInfo
     *            主设备信息
     * @param params
     *            action对应的参数
     * @param callback
     *            结果回调
     */
    public void subDeviceManagement( String action, String endPointInfo, String params, final SubDeviceManagementCallback callback ) {

        // Runs on the caller's thread, like deviceConfig. A missing action or endpoint is reported
        // as -3002 through the callback when one exists.
        if ( ( action == null || endPointInfo == null ) && callback != null ) {
            callback.onPostExecute( ResponseBuilder.build( -3002 ) );
            return;
        }
        if ( ( action == null ) ) {
            return;
        }

        try {
            DeviceController deviceManager = DeviceController.getInstance();
            JSONObject jsonParam = null;
            if ( params != null ) {
                jsonParam = new JSONObject( params );
            }

            // The parent endpoint must carry "deviceInfo". Without it, -3002 is reported and no
            // device is registered.
            JSONObject endPoint = new JSONObject( endPointInfo );
            JSONObject deviceJsonData = endPoint.optJSONObject( "deviceInfo" );
            if ( deviceJsonData == null ) {
                if ( callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( -3002 ) );
                }
                return;
            }
            // The parent is registered with the controller before any action, so each sub-device
            // operation below uses the parent's did.
            BLDNADevice bldnaDevice = deviceManager.parseDevice( deviceJsonData );
            BLLet.Controller.addDevice( bldnaDevice );

            if ( action.equals( "AddSubDevice" ) ) {
                if ( jsonParam == null && callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( -3002 ) );
                    return;
                }

                // The sub-device pid comes from "pid" and is null when absent. The add runs in an
                // AddSubDeviceThread, which reports through the same callback.
                String subPid = jsonParam.optString( "pid", null );
                DeviceController.AddSubDeviceThread addSubDeviceTask = deviceManager. new AddSubDeviceThread( bldnaDevice.getDid(), subPid,
                        callback );
                addSubDeviceTask.start();
            }
            else if ( action.equals( "DelSubDevice" ) ) {
                if ( jsonParam == null && callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( -3002 ) );
                    return;
                }

                // DelSubDevice runs on this thread. The sub-device's did comes from "sDid", and
                // only the SDK's msg and status are passed back.
                String subDid = jsonParam.optString( "sDid", null );
                BLSubdevResult subdevDel = BLLet.Controller.subDevDel( bldnaDevice.getDid(), subDid );

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put( "msg", subdevDel.getMsg() );
                if ( callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( subdevDel.getStatus(), map ) );
                }
            }
            else if ( action.equals( "QuerySubDevice" ) ) {
                if ( jsonParam == null && callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( -3002 ) );
                    return;
                }
                // The query runs in a SubDeviceListThread that takes only the parent did and
                // reports through the same callback.
                DeviceController.SubDeviceListThread subDeviceQueryTask = deviceManager. new SubDeviceListThread( bldnaDevice.getDid(), callback );
                subDeviceQueryTask.start();
            }
            else {
                // Any other action name is reported as -3007.
                if ( callback != null ) {
                    callback.onPostExecute( ResponseBuilder.build( -3007 ) );
                }
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
            if ( callback != null ) {
                callback.onPostExecute( ResponseBuilder.build( -3001 ) );
            }
        }
    }

    /**
     * 定时管理接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void timerService( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {

        // Queued on the shared pool. timerServiceInnerManagement produces the string handed to
        // callbacker.
        TimerServiceRunnable runnable = new TimerServiceRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String timerServiceInnerManagement( String action, String params ) {
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            JSONObject jsonParam = new JSONObject( params );
            TimerManager timerManager = TimerManager.getInstance();
            String result = null;
            if ( action.equals( "createTimer" ) ) {
                // familyId is whatever the FamilySyncManager singleton holds at this moment; it is
                // never taken from params.
                String familyId = FamilySyncManager.getInstance().familyId;
                String name = jsonParam.optString( "name", null );
                JSONObject job = jsonParam.optJSONObject( "job" );
                // Both "name" and "job" must be present, or -3002 is returned. Only the job object
                // is sent to the cloud.
                if ( name == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                // When job.action has no "license", the appKey stored by sdkInit is written into
                // it, changing the caller's job object in place. A job without an action object
                // is refused with -3002.
                JSONObject jaAction = job.optJSONObject( "action" );
                if ( jaAction == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                if ( jaAction.optString( "license", null ) == null ) {
                    jaAction.put( "license", timerManager.appKey );
                }

                // On success the response carries the cloud's msg and the new jobId; otherwise it
                // carries only the status.
                BLCloudTimerResult addCloudTimer = BLCloudTimer.addCloudTimer( job, familyId );
                if ( addCloudTimer != null ) {
                    if ( addCloudTimer.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();
                        json.put( "msg", addCloudTimer.getMsg() );
                        json.put( "jobId", addCloudTimer.getJobId() );
                        result = ResponseBuilder.build( addCloudTimer.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( addCloudTimer.getStatus() );
                    }
                }
            }
            else if ( action.equals( "updateTimer" ) ) {
                String familyId = FamilySyncManager.getInstance().familyId;
                // "jobId" and "job" are both required. The license is filled in the same way as
                // for createTimer.
                String jobId = jsonParam.optString( "jobId", null );
                JSONObject job = jsonParam.optJSONObject( "job" );

                if ( jobId == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                JSONObject jaAction = job.optJSONObject( "action" );
                if ( jaAction == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                if ( jaAction.optString( "license", null ) == null ) {
                    jaAction.put( "license", timerManager.appKey );
                }
                // The id is written into the job body under the lowercase key "jobid" and is also
                // passed as a separate argument to modifyCloudTimer.
                job.put( "jobid", jobId );

                BLCloudTimerResult modifyCloudTimer = BLCloudTimer.modifyCloudTimer( job, jobId, familyId );

                if ( modifyCloudTimer != null ) {
                    if ( modifyCloudTimer.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();
                        json.put( "msg", modifyCloudTimer.getMsg() );
                        result = ResponseBuilder.build( modifyCloudTimer.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( modifyCloudTimer.getStatus() );
                    }
                }
            }
            else if ( action.equals( "deleteTimer" ) ) {

                // Deletion is delegated whole, and TimerManager builds the response.
                result = TimerManager.deleteTimer( jsonParam );
            }
            else if ( action.equals( "queryTimer" ) ) {
                // 此操作不返回结果
            }
            else if ( action.equals( "queryTimerHistory" ) ) {
                // History lookup is delegated whole, with the parsed parameter object.
                result = TimerManager.queryTimerHistory( jsonParam );
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * Carries one timer request to a pool thread. run() builds the response there and hands it to
     * callbacker on that same thread, and skips the call when callbacker is null.
     */
    private class TimerServiceRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public TimerServiceRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = timerServiceInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }

        }

    }

    /**
     * 场景管理接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void sceneService( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {

        // Queued on the shared pool. sceneServiceInnerManagement produces the string handed to
        // callbacker.
        SceneServiceRunnable runnable = new SceneServiceRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String sceneServiceInnerManagement( String action, String params ) {
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            JSONObject jsonParam = new JSONObject( params );
            SceneManager.getInstance();
            String result = null;
            if ( action.equals( "createScene" ) ) {
                // familyId and version both come from FamilySyncManager. A null in either, or a
                // missing "scene" object, returns -3002 before SceneManager reworks the scene.
                String familyId = FamilySyncManager.getInstance().familyId;
                String version = FamilySyncManager.getInstance().version;
                JSONObject scene = jsonParam.optJSONObject( "scene" );
                if ( scene == null || familyId == null || version == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                // The scene is rebuilt by SceneManager, and the rebuilt object is what gets sent.
                // A null from the rebuild is treated as bad input and returns -3002.
                scene = SceneManager.buildSceneJson( scene );
                if ( scene == null ) {

                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                // familyId and version from the singleton are passed alongside the rebuilt scene.
                // On success the new sceneId is returned with the msg.
                BLSceneBaseResult addCloudScene = BLCloudScene.addScene(
                        scene, null, null, familyId, version );
                if ( addCloudScene != null ) {
                    if ( addCloudScene.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();
                        json.put( "msg", addCloudScene.getMsg() );
                        json.put( "sceneId", addCloudScene.getSceneId() );
                        result = ResponseBuilder.build( addCloudScene.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( addCloudScene.getStatus() );
                    }
                }
            }
            else if ( action.equals( "deleteScene" ) ) {

                // Deletion, activation and history are delegated whole to SceneManager with the
                // parsed parameter object.
                result = SceneManager.deleteScene( jsonParam );
            }
            else if ( action.equals( "queryScene" ) ) {
                // 此操作不返回结果
            }
            else if ( action.equals( "activateScene" ) ) {
                result = SceneManager.activateScene( jsonParam );
            }

            else if ( action.equals( "querySceneHistory" ) ) {
                result = SceneManager.querySceneHistory( jsonParam );
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * Same shape as the timer runnable. It builds the scene response on the pool thread and passes
     * it to callbacker when one is set.
     */
    private class SceneServiceRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public SceneServiceRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = sceneServiceInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }

        }

    }

    /**
     * 智能联动接口
     * 
     * @param action
     *            操作类型
     * @param params
     *            action对应的参数
     * @param callbacker
     *            结果回调
     */
    public void smartService( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {

        // Queued on the shared pool. smartServiceInnerManagement produces the string handed to
        // callbacker.
        SmartServiceRunnable runnable = new SmartServiceRunnable( action, params, callbacker );
        runTask( runnable );
    }

    private String smartServiceInnerManagement( String action, String params ) {
        if ( ( action == null ) || ( params == null ) ) {
            return ResponseBuilder.build( -3002 );
        }

        try {
            JSONObject jsonParam = new JSONObject( params );
            CloudJobManager.getInstance();
            String result = null;
            if ( action.equals( "createJob" ) ) {
                // Unlike createScene, a null familyId is not rejected here; it is passed on to
                // both toCloudJob and addCloudLinkage.
                String familyId = FamilySyncManager.getInstance().familyId;
                JSONObject job = jsonParam.optJSONObject( "job" );
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                // CloudJobManager rebuilds the job with the family id, and a null result returns
                // -3002.
                job = CloudJobManager.toCloudJob( job, familyId );
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                BLLinkageInfoResult addCloudLinkage = BLCloudLinkage.addCloudLinkage( job, familyId );
                if ( addCloudLinkage != null ) {
                    if ( addCloudLinkage.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();
                        json.put( "msg", addCloudLinkage.getMsg() );
                        // The linkage's rule id is reported under the key "jobId", so callers use
                        // one name for timer and linkage ids.
                        json.put( "jobId", addCloudLinkage.getRuleId() );
                        result = ResponseBuilder.build( addCloudLinkage.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( addCloudLinkage.getStatus() );
                    }
                }
            }
            else if ( action.equals( "updateJob" ) ) {
                // updateJob validates and rebuilds the job exactly as createJob does, and builds
                // its response the same way.
                String familyId = FamilySyncManager.getInstance().familyId;
                JSONObject job = jsonParam.optJSONObject( "job" );
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }

                job = CloudJobManager.toCloudJob( job, familyId );
                if ( job == null ) {
                    result = ResponseBuilder.build( -3002 );
                    return result;
                }
                BLLinkageInfoResult addCloudLinkage = BLCloudLinkage.addCloudLinkage( job, familyId );
                if ( addCloudLinkage != null ) {
                    if ( addCloudLinkage.succeed() ) {
                        HashMap<String, Object> json = new HashMap<String, Object>();
                        json.put( "msg", addCloudLinkage.getMsg() );
                        json.put( "jobId", addCloudLinkage.getRuleId() );
                        result = ResponseBuilder.build( addCloudLinkage.getStatus(), json );
                    }
                    else {
                        result = ResponseBuilder.build( addCloudLinkage.getStatus() );
                    }
                }
            }
            else if ( action.equals( "deleteJob" ) ) {
                // Deletion is delegated whole to CloudJobManager with the parsed parameter object.
                result = CloudJobManager.deleteJob( jsonParam );
            }

            else if ( action.equals( "queryJob" ) ) {
                // queryJob takes no arguments, although params must still be non-null to pass the
                // check above.
                result = CloudJobManager.queryJob();
            }

            else if ( action.equals( "queryJobHistory" ) ) {
                // 此操作不返回结果
            }
            else {
                result = ResponseBuilder.build( -3007 );
            }
            return result;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return ResponseBuilder.build( -3001 );
        }
    }

    /**
     * Carries one linkage request to a pool thread and passes the response to callbacker when one
     * is set.
     */
    private class SmartServiceRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public SmartServiceRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = smartServiceInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }
        }

    }

    // 线程池
    private void runTask( Runnable runnable ) {

        // The pool is created on first use. If it reports being shut down, the runnable is dropped
        // and its callbacker is never called.
        ExecutorService threadPool = getExecutorsThreadPool();

        if ( !threadPool.isShutdown() ) {
            Log.e( "management", "addd runable" );
            // With two worker threads, at most two requests run at the same time. Later ones wait
            // in the pool's queue and start in submission order.
            threadPool.execute( runnable );
        }

    }

    private ExecutorService getExecutorsThreadPool() {
        // Created once and never recreated, so this keeps returning the same pool even after it
        // has been shut down.
        if ( mFixedThreadPool == null ) {
            mFixedThreadPool = Executors.newFixedThreadPool( 2 );
        }
        return mFixedThreadPool;
    }

    private void closeThreadPoolTask() {
        // The ShutdownTask receives this instance and runs on its own new thread, separate from
        // the pool.
        new Thread( new ShutdownTask( this ) ).start();
    }

    /**
     * Carries one account request to a pool thread and passes the result of accountInnerManagement
     * to callbacker when one is set.
     */
    private class AccountManagementRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public AccountManagementRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = accountInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }

        }

    }

    /**
     * Carries one family request to a pool thread and passes its response to callbacker when one
     * is set.
     */
    private class FamilyManagementRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public FamilyManagementRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = familyInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }

        }

    }

    /**
     * Carries one product request to a pool thread and passes its response to callbacker when one
     * is set.
     */
    private class ProductManagementRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public ProductManagementRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = productInnerManagement( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }
        }

    }

    /**
     * Carries one IR code request to a pool thread and passes its response to callbacker when one
     * is set.
     */
    private class IRServiceRunnable implements Runnable {

        private String                                   action;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public IRServiceRunnable( String action, String params, BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            String result = iRInnerService( action, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }
        }

    }

    /**
     * Holds both endpoint strings unparsed until run(), so all JSON handling for device control
     * happens on the worker thread.
     */
    private class DeviceControlRunnable implements Runnable {

        private String                                   action;
        private String                                   endPointInfo;
        private String                                   subEndPointInfo;
        private String                                   params;
        private BLLetAsyncRequestCallbacker callbacker;

        public DeviceControlRunnable( String action, String endPointInfo, String subEndPointInfo, String params,
                BLLetAsyncRequestCallbacker callbacker ) {
            this.action = action;
            this.endPointInfo = endPointInfo;
            this.subEndPointInfo = subEndPointInfo;
            this.params = params;
            this.callbacker = callbacker;
        }

        @Override
        public void run() {
            // Malformed endpoint or params JSON is therefore reported as -3001 through callbacker
            // instead of being thrown to the code that called deviceControl.
            String result = deviceInnerControl( action, endPointInfo, subEndPointInfo, params );
            if ( callbacker != null ) {
                callbacker.onPostExecute( result );
            }
        }

    }

}
