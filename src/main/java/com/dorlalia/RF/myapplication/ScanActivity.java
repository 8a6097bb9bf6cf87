/*
 * Reads, scans or takes typed input for a device's 14-digit serial code and valve number, and
 * writes them to the device named by the mac extra through
 * MyApplication.mBlNetwork.requestDispatch. onCreate wires the views and calls read(), which sends
 * a fixed request frame, checks the reply CRC and fills both fields from bytes 55 to 62 of the
 * reply. The scan button asks for camera permission, then starts CaptureActivity, whose result
 * onActivityResult splits into the two fields. The passthrough button validates the valve number
 * and the serial's two-digit sum check code. It then builds a 17-byte frame ending in a CRC from
 * MyApplication.Modbus_CRC16, sends it as hex inside a JSON request and checks the CRC of the
 * reply.
 */
package com.dorlalia.RF.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalia.RF.myapplication.zbar.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Acts as the click listener for the scan, passthrough and clear views; the extra button has its
 * own listener that only calls read().
 */
public class ScanActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Request code for CaptureActivity; onActivityResult handles a result only when it carries
     * this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 0x00;

    private TextView btn_scan;
    private TextView read_code;
    private ImageView clear;
    private EditText edit_valve_num;
    private EditText edit_sequence_code;
    private TextView btn_passthrough;
    /**
     * name titles the action bar, mac goes into the mac property of every request, and result
     * keeps the last scanned text after onActivityResult has used it.
     */
    Context mContext;
    String name;
    String mac;
    String result;
    private TextView results_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mContext = this;
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        mac = intent.getStringExtra("mac");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(name);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        btn_scan = findViewById(R.id.btn_scan);
        results_code = findViewById(R.id.results_code);
        read_code = findViewById(R.id.read_code);
        clear = findViewById(R.id.clear);
        edit_valve_num = findViewById(R.id.edit_valve_num);
        edit_sequence_code = findViewById(R.id.edit_sequence_code);
        btn_passthrough = findViewById(R.id.btn_passthrough);
        btn_scan.setOnClickListener(this);
        btn_passthrough.setOnClickListener(this);
        clear.setOnClickListener(this);
        // The extra button re-reads the device, overwriting both fields with the values it
        // reports.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
            }
        });
        // Reads once at start, so the fields show what the device holds before any edit;
        // requestDispatch returns its reply string directly, so onCreate waits for it.
        read();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // Request code 1 here must match the check in onRequestPermissionsResult, which
                // starts the scan once permission is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                } else {
                    goScan();
                }
                break;
            case R.id.btn_passthrough:
                // Valve number rules: empty is rejected, and any single character except 9 and 0
                // passes. Two characters pass only as a repeated digit from 11 to 88 or as 01.
                // Anything else, including longer text, is rejected.
                String val = edit_valve_num.getText().toString();
                if (TextUtils.isEmpty(val)){
                    Toast.makeText(mContext,getString(R.string.val_cannot_be_blank),Toast.LENGTH_SHORT).show();
                    return;
                }else if (val.length() == 1){
                    if (val.equals("9")||val.equals("0")){
                        Toast.makeText(mContext,getString(R.string.val_wrong),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if (val.equals("11")||val.equals("22")||val.equals("33")||val.equals("44")||
                        val.equals("55")||val.equals("66")||val.equals("77")||val.equals("88")||
                        val.equals("01")){
                }else {
                    Toast.makeText(mContext,getString(R.string.val_wrong),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Lengths 14 and 16 take identical steps below and read only the first 14
                // characters; any other length shows no_our_sn_code.
                String code = edit_sequence_code.getText().toString();

                int length = code.length();
                String sn1;
                String sn2;
                String sn3;
                String sn4;
                String sn5;
                String sn6;
                String checkCode;
                // The serial is six two-digit pairs followed by a two-digit check code.
                if (length ==14){
                    sn1 = code.substring(0, 2);
                    sn2 = code.substring(2, 4);
                    sn3 = code.substring(4, 6);
                    sn4 = code.substring(6, 8);
                    sn5 = code.substring(8, 10);
                    sn6 = code.substring(10, 12);
                    checkCode = code.substring(12, 14);
                    // A two-character valve number keeps only its second digit, so 33 becomes 3
                    // and 01 becomes 1.
                    if (val.length()!=1){
                        val = val.substring(1,2);
                    }

                    // The check code is the last two decimal digits of the pair sum, zero padded.
                    // For example, 01020304050621 sums 1+2+3+4+5+6 = 21, which matches its code
                    // 21; pairs 90,90,90,90,90,12 sum to 462 and give 62. A pair that is not
                    // numeric counts as 0 through StringToInt.
                    int sum = StringToInt(sn1) + StringToInt(sn2) + StringToInt(sn3) + StringToInt(sn4)+ StringToInt(sn5)+ StringToInt(sn6);
                    String expectedCheckCode = String.valueOf(sum);
                    if(expectedCheckCode.length()==1){
                        expectedCheckCode = "0" + expectedCheckCode;
                    }
                    expectedCheckCode = expectedCheckCode.substring(expectedCheckCode.length() -2,expectedCheckCode.length());
                    if (expectedCheckCode.equals(checkCode)){
                        // Frame layout: seven fixed header bytes, the six pairs as byte values, a
                        // zero byte, the valve digit, then the CRC of the first 15 bytes, low byte
                        // first.
                        byte ret[] = new byte[17];
                        ret[0] = 1;
                        ret[1] = 0x10;
                        ret[2] = 0;
                        ret[3] = 0x1A;
                        ret[4] = 0;
                        ret[5] = 4;
                        ret[6] = 8;
                        // Each pair is sent as its decimal value, so the pair 12 becomes byte
                        // 0x0C, not 0x12.
                        ret[7] = (byte) (StringToInt(sn1) & 0xFF);
                        ret[8] = (byte) (StringToInt(sn2) & 0xFF);
                        ret[9] = (byte) (StringToInt(sn3) & 0xFF);
                        ret[10] = (byte) (StringToInt(sn4) & 0xFF);
                        ret[11] = (byte) (StringToInt(sn5) & 0xFF);
                        ret[12] = (byte) (StringToInt(sn6) & 0xFF);
                        ret[13] = 00;
                        ret[14] = (byte) (StringToInt(val) & 0xFF);
                        // The CRC is computed only after bytes 0 to 14 are set; index 15 is
                        // written before the second call, but both calls cover just the first 15
                        // bytes, so they agree.
                        ret[15] = (byte) (MyApplication.Modbus_CRC16(ret, 15) & 0xFF);
                        ret[16] = (byte) ((MyApplication.Modbus_CRC16(ret, 15) >> 8) & 0xFF);

                        // Encodes each byte as two lowercase hex digits, so 8 becomes 08 and 0x1A
                        // becomes 1a, giving 34 characters for the frame.
                        String s = "";
                        for (int i = 0; i < 17; i++) {
                            String s1 = Integer.toHexString((ret[i] & 0xFF));
                            if (s1.length() == 1) {
                                s = s + "0";
                            }
                            s = s + s1;
                        }
                        // Uses the same request envelope as read(): api_id, the passthrough
                        // command, the target mac, and the hex frame as a string.
                        JsonObject json = new JsonObject();
                        json.addProperty("api_id", DaveConstant.PASSTHROUGH.VALUE_REQUEST_API_ID);
                        json.addProperty("command", "passthrough");
                        json.addProperty("mac", mac);
                        json.addProperty("format", "string");
                        json.addProperty("data", s);
                        String parms = json.toString();
                        // requestDispatch returns a JSON string; code 0 means a reply frame is in
                        // data, and any other code shows fail.
                        String out = MyApplication.mBlNetwork.requestDispatch(parms);
                        JsonParser parse = new JsonParser();
                        JsonObject o = parse.parse(out).getAsJsonObject();
                        System.out.println(o.toString());
                        if (o.get("code").getAsInt() == 0) {
                            Log.e("out", "out=" + o);
                            String data = o.get("data").getAsString();
                            Log.e("substring", "out=" + data.substring(2, 4));
                            Log.e("substring", "out=" + data.substring(4, 6));
                            // Characters 2 to 5 hold the reply's second and third bytes; the pair
                            // 90 then 02 shows cannot_use and skips the CRC check.
                            if (data.substring(2, 4).equals("90") && data.substring(4, 6).equals("02")) {
                                Toast.makeText(mContext,getString(R.string.cannot_use), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Decodes the hex reply into bytes, two characters per byte.
                                byte reply[] = new byte[(data.length() / 2)];
                                //转换为byte数组
                                for (int i = 0; i < (data.length() / 2); i++) {
                                    reply[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
                                }
                                // The reply's last two bytes hold its CRC low byte first. They are
                                // recombined, high from the last and low from the second last, and
                                // compared with a CRC over the bytes before them.
                                int crc16 = MyApplication.Modbus_CRC16(reply, reply.length - 2);
                                int ckcode = ((reply[reply.length - 1] & 0xFF) << 8) | (reply[reply.length - 2] & 0xFF);
                                //比较看是否接收的正确
                                if (crc16 == ckcode) {
                                    Toast.makeText(mContext,getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext,getString(R.string.check_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            Toast.makeText(mContext,getString(R.string.fail), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // A serial whose check code does not match is never sent.
                        Toast.makeText(mContext,getString(R.string.no_our_sn_code), Toast.LENGTH_SHORT).show();
                    }
                    // Logs the first pair whether or not the frame was sent.
                    Log.e("SN1","SN1="+sn1);
                }else if (code.length() == 16){
                    sn1 = code.substring(0, 2);
                    sn2 = code.substring(2, 4);
                    sn3 = code.substring(4, 6);
                    sn4 = code.substring(6, 8);
                    sn5 = code.substring(8, 10);
                    sn6 = code.substring(10, 12);
                    checkCode = code.substring(12, 14);
                    if (val.length()!=1){
                        val = val.substring(1,2);
                    }

                    int sum = StringToInt(sn1) + StringToInt(sn2) + StringToInt(sn3) + StringToInt(sn4)+ StringToInt(sn5)+ StringToInt(sn6);
                    Log.e("checkCode","sum="+sum);
                    String expectedCheckCode = String.valueOf(sum);
                    if(expectedCheckCode.length()==1){
                        expectedCheckCode = "0" + expectedCheckCode;
                    }
                    expectedCheckCode = expectedCheckCode.substring(expectedCheckCode.length() -2,expectedCheckCode.length());
                    Log.e("checkCode","sum="+expectedCheckCode);
                    if (expectedCheckCode.equals(checkCode)){
                        byte ret[] = new byte[17];
                        ret[0] = 1;
                        ret[1] = 0x10;
                        ret[2] = 0;
                        ret[3] = 0x1A;
                        ret[4] = 0;
                        ret[5] = 4;
                        ret[6] = 8;
                        ret[7] = (byte) (StringToInt(sn1) & 0xFF);
                        ret[8] = (byte) (StringToInt(sn2) & 0xFF);
                        ret[9] = (byte) (StringToInt(sn3) & 0xFF);
                        ret[10] = (byte) (StringToInt(sn4) & 0xFF);
                        ret[11] = (byte) (StringToInt(sn5) & 0xFF);
                        ret[12] = (byte) (StringToInt(sn6) & 0xFF);
                        ret[13] = 00;
                        ret[14] = (byte) (StringToInt(val) & 0xFF);
                        ret[15] = (byte) (MyApplication.Modbus_CRC16(ret, 15) & 0xFF);
                        ret[16] = (byte) ((MyApplication.Modbus_CRC16(ret, 15) >> 8) & 0xFF);

                        String s = "";
                        for (int i = 0; i < 17; i++) {
                            String s1 = Integer.toHexString((ret[i] & 0xFF));
                            if (s1.length() == 1) {
                                s = s + "0";
                            }
                            s = s + s1;
                        }
                        JsonObject json = new JsonObject();
                        json.addProperty("api_id", DaveConstant.PASSTHROUGH.VALUE_REQUEST_API_ID);
                        json.addProperty("command", "passthrough");
                        json.addProperty("mac", mac);
                        json.addProperty("format", "string");
                        json.addProperty("data", s);
                        String parms = json.toString();
                        String out = MyApplication.mBlNetwork.requestDispatch(parms);
                        JsonParser parse = new JsonParser();
                        JsonObject o = parse.parse(out).getAsJsonObject();
                        System.out.println(o.toString());
                        if (o.get("code").getAsInt() == 0) {
                            Log.e("out", "out=" + o);
                            String data = o.get("data").getAsString();
                            Log.e("substring", "out=" + data.substring(2, 4));
                            Log.e("substring", "out=" + data.substring(4, 6));
                            if (data.substring(2, 4).equals("90") && data.substring(4, 6).equals("02")) {
                                Toast.makeText(mContext,getString(R.string.cannot_use), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                byte reply[] = new byte[(data.length() / 2)];
                                //转换为byte数组
                                for (int i = 0; i < (data.length() / 2); i++) {
                                    reply[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
                                }
                                int crc16 = MyApplication.Modbus_CRC16(reply, reply.length - 2);
                                int ckcode = ((reply[reply.length - 1] & 0xFF) << 8) | (reply[reply.length - 2] & 0xFF);
                                //比较看是否接收的正确
                                if (crc16 == ckcode) {
                                    Toast.makeText(mContext,getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext,getString(R.string.check_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            Toast.makeText(mContext,getString(R.string.fail), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mContext,getString(R.string.no_our_sn_code), Toast.LENGTH_SHORT).show();
                    }
                    Log.e("SN1","SN1="+sn1);
                }else {
                    // Any other serial length is rejected without a request.
                    Toast.makeText(mContext,getString(R.string.no_our_sn_code), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clear:
                // Clears only the serial field; the valve number stays.
                edit_sequence_code.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Starts the scanner; its text comes back to onActivityResult under REQUEST_CODE_SCAN.
     */
    private void goScan() {
        Intent intent = new Intent(ScanActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request from onClick uses code 1; a denial, or an empty result array
        // from a cancelled dialog, shows no_camera_permissions.
        if (requestCode ==  1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goScan();
            } else {
                Toast.makeText(this, getString(R.string.no_camera_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The scanner returns its text under extra_string; results_code shows it before
                // any length check, even when it is empty.
                result = bundle.getString("extra_string");
                results_code.setText("扫码结果:" + result);
                if (result.isEmpty()){
                    Toast.makeText(this,getString(R.string.scan_result_null),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Scanned values are shown in the viewfinder_frame color, which sets them apart
                // from the device values that read() shows in color_gray.
                edit_sequence_code.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                edit_valve_num.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                // A 14-character scan is the serial only and leaves the valve field as it was. A
                // 16-character scan is the serial followed by a two-character valve number, so
                // 0102030405062133 gives 01020304050621 and 33, which the passthrough checks
                // accept.
                if (result.length() == 14){
                    edit_sequence_code.setText(result);
                }else if (result.length() == 16){
                    edit_sequence_code.setText(result.substring(0,14));
                    edit_valve_num.setText(result.substring(14,16));
                }else {
                    Toast.makeText(this,getString(R.string.no_our_sn_code), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Parses a decimal string and returns 0, printing the stack trace, for text that is not a
     * number, so callers never see the exception.
     */
    public int StringToInt(String str) {
        int inter = 0;
        try {
            inter = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return inter;
    }

    /**
     * Sends a fixed request frame and, when the reply's CRC matches, loads the serial and valve
     * number the device reports into the two fields.
     */
    public void read(){
        // The array has 10 slots, but only the first 8 are encoded and sent: six fixed bytes, then
        // the CRC low and high.
        byte ret[] = new byte[10];
        ret[0] = 1;
        ret[1] = 3;
        ret[2] = 0;
        ret[3] = 0;
        ret[4] = 0;
        ret[5] = 30;
        // The CRC covers the six fixed bytes only.
        ret[6] = (byte) (MyApplication.Modbus_CRC16(ret, 6) & 0xFF);
        ret[7] = (byte) ((MyApplication.Modbus_CRC16(ret, 6) >> 8) & 0xFF);

        String s = "";
        for (int i = 0; i < 8; i++) {
            String s1 = Integer.toHexString((ret[i] & 0xFF));
            if (s1.length() == 1) {
                s = s + "0";
            }
            s = s + s1;
        }
        JsonObject json = new JsonObject();
        json.addProperty("api_id", DaveConstant.PASSTHROUGH.VALUE_REQUEST_API_ID);
        json.addProperty("command", "passthrough");
        json.addProperty("mac", mac);
        json.addProperty("format", "string");
        json.addProperty("data", s);
        String parms = json.toString();
        String out = MyApplication.mBlNetwork.requestDispatch(parms);
        JsonParser parse = new JsonParser();
        JsonObject o = parse.parse(out).getAsJsonObject();
        // A nonzero code is only logged, and the fields stay unchanged.
        if (o.get("code").getAsInt() == 0) {
            Log.e("out", "out=" + o);
            String data = o.get("data").getAsString();
            Log.e("substring", "out=" + data.substring(2, 4));
            Log.e("substring", "out=" + data.substring(4, 6));
            // The pair 83 then 02 in the reply's second and third bytes shows cannot_use, and the
            // fields stay unchanged.
            if (data.substring(2, 4).equals("83") && data.substring(4, 6).equals("02")) {
                Toast.makeText(mContext,getString(R.string.cannot_use), Toast.LENGTH_SHORT).show();
            } else {
                // Reply bytes go into the shared MyApplication.ret buffer, which must hold at
                // least data.length()/2 bytes; they stay there after this method returns.
                for (int i = 0; i < (data.length() / 2); i++) {
                    MyApplication.ret[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
                }
                // Checks the CRC the same way as a passthrough reply: over all but the last two
                // bytes, which hold the CRC low byte first.
                int crc16 = MyApplication.Modbus_CRC16(MyApplication.ret, data.length() / 2 - 2);
                int ckcode = ((MyApplication.ret[data.length() / 2 - 1] & 0xFF) << 8) | (MyApplication.ret[data.length() / 2 - 2] & 0xFF);
                //比较看是否接收的正确
                if (crc16 == ckcode) {
                    // Bytes 55 to 60 are the six serial pairs, 61 is a zero byte and 62 is the
                    // valve digit, in the order the passthrough frame writes them. Java bytes are
                    // signed, so stored values from 128 to 255 come out negative.
                    int sn1 = MyApplication.ret[55];
                    int sn2 = MyApplication.ret[56];
                    int sn3 = MyApplication.ret[57];
                    int sn4 = MyApplication.ret[58];
                    int sn5 = MyApplication.ret[59];
                    int sn6 = MyApplication.ret[60];
                    int zeroByte = MyApplication.ret[61];
                    int valveNumber = MyApplication.ret[62];
                    Log.e("SNcoed","SNcoed1="+sn1);
                    Log.e("SNcoed","SNcoed2="+sn2);
                    Log.e("SNcoed","SNcoed3="+sn3);
                    Log.e("SNcoed","SNcoed4="+sn4);
                    Log.e("SNcoed","SNcoed5="+sn5);
                    Log.e("SNcoed","SNcoed6="+sn6);
                    Log.e("SNcoed","SNcoed7="+zeroByte);
                    Log.e("SNcoed","SNcoed8="+valveNumber);

                    // Recomputes the check code the same way onClick checks it, so a serial
                    // rebuilt from pairs between 0 and 99 passes that check when written back.
                    int sum = sn1 + sn2 + sn3 + sn4+ sn5+ sn6;
                    Log.e("checkCode","sum="+sum);
                    String expectedCheckCode = String.valueOf(sum);
                    if(expectedCheckCode.length()==1){
                        expectedCheckCode = "0" + expectedCheckCode;
                    }
                    expectedCheckCode = expectedCheckCode.substring(expectedCheckCode.length() -2,expectedCheckCode.length());
                    Log.e("checkCode","sum="+expectedCheckCode);
                    // The serial code is rebuilt from the six byte values, two digits each as
                    // when writing, plus the recomputed check code.
                    final String sncode = String.format("%02d%02d%02d%02d%02d%02d", sn1, sn2, sn3, sn4, sn5, sn6) + expectedCheckCode;
                    // The valve number is shown as its single digit, a form the write accepts.
                    final String valCode = String.valueOf(valveNumber);
                    // The field updates are posted to a Handler created on this thread, so they
                    // run in a later pass of its looper rather than inside read().
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            edit_sequence_code.setText(sncode);
                            edit_valve_num.setText(valCode);
                            edit_sequence_code.setTextColor(getResources().getColor(R.color.color_gray));
                            edit_valve_num.setTextColor(getResources().getColor(R.color.color_gray));
                        }
                    });
                } else {
                    // A CRC mismatch is only logged, and the fields keep their previous text.
                    Log.e("out", "out=" + o);
                }
            }
        }else {
            Log.e("out", "out=" + o);
        }
    }

}
