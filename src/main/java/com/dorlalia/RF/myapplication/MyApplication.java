package com.dorlalia.RF.myapplication;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Holds the network object every screen sends its requests through, the shared Modbus reply
 * buffer and the Modbus CRC.
 */
public class MyApplication extends Application {

    public static BLNetwork mBlNetwork;

    /**
     * Shared reply buffer; a Modbus RTU frame is at most 256 bytes.
     */
    public static byte[] ret = new byte[256];

    /**
     * Sends the network_init request with the licence and servers from DaveConstant.
     */
    public static void NetworkInit(Context context) {
        JsonObject reqJson = new JsonObject();
        reqJson.addProperty(DaveConstant.REQUEST_API_ID, DaveConstant.NETWORK_INIT.VALUE_REQUEST_API_ID);
        reqJson.addProperty(DaveConstant.REQUEST_COMMAND, DaveConstant.NETWORK_INIT.VALUE_REQUEST_COMMAND);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.LICENSE, DaveConstant.NETWORK_INIT.VALUE_LICENSE);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.MAIN_TCP_SER, DaveConstant.NETWORK_INIT.VALUE_MAIN_TCP_SER);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.MAIN_TCP_PORT, DaveConstant.NETWORK_INIT.VALUE_TCP_PORT);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.MAIN_UDP_SER, DaveConstant.NETWORK_INIT.VALUE_MAIN_UDP_SER);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.MAIN_UDP_PORT, DaveConstant.NETWORK_INIT.VALUE_MAIN_UDP_PORT);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.BACKUP_UDP_SER, DaveConstant.NETWORK_INIT.VALUE_BACKUP_UDP_SER);
        reqJson.addProperty(DaveConstant.NETWORK_INIT.BACKUP_UDP_PORT, DaveConstant.NETWORK_INIT.VALUE_BACKUP_UDP_PORT);
        JsonArray typeLicense = new JsonArray();
        typeLicense.add(DaveConstant.NETWORK_INIT.VALUE_TYPE_LICENSE_AC);
        typeLicense.add(DaveConstant.NETWORK_INIT.VALUE_TYPE_LICENSE_HEAT);
        typeLicense.add(DaveConstant.NETWORK_INIT.VALUE_TYPE_LICENSE_FreshAIR);
        reqJson.add(DaveConstant.NETWORK_INIT.TYPE_LICENSE, typeLicense);
        mBlNetwork.requestDispatch(reqJson.toString());
    }

    /**
     * Modbus RTU CRC-16 (initial 0xFFFF, polynomial 0xA001) over the first len bytes.
     */
    public static int Modbus_CRC16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
