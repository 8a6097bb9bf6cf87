/*
 * Stand-in for the vendor SDK's login listener: told of each successful login.
 */
package cn.com.broadlink.base;

public interface BLAccountLoginListener {
    void onLogin(BLLoginResult loginResult);
}
