/*
 * Plain stand-in for the vendor's native air-conditioner IR library, which cannot be had. It does
 * not encode real IR timings: it answers null when the code file cannot be read, and otherwise
 * the file's bytes followed by the state (power, temperature, mode, wind speed, hour, minute).
 */
package cn.com.broadlink.blirdaconlib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BLIrdaConLib {

    public byte[] irda_low_data_output(String codeFile, int brand, int frequency, BLIrdaConState state) {
        byte[] code;
        try {
            code = Files.readAllBytes(Paths.get(codeFile));
        } catch (IOException e) {
            return null;
        }
        byte[] out = new byte[code.length + 6];
        System.arraycopy(code, 0, out, 0, code.length);
        int[] values = {state.status, state.temperature, state.mode, state.wind_speed, state.hour, state.minute};
        for (int i = 0; i < values.length; i++) {
            out[code.length + i] = (byte) values[i];
        }
        return out;
    }
}
