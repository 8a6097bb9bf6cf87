/*
 * Stand-in for the maker's native network library, which cannot be had here, and for the RF
 * modules on the LAN, which are devices. The devices are read from a JSON file named by the system
 * property "blnetwork.devices" or the environment variable BLNETWORK_DEVICES (default
 * stubs/devices.json). Each one answers passthrough frames as a Modbus RTU slave from its own
 * register bank. No licence is judged here.
 */
package cn.com.broadlink.blnetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BLNetwork {

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, int[]> registers = new LinkedHashMap<>();
    private final Set<String> added = new HashSet<>();
    private boolean initialised;

    private BLNetwork(String devicesFile) {
        try (Reader reader = new FileReader(devicesFile)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject device = e.getAsJsonObject().deepCopy();
                JsonArray bank = device.remove("registers").getAsJsonArray();
                int[] regs = new int[bank.size()];
                for (int i = 0; i < regs.length; i++) {
                    regs[i] = bank.get(i).getAsInt() & 0xFFFF;
                }
                String mac = device.get("mac").getAsString();
                devices.put(mac, device);
                registers.put(mac, regs);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read devices file " + devicesFile, e);
        }
    }

    public static BLNetwork getInstanceBLNetwork(String filesDir, Object context) {
        String file = System.getProperty("blnetwork.devices", System.getenv("BLNETWORK_DEVICES"));
        return new BLNetwork(file != null ? file : "stubs/devices.json");
    }

    public String requestDispatch(String json) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        JsonObject out = new JsonObject();
        int code = 0;
        switch (req.get("api_id").getAsInt()) {
            case 1:
                initialised = true;
                break;
            case 11:
                if (!initialised) {
                    code = -4;
                    break;
                }
                JsonArray list = new JsonArray();
                devices.values().forEach(list::add);
                out.add("list", list);
                break;
            case 12:
                String mac = req.get("mac").getAsString();
                if (devices.containsKey(mac)) {
                    added.add(mac);
                } else {
                    code = -1;
                }
                break;
            case 9000:
                String target = req.get("mac").getAsString();
                byte[] frame = fromHex(req.get("data").getAsString());
                if (!added.contains(target) || frame.length < 4 || crc(frame, frame.length - 2)
                        != ((frame[frame.length - 1] & 0xFF) << 8 | (frame[frame.length - 2] & 0xFF))) {
                    code = -2;
                } else {
                    out.addProperty("data", toHex(modbus(registers.get(target), frame)));
                }
                break;
            default:
                code = -3;
        }
        out.addProperty("code", code);
        out.addProperty("msg", code == 0 ? "success" : "failed");
        return out.toString();
    }

    /** Answers one request frame as a Modbus RTU slave; the reply gets its CRC appended. */
    private static byte[] modbus(int[] regs, byte[] f) {
        int function = f[1] & 0xFF;
        int start = (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
        int count = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
        byte[] reply;
        if ((function != 3 && function != 0x10) || f.length < 8) {
            reply = new byte[]{f[0], (byte) (function | 0x80), 1};
        } else if (start + count > regs.length) {
            reply = new byte[]{f[0], (byte) (function | 0x80), 2};
        } else if (function == 3) {
            reply = new byte[3 + count * 2];
            reply[0] = f[0];
            reply[1] = 3;
            reply[2] = (byte) (count * 2);
            for (int i = 0; i < count; i++) {
                reply[3 + i * 2] = (byte) (regs[start + i] >> 8);
                reply[4 + i * 2] = (byte) regs[start + i];
            }
        } else {
            for (int i = 0; i < count; i++) {
                regs[start + i] = (f[7 + i * 2] & 0xFF) << 8 | (f[8 + i * 2] & 0xFF);
            }
            reply = new byte[]{f[0], 0x10, f[2], f[3], f[4], f[5]};
        }
        byte[] withCrc = new byte[reply.length + 2];
        System.arraycopy(reply, 0, withCrc, 0, reply.length);
        int crc = crc(reply, reply.length);
        withCrc[reply.length] = (byte) crc;
        withCrc[reply.length + 1] = (byte) (crc >> 8);
        return withCrc;
    }

    private static int crc(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xFF));
        }
        return s.toString();
    }
}
