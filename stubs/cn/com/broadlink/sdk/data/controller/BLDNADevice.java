/*
 * Stand-in for the vendor SDK's device record.
 */
package cn.com.broadlink.sdk.data.controller;

public class BLDNADevice {
    private String did;
    private String pid;
    private String mac;
    private String name;
    private boolean lock;
    private int type;
    private long password;
    private int id;
    private String key;
    private String extend;
    private String lanaddr;
    private long freshStateTime;
    private boolean newconfig;

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getPassword() { return password; }
    public void setPassword(long password) { this.password = password; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
    public String getLanaddr() { return lanaddr; }
    public long getFreshStateTime() { return freshStateTime; }
    public void setFreshStateTime(long freshStateTime) { this.freshStateTime = freshStateTime; }
    public boolean isNewconfig() { return newconfig; }
    public void setNewconfig(boolean newconfig) { this.newconfig = newconfig; }
}
