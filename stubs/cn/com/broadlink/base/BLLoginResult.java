/*
 * Stand-in for the vendor SDK's login result: the user id and the login session.
 */
package cn.com.broadlink.base;

public class BLLoginResult extends BLBaseResult {
    private String userid;
    private String loginsession;

    public BLLoginResult(int status, String msg, String userid, String loginsession) {
        super(status, msg);
        this.userid = userid;
        this.loginsession = loginsession;
    }

    public String getUserid() {
        return userid;
    }

    public String getLoginsession() {
        return loginsession;
    }
}
