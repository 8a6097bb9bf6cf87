/*
 * Sends linkage requests to the cloud and turns each reply into a result object. Each public
 * method takes the same steps. It returns -3003 if no login has set userId, and -3002 if a
 * required argument is null. Otherwise it builds a JSON body and posts it through the shared
 * accessor, with familyid as a URL parameter and a 30-second timeout. It then copies the reply's
 * error and msg into the result. A null reply gives -3006, and any exception gives -3001 with the
 * exception text. onLogin must run before these calls, because it supplies both the userId they
 * check and the session written to the accessor.
 */
package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdkcloud.Result.BLCloudLinkageDataResult;
import cn.com.broadlink.sdkcloud.Result.BLLinkageInfoResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CloudLinkageImpl implements BLAccountLoginListener {

    /**
     * Set from the init lid argument and copied to the accessor's lid.
     */
    String appKey;
    /**
     * Used only by triggerLinkage, which puts it in the request body.
     */
    String license;

    private static final String NOT_LOGGED_IN_MSG = "not login";
    private static final String PARAM_ERROR_MSG = "params input error";
    private static final String NO_RESPONSE_MSG = "Server has no return data";

    /**
     * Null until onLogin runs. Every public method checks this field first, so calls made before
     * login never reach the network.
     */
    private String userId = null;
    private String loginSession = null;

    /**
     * Request timeout
     */
    private int timeout = 30000;


    /**
     * Assigned by BLCloudLinkage.init through SessionHttpAccessor.getInstance(). onLogin also
     * writes the login identity onto it.
     */
    SessionHttpAccessor client = null;

    /**
     * Keeps the user id and session here and also writes them onto the accessor, so the accessor
     * holds them for postWithIdentity. The userId stored here is what opens the gate in the public
     * methods.
     */
    @Override
    public final void onLogin(BLLoginResult loginResult) {
        this.userId = loginResult.getUserid();
        this.loginSession = loginResult.getLoginsession();
        client.userid = this.userId;
        client.loginSession = this.loginSession;
    }

    /**
     * Makes the same assignments as BLCloudLinkage.init, storing lid as appKey and as the
     * accessor's lid.
     */
    private void setup(String license, String lid) {
        this.appKey = lid;
        this.license = license;
        client = SessionHttpAccessor.getInstance();
        client.lid = this.appKey;
    }

    /**
     * Add linkage
     *
     * @param jsonObject
     * @param familyid
     * @return
     */
    public final BLLinkageInfoResult addLinkage(JSONObject jsonObject, String familyid) {
        BLLinkageInfoResult resp = new BLLinkageInfoResult();

        // The login check comes before argument checks, so with no login and a null familyid the
        // status is -3003, not -3002.
        if (null == this.userId) {
            resp.setStatus(-3003);
            resp.setMsg(NOT_LOGGED_IN_MSG);
            return resp;
        }

        if (null == jsonObject || null == familyid) {
            resp.setStatus(-3002);
            resp.setMsg(PARAM_ERROR_MSG);
            return resp;
        }

        try {
            Map<String, String> urlParam = new HashMap<String, String>(1);
            urlParam.put("familyid", familyid);

            // The caller's JSON is sent as the body unchanged. familyid travels only in the URL
            // parameters.
            String result = client.postWithIdentity(BLApiUrls.APPFront.URL_ADD_LINKAGE(),
                    urlParam, jsonObject.toString(), timeout);
            if (null != result) {
                JSONObject json = new JSONObject(result);
                // optInt gives 0 when the reply has no "error" field, so a reply without that
                // field sets status 0.
                resp.setStatus(json.optInt("error"));
                resp.setMsg(json.optString("msg", null));
                // The rule id is read only when the reply counts as a success. Otherwise the rule
                // id stays unset.
                if (resp.succeed()) {
                    resp.setRuleId(json.optString("ruleid", null));
                }
            } else {
                // A null reply from the accessor is reported as -3006, not as an exception.
                resp.setStatus(-3006);
                resp.setMsg(NO_RESPONSE_MSG);
            }
        } catch (Exception e) {
            // This also catches a reply that is not valid JSON, because the JSONObject constructor
            // throws on it. The message is then the exception's toString.
            resp.setStatus(-3001);
            resp.setMsg(e.toString());
        }

        return resp;
    }

    /**
     * Delete a specified linkage
     *
     * @param ruleid
     * @param familyid
     * @return
     */
    public final BLBaseResult deleteLinkage(String ruleid, String familyid) {
        BLBaseResult resp = new BLBaseResult();

        if (null == this.userId) {
            resp.setStatus(-3003);
            resp.setMsg(NOT_LOGGED_IN_MSG);
            return resp;
        }

        if (null == ruleid || null == familyid) {
            resp.setStatus(-3002);
            resp.setMsg(PARAM_ERROR_MSG);
            return resp;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The body holds only the rule id. Its family scope comes from the URL parameter.
            jsonObject.put("ruleid", ruleid);

            Map<String, String> urlParam = new HashMap<String, String>(1);
            urlParam.put("familyid", familyid);

            String result = client.postWithIdentity(BLApiUrls.APPFront.URL_DEL_LINKAGE(), urlParam, jsonObject.toString(), timeout);
            if (null != result) {
                JSONObject json = new JSONObject(result);
                resp.setStatus(json.optInt("error"));
                resp.setMsg(json.optString("msg", null));
            } else {
                resp.setStatus(-3006);
                resp.setMsg(NO_RESPONSE_MSG);
            }
        } catch (Exception e) {
            resp.setStatus(-3001);
            resp.setMsg(e.toString());
        }

        return resp;
    }

    /**
     * Query all linkage information of a family
     *
     * @param familyid
     * @return
     */
    public final BLCloudLinkageDataResult queryLinkage(String familyid) {
        BLCloudLinkageDataResult resp = new BLCloudLinkageDataResult();

        if (null == this.userId) {
            resp.setStatus(-3003);
            resp.setMsg(NOT_LOGGED_IN_MSG);
            return resp;
        }

        if (null == familyid) {
            resp.setStatus(-3002);
            resp.setMsg(PARAM_ERROR_MSG);
            return resp;
        }

        try {
            // The query sends an empty object "{}" as its body. The family is chosen only through
            // the URL parameter.
            JSONObject jsonObject = new JSONObject();

            Map<String, String> urlParam = new HashMap<String, String>(1);
            urlParam.put("familyid", familyid);

            String result = client.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_LINKAGE(), urlParam, jsonObject.toString(), timeout);
            if (null != result) {
                JSONObject json = new JSONObject(result);
                resp.setStatus(json.optInt("error"));
                resp.setMsg(json.optString("msg", null));
                if (resp.succeed()) {
                    // optJSONArray returns null for a missing or non-array key, so any of the
                    // three arrays can be null even on success.
                    resp.setDevinfoArray(json.optJSONArray("devinfo"));
                    resp.setLinkageArray(json.optJSONArray("linkages"));
                    resp.setModuleArray(json.optJSONArray("modules"));
                }
            } else {
                resp.setStatus(-3006);
                resp.setMsg(NO_RESPONSE_MSG);
            }
        } catch (Exception e) {
            resp.setStatus(-3001);
            resp.setMsg(e.toString());
        }
        return resp;
    }

    /**
     * Trigger linkage
     *
     * @param familyid
     * @return
     */
    public final BLBaseResult triggerLinkage(String familyid) {
        BLBaseResult resp = new BLBaseResult();

        if (null == this.userId) {
            resp.setStatus(-3003);
            resp.setMsg(NOT_LOGGED_IN_MSG);
            return resp;
        }

        if (null == familyid) {
            resp.setStatus(-3002);
            resp.setMsg(PARAM_ERROR_MSG);
            return resp;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // With org.json, putting a null license leaves the key out, so an uninitialized
            // license sends an empty object.
            jsonObject.put("license", this.license);

            Map<String, String> urlParam = new HashMap<String, String>(1);
            urlParam.put("familyid", familyid);

            String result = client.postWithIdentity(BLApiUrls.APPFront.URL_UPSET_LINKAGE_TRIGGER(), urlParam, jsonObject.toString(), timeout);
            if (null != result) {
                JSONObject json = new JSONObject(result);
                resp.setStatus(json.optInt("error"));
                resp.setMsg(json.optString("msg", null));
            } else {
                resp.setStatus(-3006);
                resp.setMsg(NO_RESPONSE_MSG);
            }
        } catch (Exception e) {
            resp.setStatus(-3001);
            resp.setMsg(e.toString());
        }

        return resp;
    }

    /**
     * Stop linkage
     *
     * @param familyid
     * @return
     */
    public final BLBaseResult deleteLinkageTrigger(String familyid) {
        BLBaseResult resp = new BLBaseResult();

        if (null == this.userId) {
            resp.setStatus(-3003);
            resp.setMsg(NOT_LOGGED_IN_MSG);
            return resp;
        }

        if (null == familyid) {
            resp.setStatus(-3002);
            resp.setMsg(PARAM_ERROR_MSG);
            return resp;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // This body repeats familyid, which is also sent as a URL parameter. It also carries
            // the userId stored by onLogin.
            jsonObject.put("userid", this.userId);
            jsonObject.put("familyid", familyid);

            Map<String, String> urlParam = new HashMap<String, String>(1);
            urlParam.put("familyid", familyid);

            String result = client.postWithIdentity(BLApiUrls.APPFront.URL_DEL_LINKAGE_TRIGGER(), urlParam, jsonObject.toString(), timeout);
            if (null != result) {
                JSONObject json = new JSONObject(result);
                resp.setStatus(json.optInt("error"));
                resp.setMsg(json.optString("msg", null));
            } else {
                resp.setStatus(-3006);
                resp.setMsg(NO_RESPONSE_MSG);
            }
        } catch (Exception e) {
            resp.setStatus(-3001);
            resp.setMsg(e.toString());
        }

        return resp;
    }
}
