/*
 * Holds the JSON key names and values used to build requests for the BLNetwork requestDispatch
 * call. Each nested class covers one request: it gives the key names for that request's
 * parameters, plus the api_id number and command string the request is sent with. A caller puts
 * VALUE_REQUEST_API_ID under REQUEST_API_ID and VALUE_REQUEST_COMMAND under REQUEST_COMMAND, then
 * adds the class's own keys. MainActivity does this for the probe_list, device_add and passthrough
 * requests. The api_id numbers all differ across the nested classes.
 */
package com.dorlalia.RF.myapplication;

public class DaveConstant {

    /**
     * Top-level keys shared by every request. They hold the same strings as MainActivity.API_ID
     * and COMMAND, so a request built with either pair comes out as the same JSON.
     */
    public static final String REQUEST_API_ID = "api_id";
    public static final String REQUEST_COMMAND = "command";

    /**
     * Keys for the network_init request: a license, a main TCP server and port, main and backup
     * UDP servers and ports, and a type license. The VALUE_ fields below hold the settings for
     * those keys.
     */
    public static class NETWORK_INIT{

        public static final String LICENSE = "license";

        public static final String MAIN_TCP_SER = "main_tcp_ser";
        public static final String MAIN_TCP_PORT = "main_tcp_port";

        public static final String MAIN_UDP_SER = "main_udp_ser";
        public static final String MAIN_UDP_PORT = "main_udp_port";

        public static final String BACKUP_UDP_SER = "backup_udp_ser";
        public static final String BACKUP_UDP_PORT = "backup_udp_port";

        public static final String TYPE_LICENSE = "type_license";

        public static final int VALUE_REQUEST_API_ID     = 1;
        public static final String VALUE_REQUEST_COMMAND = "network_init";

        public static final String VALUE_LICENSE         = "YOUR_BROADLINK_LICENSE";

        public static final String VALUE_MAIN_TCP_SER    = "141tcp.broadlink.com.cn";
        /**
         * The port value is named VALUE_TCP_PORT, without the MAIN_ prefix of its key
         * MAIN_TCP_PORT. The UDP values keep the MAIN_ and BACKUP_ prefixes of their keys.
         */
        public static final int VALUE_TCP_PORT           = 80;

        public static final String VALUE_MAIN_UDP_SER    = "141main.broadlink.com.cn";
        public static final int VALUE_MAIN_UDP_PORT      = 16384;

        public static final String VALUE_BACKUP_UDP_SER  = "141backup.broadlink.com.cn";
        public static final int VALUE_BACKUP_UDP_PORT    = 1812;

        /**
         * Three type-license values, named for AC, HEAT and FreshAIR. This class declares only the
         * one TYPE_LICENSE key name for them.
         */
        public static final String VALUE_TYPE_LICENSE_AC         = "YOUR_TYPE_LICENSE_AC";

        public static final String VALUE_TYPE_LICENSE_HEAT         = "YOUR_TYPE_LICENSE_HEAT";

        public static final String VALUE_TYPE_LICENSE_FreshAIR         = "YOUR_TYPE_LICENSE_FRESHAIR";

    }

    public static class SDKVERSION{

        public static final int VALUE_REQUEST_API_ID     = 2;
        public static final String VALUE_REQUEST_COMMAND = "SDK_version";

    }

    /**
     * The firmware request takes a single parameter, the device mac.
     */
    public static class  DEVICEFIRMWARE {

        public static final String MAC     = "mac";

        public static final int VALUE_REQUEST_API_ID    = 4;
        public static final String VALUE_REQUEST_COMMAND = "device_firmware";

    }

    /**
     * Keys for the easyconfig request: ssid, password, timeout, dst and broadlinkv2.
     * VALUE_REQUEST_BROADLINKV2 gives 1 as a value for the broadlinkv2 key.
     */
    public static class EASYCONFIG {

        public static final String SSID     = "ssid";
        public static final String PASSWORD = "password";
        public static final String TIMEOUT  = "timeout";
        public static final String DST      = "dst";
        public static final String BROADLINKV2      = "broadlinkv2";

        public static final int VALUE_REQUEST_API_ID     = 10000;
        public static final String VALUE_REQUEST_COMMAND = "easyconfig";

        public static final int VALUE_REQUEST_BROADLINKV2     = 1;

    }

    /**
     * The cancel request has no parameter keys, only its api_id and command.
     */
    public static class CANCELAASYCONFIG {

        public static final int VALUE_REQUEST_API_ID    = 10001;
        public static final String VALUE_REQUEST_COMMAND = "cancel_easyconfig";

    }

    public static class WIFIINFO {

        public static final String MAC     = "mac";
        public static final String IPADDR     = "ipaddr";

        public static final int VALUE_REQUEST_API_ID     = 10002;
        public static final String VALUE_REQUEST_COMMAND = "wifi_info";

    }

    public static class PROBELIST {

        public static final int VALUE_REQUEST_API_ID    = 11;
        public static final String VALUE_REQUEST_COMMAND = "probe_list";

    }

    /**
     * MainActivity.deviceAdd copies each of the eight DeviceInfo fields of a probed device under
     * these eight names.
     */
    public static class DEVICEADD {

        public static final String MAC     = "mac";
        public static final String TYPE = "type";
        public static final String NAME  = "name";
        public static final String LOCK  = "lock";
        public static final String PASSWORD  = "password";
        public static final String ID  = "id";
        public static final String SUBDEVICE  = "subdevice";
        public static final String KEY  = "key";

        public static final int VALUE_REQUEST_API_ID     = 12;
        public static final String VALUE_REQUEST_COMMAND = "device_add";

    }

    /**
     * The update request names a device by mac and carries a new name and lock value.
     */
    public static class DEVICEUPDATE {

        public static final String MAC     = "mac";
        public static final String NAME = "name";
        public static final String LOCK  = "lock";

        public static final int VALUE_REQUEST_API_ID     = 13;
        public static final String VALUE_REQUEST_COMMAND = "device_update";

    }

    public static class DEVICEDELETE {

        public static final String MAC     = "mac";

        public static final int VALUE_REQUEST_API_ID     = 14;
        public static final String VALUE_REQUEST_COMMAND = "device_delete";

    }

    public static class DEVICELANIP {

        public static final String MAC     = "mac";

        public static final int VALUE_REQUEST_API_ID     = 15;
        public static final String VALUE_REQUEST_COMMAND = "device_lan_ip";

    }

    public static class DEVICESTATE {

        public static final String MAC     = "mac";

        public static final int VALUE_REQUEST_API_ID     = 16;
        public static final String VALUE_REQUEST_COMMAND = "device_state";

    }
    /**
     * Keys used by MainActivity.check. FORMAT is set to VALUE_REQUEST_FORMAT, and DATA carries the
     * payload as hex text, two characters per byte. The reply's data field is read back in the
     * same hex form.
     */
    public static class PASSTHROUGH {

        public static final String MAC     = "mac";
        public static final String FORMAT     = "format";
        public static final String DATA     = "data";

        public static final int VALUE_REQUEST_API_ID     = 9000;
        public static final String VALUE_REQUEST_COMMAND = "passthrough";
        public static final String VALUE_REQUEST_FORMAT = "string";

    }

    /**
     * Error codes as consecutive integers, 0x0F through 0x13 (15 to 19 in decimal).
     */
    public static class ErrorCode{

        public static final int CRCError     = 0x0F;
        public static final int ParameterError     = 0x10;
        public static final int Unavailable     = 0x11;
        public static final int QueryFails     = 0x12;
        public static final int MacIsNull     = 0x13;

    }

}
