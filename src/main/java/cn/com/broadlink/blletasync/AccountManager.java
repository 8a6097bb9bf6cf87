/*
 * Answers account requests by action name. Only "Login" is handled: it calls the SDK login with
 * the username and password from the parameters. It wraps the status and msg into a
 * ResponseBuilder reply, adding userId and loginSession on success. Any other action gets -3007
 * with no data.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.BLLet;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Answers the account actions through the SDK's account calls. A login reaches every cloud API
 * that init registered as a login listener.
 */
final class AccountManager {

    private static AccountManager instance;

    private AccountManager() {

    }

    public static AccountManager getInstance() {
        // Locking on the class object means only one instance is created, even when several
        // threads call this first.
        synchronized (AccountManager.class) {
            if (instance == null) {
                instance = new AccountManager();
            }
        }
        return instance;
    }

    // -3007: 未知方法
    static String dispatch(String action, JSONObject parameter) {
        if (action.equals("Login")) {
            BLLoginResult result = BLLet.Account.login(parameter.optString("username", null),
                    parameter.optString("password", null));
            HashMap<String, Object> data = new HashMap<String, Object>();
            // The SDK's message replaces the success or failed text, because ResponseBuilder
            // writes the map entries after its own msg.
            data.put("msg", result.getMsg());
            if (result.succeed()) {
                data.put("userId", result.getUserid());
                data.put("loginSession", result.getLoginsession());
            }
            return ResponseBuilder.build(result.getStatus(), data);
        }
        return ResponseBuilder.build(-3007);
    }
}
