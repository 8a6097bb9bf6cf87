package com.dorlalia.RF.myapplication;

/**
 * One entry of the probe_list reply, read by Gson; the keys are those of DaveConstant.DEVICEADD.
 */
public class DeviceInfo {

    private String mac;
    private int type;
    private String name;
    private int lock;
    private long password;
    private int id;
    private int subdevice;
    private String key;

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getLock() {
        return lock;
    }

    public long getPassword() {
        return password;
    }

    public int getId() {
        return id;
    }

    public int getSubdevice() {
        return subdevice;
    }

    public String getKey() {
        return key;
    }
}
