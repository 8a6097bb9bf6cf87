/*
 * Wraps the cloud timer endpoints: adding, deleting and modifying a timer, and querying timers by
 * scene or by device. Each public method runs the same sequence. It refuses with -3003 when no
 * login has been recorded and with -3002 when a required argument is missing. Otherwise it posts a
 * JSON body through the shared SessionHttpAccessor, with the family id as a request parameter, and
 * copies the reply's error and msg into a result object. onLogin must run first, because it stores
 * the user id the guards check and puts the identity into the accessor that tags every post; a
 * null reply becomes -3006 and any exception -3001.
 */
package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdkcloud.Result.BLCloudTimerResult;
import cn.com.broadlink.sdkcloud.Result.BLCouldTimerQueryResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CloudTimerApi implements BLAccountLoginListener {

	/**
	 * Messages paired with the local statuses: -3003 for no login, -3002 for bad arguments and
	 * -3006 for a null reply.
	 */
	private static final String NOT_LOGIN_MSG       = "not login";
	private static final String PARAMS_ERROR_MSG    = "params input error";
	private static final String NO_RETURN_DATA_MSG  = "Server has no return data";

	/**
	 * Set only by onLogin; every request method treats null here as not logged in and returns
	 * before any network call.
	 */
	private String              userid              = null;
	private String              loginSession        = null;

	String                      license;
	String                      lid;
	/**
	 * Handed unchanged to every postWithIdentity call; nothing in this class changes it, so all
	 * requests share the same timeout.
	 */
	private int                 timeout             = 30000;
	/**
	 * Shared singleton obtained in initSession; onLogin writes into it, so it has to be set before
	 * a login is delivered.
	 */
	SessionHttpAccessor         httpAccessor		= null;

	public CloudTimerApi() {
		
	}

	/**
	 * Binds this API to the process-wide accessor and gives it the lid that postWithIdentity
	 * encodes into the identity parameter.
	 */
	private void initSession(String license, String lid) {

		this.lid = lid;
		this.license = license;
		this.httpAccessor = SessionHttpAccessor.getInstance();
		this.httpAccessor.lid = this.lid;
	}

	/**
	 * Stores the login here, which unlocks the request methods, and in the shared accessor, which
	 * changes the identity for every other user of that same instance.
	 */
	@Override
	public final void onLogin(BLLoginResult loginResult) {

		userid = loginResult.getUserid();
		loginSession = loginResult.getLoginsession();
		this.httpAccessor.userid = userid;
		this.httpAccessor.loginSession = loginSession;
	}

	/**
	 * 添加设备定时器
	 * 
	 * @param cloudtimerobj
	 *            添加定时器功能json
	 * @param familyId
	 *            家庭ID
	 */
	public final BLCloudTimerResult addCloudTimer(JSONObject cloudtimerobj, String familyId) {
		// The caller's timer JSON is sent as the body unchanged; on success the server's jobid is
		// copied into the result for later modify or delete calls.
		BLCloudTimerResult result = new BLCloudTimerResult();
		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == cloudtimerobj) || (null == familyId)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_ADD_CLOUD_TIMER(), params, cloudtimerobj.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				// optInt gives 0 when the reply has no error field, and optString with a null
				// default leaves msg null when it is absent.
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));

				// jobid is read only when succeed() accepts the status; otherwise it stays unset
				// on the result.
				if (result.succeed()) {
					result.setJobId(obj.optString("jobid", null));
				}

			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			// Catches JSON build or parse failures and anything thrown by the post; for example a
			// reply that is not valid JSON ends here, with the exception's toString as the
			// message.
			result.setStatus(-3001);
			result.setMsg(e.toString());
		}
		return result;
	}

	/**
	 * 删除设备定时器
	 * 
	 * @param jobId
	 *            作业ID
	 * @param actiontype
	 *            删除类型，只能为0或1
	 * @param familyId
	 *            家庭ID
	 */
	public final BLBaseResult deleteCloudTimer(String jobId, int actiontype, String familyId) {
		BLBaseResult result = new BLBaseResult();
		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == jobId || null == familyId || actiontype < 0 || actiontype > 1) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("jobid", jobId);
			postobjs.put("actiontype", actiontype);
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_DEL_CLOUD_TIMER(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			result.setStatus(-3001);
			result.setMsg(e.toString());
		}
		return result;
	}
	
	/**
	 * 修改设备定时器
	 * 
	 * @param cloudtimerobj
	 *            添加定时器功能json
	 * @param jobid
	 *            作业ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLCloudTimerResult modifyCloudTimer(JSONObject cloudtimerobj, String jobid, String familyId) {
		BLCloudTimerResult result = new BLCloudTimerResult();
		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == jobid) || (null == familyId) || (null == cloudtimerobj)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		// The put below writes jobid into the caller's own JSONObject, so the object passed in
		// keeps that key after the call, and any jobid already in it is overwritten.
		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult

			cloudtimerobj.put("jobid", jobid);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_MODIFY_CLOUD_TIMER(), params, cloudtimerobj.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));

				if (result.succeed()) {
					result.setJobId(obj.optString("jobid", null));
				}

			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			result.setStatus(-3001);
			result.setMsg(e.toString());
		}

		return result;
	}
	
	/**
	 * 根据情景查询设备定时器
	 * 
	 * @param sceneId
	 *            情景ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLCouldTimerQueryResult queryCloudTimerByScene(String sceneId, String familyId) {

		BLCouldTimerQueryResult result = new BLCouldTimerQueryResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == sceneId) || (null == familyId)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("userid", this.userid);
			postobjs.put("type", 1);
			postobjs.put("familyid", familyId);
			postobjs.put("sceneid", sceneId);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_CLOUD_TIMER(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));

				if (result.succeed()) {
					// Timers come from scenetimers; optJSONArray gives null when the field is
					// absent or not an array, and that null is stored as is.
					result.setTimeArray(obj.optJSONArray("scenetimers"));
				}

			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			result.setStatus(-3001);
			result.setMsg(e.toString());
		}
		return result;
	}

	/**
	 * 根据设备查询设备定时器
	 * 
	 * @param did
	 *            设备ID
	 * @param subdid
	 *            子设备ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLCouldTimerQueryResult queryCloudTimerByDevice(String did, String subdid, String familyId) {

		BLCouldTimerQueryResult result = new BLCouldTimerQueryResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == did) || (null == familyId)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("userid", this.userid);
			postobjs.put("type", 1);
			postobjs.put("familyid", familyId);
			postobjs.put("did", did);
			// subdid is added only when given, so a null subdid leaves the key out of the body
			// rather than sending a null value.
			if (null != subdid) {
				postobjs.put("subdid", subdid);
			}

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_CLOUD_TIMER(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));

				if (result.succeed()) {
					// Device queries read devtimers, not the scenetimers field used by
					// queryCloudTimerByScene.
					result.setTimeArray(obj.optJSONArray("devtimers"));
				}

			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			result.setStatus(-3001);
			result.setMsg(e.toString());
		}
		return result;
	}
}
