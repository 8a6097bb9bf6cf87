package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdkcloud.Result.BLCloudTimerResult;
import cn.com.broadlink.sdkcloud.Result.BLCouldTimerQueryResult;

import org.json.JSONObject;

/**
 * Static facade over one CloudTimerApi instance. Its methods only forward their arguments.
 */
public final class BLCloudTimer {

    private static CloudTimerApi mCloudTimerImpl;

    private BLCloudTimer() {
    }

    /**
     * Initialize timing rules module
     *
     * @param license
     * @param lid
     */
    public static void init(String license, String lid) {
        // Repeated init calls keep the same CloudTimerApi and replace its key, license and client.
        // The lid argument becomes both lid and the accessor's lid.
        if (mCloudTimerImpl == null) {
            mCloudTimerImpl = new CloudTimerApi();
            BLLet.Account.addLoginListener(mCloudTimerImpl);
        }
        mCloudTimerImpl.lid = lid;
        mCloudTimerImpl.license = license;
        mCloudTimerImpl.httpAccessor = SessionHttpAccessor.getInstance();
        mCloudTimerImpl.httpAccessor.lid = mCloudTimerImpl.lid;
    }

    /**
     * Create a timing rule
     *
     * @param driverTask
     * @return
     */
    public static BLCloudTimerResult addCloudTimer(JSONObject driverTask, String familyid) {
        // Returns null until init has run, as do all other methods here. Callers need a null check
        // before reading the status.
        if (mCloudTimerImpl != null) {
            return mCloudTimerImpl.addCloudTimer(driverTask, familyid);
        }
        return null;
    }

    /**
     * Delete timer rules
     *
     * @param sdkTimerId
     * @param hasScenestr
     * @param familyid
     * @return
     */
    public static BLBaseResult delCloudTimer(String sdkTimerId, int hasScenestr, String familyid) {
        if (mCloudTimerImpl != null) {
            // hasScenestr is forwarded unchanged, and no value is checked here.
            return mCloudTimerImpl.deleteCloudTimer(sdkTimerId, hasScenestr, familyid);
        }
        return null;
    }

    /**
     * Modify timer rules
     *
     * @param driverTaskNew
     * @param sdkTimerid
     * @param familyid
     * @return
     */
    public static BLCloudTimerResult modifyCloudTimer(JSONObject driverTaskNew, String sdkTimerid, String familyid) {
        if (mCloudTimerImpl != null) {
            return mCloudTimerImpl.modifyCloudTimer(driverTaskNew, sdkTimerid, familyid);
        }
        return null;
    }

    /**
     * Query the timer rules of a scene
     *
     * @param sceneId
     * @param familyid
     * @return
     */
    public static BLCouldTimerQueryResult querySceneCloudTimers(String sceneId, String familyid) {
        if (mCloudTimerImpl != null) {
            return mCloudTimerImpl.queryCloudTimerByScene(sceneId, familyid);
        }
        return null;
    }

    /**
     * Query timing rules for devices
     *
     * @param did
     * @param bsid
     * @param familyid
     * @return
     */
    public static BLCouldTimerQueryResult queryDeviceCloudTimer(String did, String bsid, String familyid) {
        if (mCloudTimerImpl != null) {
            return mCloudTimerImpl.queryCloudTimerByDevice(did, bsid, familyid);
        }
        return null;
    }
}
