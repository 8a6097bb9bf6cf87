package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdkcloud.Result.BLSceneBaseResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneControlResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneDetailResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneHistroyResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Static facade over a single SceneApi instance. Each method only forwards its arguments and adds
 * no checks of its own.
 */
public final class BLCloudScene {

    private static SceneApi mCloudSceneImpl;

    private BLCloudScene() {
    }

    /**
     * Scene library initialization
     *
     * @param license
     * @param lid
     */
    public static void init(String license, String lid) {
        // Repeated calls reuse the same SceneApi and overwrite its key, license and client rather
        // than creating a new one.
        if (mCloudSceneImpl == null) {
            mCloudSceneImpl = new SceneApi();
            BLLet.Account.addLoginListener(mCloudSceneImpl);
        }
        // The lid argument is stored as lid and then copied onto the accessor's lid, so both hold
        // the same value after init.
        mCloudSceneImpl.lid = lid;
        mCloudSceneImpl.license = license;
        mCloudSceneImpl.httpAccessor = SessionHttpAccessor.getInstance();
        mCloudSceneImpl.httpAccessor.lid = mCloudSceneImpl.lid;
    }

    /**
     * Adding scenes
     *
     * @param scene  Scene information sdScene
     * @param timer  timing rule
     * @param linkage linkage information
     * @param familyid
     * @param roomId
     * @return
     */
    public static BLSceneBaseResult addScene(JSONObject scene, JSONObject timer, JSONObject linkage, String familyid, String roomId) {
        // Returns null until init has been called. Every other method in this class follows the
        // same rule.
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.addScene(scene, timer, linkage, familyid, roomId);
        }
        return null;
    }

    /**
     * Delete the scene based on scene ID
     *
     * @param sceneId
     * @param familyid
     * @param roomId
     * @return
     */

    public static BLSceneBaseResult delScene(String sceneId, String familyid, String roomId) {
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.deleteScene(sceneId, familyid, roomId);
        }
        return null;
    }

    /**
     * Modify scene
     *
     * @param scene
     * @param familyid
     * @param roomId
     * @return
     */

    public static BLSceneBaseResult modifyScene(JSONObject scene, String familyid, String roomId) {
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.modifyScene(scene, familyid, roomId);
        }
        return null;
    }

    /**
     * Move a scene
     *
     * @param sceneId
     * @param familyid
     * @param targetFamilyid
     * @param targetRoomId
     * @return
     */
    public static BLSceneBaseResult moveScene(String sceneId, String familyid, String targetFamilyid, String targetRoomId) {
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.moveScene(sceneId, familyid, targetFamilyid, targetRoomId);
        }
        return null;
    }

    /**
     * Perform a Scene
     *
     * @param sceneId
     * @param familyid
     * @return
     */

    public static BLSceneControlResult controlScene(String sceneId, String familyid) {
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.controlScene(sceneId, familyid);
        }
        return null;
    }

    /**
     * Cancel Scene
     *
     * @param sceneId
     * @param familyid
     * @return
     */
    public static BLSceneControlResult cancelScene(String sceneId, String familyid) {
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.cancelScene(sceneId, familyid);
        }
        return null;
    }

    /**
     * Scene history
     *
     * @param sceneId
     * @param start
     * @param num
     * @param familyid
     * @return
     */

    public static BLSceneHistroyResult querySceneHistory(String sceneId, int start, int num, String familyid) {
        // start and num are forwarded unchanged, with no range check here.
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.querySceneHistory(sceneId, start, num, familyid);
        }
        return null;
    }

    /**
     * Scenario details
     *
     * @param sceneIds
     * @param familyid
     * @return
     */
    public static BLSceneDetailResult querySceneDetail(List<String> sceneIds, String familyid) {
        // The list of scene ids is passed through as given. A null or empty list is not rejected
        // here.
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.querySceneDetail(sceneIds, familyid);
        }
        return null;
    }

    /**
     * Querying running Scene
     *
     * @param familyid
     * @return
     */

    public static BLSceneDetailResult querySceneRuning(String familyid) {
        // This calls querySceneCurrent and returns the same result type as querySceneDetail.
        if (mCloudSceneImpl != null) {
            return mCloudSceneImpl.querySceneCurrent(familyid);
        }
        return null;
    }

}
