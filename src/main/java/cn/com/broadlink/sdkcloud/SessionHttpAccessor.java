/*
 * Keeps a single process-wide HTTP accessor that attaches the logged-in identity to each request.
 * The API classes write userid, loginSession and lid straight into its fields, and
 * postWithIdentity packs them into a Base64 identity parameter before handing off to the inherited
 * post.
 */
package cn.com.broadlink.sdkcloud;

import android.util.Base64;

import cn.com.broadlink.base.BLAccountTrustManager;
import cn.com.broadlink.base.BLBaseHttpAccessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionHttpAccessor extends BLBaseHttpAccessor {

	/**
	 * Created on first use under the class lock in getInstance; every caller then shares this
	 * object and its identity fields.
	 */
	private static SessionHttpAccessor instance = null;
	/**
	 * Written directly by code in this package and read on each post, so a later login changes the
	 * identity of every following request.
	 */
	String userid;
	String loginSession;
	String lid;

	private SessionHttpAccessor() {
	}

	public static SessionHttpAccessor getInstance() {
		synchronized (SessionHttpAccessor.class) {
			if (instance == null)
				instance = new SessionHttpAccessor();
		}
		return instance;
	}

	private Map<String, String> buildParams(Map<String, String> params) {

		Map<String, String> identityMap = new HashMap<String, String>();
		identityMap.put("userid", userid);
		identityMap.put("loginsession", loginSession);
		identityMap.put("lid", lid);

		String identityStr = Base64.encodeToString(identityMap.toString().getBytes(), Base64.NO_WRAP);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("identity", identityStr);

		if (params != null && !params.isEmpty()) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				paramsMap.put(key, value);
			}
		}
		return paramsMap;
	}

	/**
	 * The identity is the map's toString, such as {userid=..., lid=..., loginsession=...} in
	 * HashMap order, Base64-encoded without line breaks; a field still null appears as the word
	 * null.
	 */
	public final String postWithIdentity(String url, Map<String, String> params, String content, int timeout) {
		Map<String, String> identityMap = new HashMap<String, String>();
		identityMap.put("userid", userid);
		identityMap.put("loginsession", loginSession);
		identityMap.put("lid", lid);

		String identityStr = Base64.encodeToString(identityMap.toString().getBytes(), Base64.NO_WRAP);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("identity", identityStr);

		// params must not be null because isEmpty is called on it; caller keys are copied after
		// identity, so a caller key named identity would replace it.
		if (!params.isEmpty()) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				paramsMap.put(key, value);
			}
		}

		// content is turned into bytes with the platform default charset, and a new
		// BLAccountTrustManager is created for each call.
		return post(url, paramsMap, content.getBytes(), timeout, new BLAccountTrustManager());
	}

	private void setUserid(String userid) {
		this.userid = userid;
	}

	private void setLoginSession(String loginSession) {
		this.loginSession = loginSession;
	}

	private void setLid(String lid) {
		this.lid = lid;
	}
}
