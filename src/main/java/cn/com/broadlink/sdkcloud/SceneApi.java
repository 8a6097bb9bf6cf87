/*
 * Wraps the cloud scene endpoints: creating, deleting, modifying and moving scenes, running and
 * cancelling one, and reading execution history, task details and the tasks now running. Every
 * public method refuses with -3003 when onLogin has not supplied a user id and with -3002 when a
 * required argument is missing. It then builds a JSON body, posts it through the shared
 * SessionHttpAccessor with familyid as a request parameter, and copies error and msg from the
 * reply. The edit methods send the family version and read back the version the reply reports;
 * controlScene returns a task id of the kind cancelScene and querySceneDetail take. A null reply
 * maps to -3006 and any thrown exception to -3001.
 */
package cn.com.broadlink.sdkcloud;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneBaseResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneControlResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneData;
import cn.com.broadlink.sdkcloud.Result.BLSceneDetail;
import cn.com.broadlink.sdkcloud.Result.BLSceneDetailResult;
import cn.com.broadlink.sdkcloud.Result.BLSceneHistroyResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SceneApi implements BLAccountLoginListener {

	/**
	 * Messages paired with the local statuses -3003, -3002 and -3006 used by every method below.
	 */
	private static final String NOT_LOGIN_MSG        = "not login";
	private static final String PARAMS_ERROR_MSG     = "params input error";
	private static final String NO_RETURN_DATA_MSG   = "Server has no return data";

	/**
	 * Null until onLogin runs; each method checks it first and returns -3003 without posting
	 * anything.
	 */
	private String              userid               = null;
	private String              loginSession         = null;

	/**
	 * license is assigned in initSession and sent only by controlScene.
	 */
	String                      license;
	String                      lid;

	/**
	 * Passed unchanged to every postWithIdentity call in this class.
	 */
	private int                 timeout              = 30000;
	/**
	 * The same singleton other API classes use, so the identity stored by any of their logins is
	 * the one sent from here too.
	 */
	SessionHttpAccessor		    httpAccessor		 = null;

	SceneApi() {

	}

	/**
	 * Attaches this API to the process-wide accessor and gives it the lid that goes into the
	 * identity parameter.
	 */
	private void initSession(String license, String lid) {

		this.lid = lid;
		this.license = license;
		this.httpAccessor = SessionHttpAccessor.getInstance();
		this.httpAccessor.lid = this.lid;
	}

	/**
	 * Records the login locally to unlock the methods and copies it into the shared accessor,
	 * where it tags every later post.
	 */
	@Override
	public final void onLogin(BLLoginResult loginResult) {

		userid = loginResult.getUserid();
		loginSession = loginResult.getLoginsession();
		this.httpAccessor.userid = userid;
		this.httpAccessor.loginSession = loginSession;
	}

	/**
	 * 添加场景
	 * 
	 * @param modulemsg
	 *            场景json
	 * @param devinfo
	 *            设备json
	 * @param subdevinfo
	 *            子设备json
	 * @param familyid
	 *            家庭ID
	 * @param version
	 *            家庭版本号
	 */
	public final BLSceneBaseResult addScene(JSONObject modulemsg, JSONObject devinfo, JSONObject subdevinfo, String familyid, String version) {
		// modulemsg, familyid and version are required; devinfo and subdevinfo are optional and
		// left out of the body when null.
		BLSceneBaseResult result = new BLSceneBaseResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == modulemsg || null == familyid || null == version) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			// The body nests the caller's scene JSON under moduleinfo and adds the logged-in
			// userid and the family version.
			postobjs.put("userid", this.userid);
			postobjs.put("version", version);
			postobjs.put("moduleinfo", modulemsg);
			if (devinfo != null) {
				postobjs.put("devinfo", devinfo);
			}
			if (subdevinfo != null) {
				postobjs.put("subdevinfo", subdevinfo);
			}

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyid);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_ADD_SCENE(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				// On success the reply's moduleid becomes the scene id and its version the family
				// version; on failure both stay unset.
				if (result.succeed()) {
					result.setSceneId(obj.optString("moduleid", null));
					result.setFamilyVersion(obj.optString("version", null));
				}
			} else {
				result.setStatus(-3006);
				result.setMsg(NO_RETURN_DATA_MSG);
			}
		} catch (Exception e) {

			// Any exception, including a reply that does not parse as JSON, replaces the status
			// with -3001 and the message with the exception text.
			result.setStatus(-3001);
			result.setMsg(e.toString());
		}

		return result;
	}

	/**
	 * 删除场景
	 * 
	 * @param sceneId
	 *            场景ID
	 * @param familyId
	 *            家庭ID
	 * @param version
	 *            家庭版本号
	 */
	public final BLSceneBaseResult deleteScene(String sceneId, String familyId, String version) {
		BLSceneBaseResult result = new BLSceneBaseResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == sceneId || null == familyId || null == version) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("userid", this.userid);
			postobjs.put("moduleid", sceneId);
			postobjs.put("familyid", familyId);
			postobjs.put("version", version);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_DEL_SCENE(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				// Delete reads back only the family version; no scene id is taken from the reply.
				if (result.succeed()) {
					result.setFamilyVersion(obj.optString("version", null));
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
	 * 修改场景
	 * 
	 * @param modulemsg
	 *            场景json
	 * @param familyid
	 *            家庭ID
	 * @param version
	 *            家庭版本号
	 */
	public final BLSceneBaseResult modifyScene(JSONObject modulemsg, String familyid, String version) {
		BLSceneBaseResult result = new BLSceneBaseResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == modulemsg || null == familyid || null == version) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("userid", this.userid);
			postobjs.put("version", version);
			postobjs.put("moduleinfo", modulemsg);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyid);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_MODIFY_SCENE(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				// moduleid and version are read back exactly as in addScene.
				if (result.succeed()) {
					result.setSceneId(obj.optString("moduleid", null));
					result.setFamilyVersion(obj.optString("version", null));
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
	 * 移动场景到房间
	 * 
	 * @param sceneId
	 *            场景ID
	 * @param roomid
	 *            房间ID
	 * @param familyid
	 *            家庭ID
	 * @param version
	 *            家庭版本号
	 */
	public final BLSceneBaseResult moveScene(String sceneId, String roomid, String familyid, String version) {
		BLSceneBaseResult result = new BLSceneBaseResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == sceneId || null == roomid || null == familyid || null == version) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("userid", this.userid);
			postobjs.put("moduleid", sceneId);
			postobjs.put("roomid", roomid);
			postobjs.put("familyid", familyid);
			postobjs.put("version", version);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyid);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_MOVE_SCENE_BASE(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				if (result.succeed()) {
					result.setFamilyVersion(obj.optString("version", null));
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
	 * 执行场景
	 * 
	 * @param moduleId
	 *            场景ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLSceneControlResult controlScene(String moduleId, String familyId) {
		BLSceneControlResult result = new BLSceneControlResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == moduleId) || (null == familyId)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("moduleid", moduleId);
			postobjs.put("license", license);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_CONTROL_SCENE(), params, postobjs.toString(), timeout);

			if (response != null) {

				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				if (result.succeed()) {
					// The task id sits one level down under data; when data is absent
					// optJSONObject gives null, the next line throws, and the catch reports -3001.
					JSONObject data = obj.optJSONObject("data");
					// This task id is the kind of value cancelScene and querySceneDetail accept.
					result.setTaskid(data.optString("taskid", null));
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
	 * 取消场景执行
	 * 
	 * @param taskid
	 *            任务ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLSceneControlResult cancelScene(String taskid, String familyId) {
		BLSceneControlResult result = new BLSceneControlResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == taskid) || (null == familyId)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("taskid", taskid);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_CANCEL_SCENE(), params, postobjs.toString(), timeout);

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
	 * 查询场景历史记录
	 * 
	 * @param moduleid
	 *            场景ID
	 * @param skip
	 *            开始位置
	 * @param step
	 *            查询个数
	 * @param familyId
	 *            家庭ID
	 */
	public final BLSceneHistroyResult querySceneHistory(String moduleid, int skip, int step, String familyId) {
		BLSceneHistroyResult result = new BLSceneHistroyResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == moduleid) || (null == familyId) || (skip < 0) || (step < 0)) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();
			postobjs.put("moduleid", moduleid);
			postobjs.put("skip", skip);
			postobjs.put("step", step);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_SCENE_HISTORY(), params, postobjs.toString(), timeout);

			if (response != null) {
				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				if (result.succeed()) {
					// count goes into total as the server reports it, separate from how many
					// entries this page's scenelist holds.
					JSONObject data = obj.optJSONObject("data");
					result.setTotal(data.optInt("count"));

					JSONArray arr = data.optJSONArray("scenelist");
					// An absent or empty scenelist adds nothing, so a successful reply can still
					// leave the list without entries.
					if ((arr != null) && (arr.length() > 0)) {
						for (int i = 0; i < arr.length(); ++i) {

							// getJSONObject throws when an element is not an object; the status
							// becomes -3001, while entries added before it stay in the list.
							JSONObject val = arr.getJSONObject(i);
							BLSceneData sceneData = new BLSceneData(val);
							result.getSceneList().add(sceneData);
						}
					}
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
	 * 查询场景执行详情
	 * 
	 * @param taskids
	 *            场景ID
	 * @param familyId
	 *            家庭ID
	 */
	public final BLSceneDetailResult querySceneDetail(List<String> taskids, String familyId) {
		BLSceneDetailResult result = new BLSceneDetailResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if ((null == taskids) || (null == familyId) || (taskids.isEmpty())) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONArray postobjs = new JSONArray(taskids);

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_SCENE_DETAIL(), params, postobjs.toString(), timeout);

			if (response != null) {
				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				if (result.succeed()) {

					// Details are read from scenedetail at the top level of the reply, not from
					// under data as in the other queries.
					JSONArray arr = obj.optJSONArray("scenedetail");
					if ((arr != null) && (arr.length() > 0)) {
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject val = arr.getJSONObject(i);
							BLSceneDetail detail = new BLSceneDetail(val);
							result.getDetail().add(detail);
						}
					}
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
	 * 查询当前场景执行任务
	 * 
	 * @param familyId
	 *            家庭ID
	 */
	public final BLSceneDetailResult querySceneCurrent(String familyId) {
		BLSceneDetailResult result = new BLSceneDetailResult();

		if (userid == null) {
			result.setStatus(-3003);
			result.setMsg(NOT_LOGIN_MSG);
			return result;
		} else if (null == familyId) {
			result.setStatus(-3002);
			result.setMsg(PARAMS_ERROR_MSG);
			return result;
		}

		try {
			// 将参数转换成Json字符串，调用BLBaseHttpAccessor的post方法，并且将结果转换成BLBaseResult
			JSONObject postobjs = new JSONObject();

			Map<String, String> params = new HashMap<String, String>(1);
			params.put("familyid", familyId);

			String response = this.httpAccessor.postWithIdentity(BLApiUrls.APPFront.URL_QUERY_SCENE_CURRENT(), params, postobjs.toString(), timeout);

			if (response != null) {
				JSONObject obj = new JSONObject(response);
				result.setStatus(obj.optInt("error"));
				result.setMsg(obj.optString("msg", null));
				if (result.succeed()) {
					// Tasks are read from data.tasklist; a reply without data throws on the next
					// line and surfaces as -3001.
					JSONObject data = obj.optJSONObject("data");
					JSONArray arr = data.optJSONArray("tasklist");
					if ((arr != null) && (arr.length() > 0)) {
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject val = arr.getJSONObject(i);
							// Each task is parsed with the same BLSceneDetail type
							// querySceneDetail uses, so both fill the same result class.
							BLSceneDetail detail = new BLSceneDetail(val);
							result.getDetail().add(detail);
						}
					}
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
