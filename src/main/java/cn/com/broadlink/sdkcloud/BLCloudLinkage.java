/*
 * Static entry point for cloud linkage calls, backed by one shared CloudLinkageImpl. The first
 * init creates that object and registers it as a login listener. Every init call, including the
 * first, then writes the key, the license and the shared SessionHttpAccessor onto it. Each public
 * operation forwards to the matching impl method and returns null until init has run. The impl
 * only contacts the server after a login has reached it.
 */
package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdkcloud.Result.BLCloudLinkageDataResult;
import cn.com.broadlink.sdkcloud.Result.BLLinkageInfoResult;

import org.json.JSONObject;

public final class BLCloudLinkage {

    /**
     * Stays null until the first init; every static method checks it and returns null while it is
     * unset.
     */
    private static CloudLinkageImpl mCloudLinkageImpl;

    private BLCloudLinkage() {
    }

    /**
     * Initialize linkage module
     *
     * @param license
     * @param appKey
     */
    public static void init(String license, String appKey) {
        // The null check means a repeated init registers no second listener and keeps the same
        // object, so a user id already received from a login stays in place.
        if (mCloudLinkageImpl == null) {
            mCloudLinkageImpl = new CloudLinkageImpl();
            BLLet.Account.addLoginListener(mCloudLinkageImpl);
        }
        // These assignments run on every init, so a later call replaces the key, the license and
        // the client. The appKey also becomes the accessor's lid.
        mCloudLinkageImpl.appKey = appKey;
        mCloudLinkageImpl.license = license;
        mCloudLinkageImpl.client = SessionHttpAccessor.getInstance();
        mCloudLinkageImpl.client.lid = mCloudLinkageImpl.appKey;
    }

    /**
     * Add a linkage
     *
     * @param linkageInfo
     * @return
     */
    public static BLLinkageInfoResult addCloudLinkage(JSONObject linkageInfo, String familyid) {
        // A null return means init was never called. After init, a result object always comes
        // back, even when the user is not logged in.
        if (mCloudLinkageImpl != null) {
            return mCloudLinkageImpl.addLinkage(linkageInfo, familyid);
        }
        return null;
    }

    /**
     * Delete a linkage by its rule id
     *
     * @param revid
     * @return
     */
    public static BLBaseResult delCloudLinkage(String revid, String familyid) {
        if (mCloudLinkageImpl != null) {
            return mCloudLinkageImpl.deleteLinkage(revid, familyid);
        }
        return null;
    }

    /**
     * Query the linkage of a member's family
     *
     * @param familyid
     * @return
     */
    public static BLCloudLinkageDataResult queryCloudLinkageInfo(String familyid) {
        if (mCloudLinkageImpl != null) {
            return mCloudLinkageImpl.queryLinkage(familyid);
        }
        return null;
    }

    /**
     * Execute a linkage
     *
     * @return
     */
    public static BLBaseResult executeCloudLinkage(String familyid) {
        if (mCloudLinkageImpl != null) {
            return mCloudLinkageImpl.triggerLinkage(familyid);
        }
        return null;
    }

    /**
     * Stop linkage executed
     *
     * @return
     */
    public static BLBaseResult stopCloudLinkage(String familyid) {
        if (mCloudLinkageImpl != null) {
            return mCloudLinkageImpl.deleteLinkageTrigger(familyid);
        }
        return null;
    }
}
