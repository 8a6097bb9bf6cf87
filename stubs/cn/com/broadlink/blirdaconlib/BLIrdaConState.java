/*
 * Stand-in for the vendor's air-conditioner IR library state.
 */
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConState {
    public int status;
    public int temperature;
    public int mode;
    public int wind_speed;
    public int hour;
    public int minute;
}
