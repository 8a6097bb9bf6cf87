/*
 * Lists the nearby devices that answer as RF modules and opens ScanActivity for the one tapped. A
 * refresh clears both lists and posts message 261 to probeHandler. On its own thread, probeHandler
 * sends a probe request, parses the device list into listData, adds every device, then calls check
 * for each index in order. check sends a fixed hex query through passthrough, validates the
 * reply's CRC with MyApplication.Modbus_CRC16 and reads byte 47. It reports to myHandler on the
 * main thread as 257 (RF module, with its listData index), 258 (bad or short reply), 259 (request
 * failed) or 260 (not an RF module); myHandler adds RF modules to rfModules and closes the loading
 * dialog on the last index.
 */
package com.dorlalia.RF.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalia.RF.myapplication.zbar.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    Context mContext;
    public static final String TAG ="MainActivity";

    ListView mListview ;   //adapter is linked with listview

    /**
     * Replaced as a whole by the Gson result on probeThread. The index passed to check and the
     * arg2 of a 257 message are positions in this list.
     */
    ArrayList<DeviceInfo>  listData = new ArrayList<>();  //Devices returned by the probe

    /**
     * Filled only by myHandler on the main thread, in the order results arrive. The adapter rows
     * and the click position both index it.
     */
    ArrayList<DeviceInfo>  rfModules = new ArrayList<>();  //Devices recognized as RF modules, shown in the list

    public static String API_ID = "api_id";
    public static String COMMAND = "command";
    private static String CODE = "code";
    private static String MSG = "msg";

    MyAdapter mAdapter;

    /**
     * Shown by reFresh. It is dismissed when the probe fails, when the probe finds no devices, or
     * when myHandler gets the message flagged as the last index.
     */
    private Dialog progressbarDialog;   //loading dialog

    /**
     * Runs the probe, the adds and the checks off the main thread; quit in onDestroy.
     */
    private final HandlerThread probeThread = new HandlerThread("probe");
    {
        // Started in an instance initializer that sits before probeHandler, and Java runs
        // initializers in textual order, so the Looper exists when probeHandler is built from
        // getLooper().
        probeThread.start();
    }

    /**
     * Probes devices, adds them and checks each one
     */
    Handler probeHandler = new Handler(probeThread.getLooper()){
        // Runs on probeThread, so the requests it sends do not block the main thread; the check
        // results reach myHandler on the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // 261 is the only message handled here; reFresh sends it.
                case 261:

                    /**
                     * Probe Request
                     *
                     */
                    JsonObject reqJson = new JsonObject();
                    reqJson.addProperty(API_ID, DaveConstant.PROBELIST.VALUE_REQUEST_API_ID);
                    reqJson.addProperty(COMMAND, DaveConstant.PROBELIST.VALUE_REQUEST_COMMAND);
                    //Object ->String
                    String probeReq = reqJson.toString();
                    //Initiate Request

                    String probeOut = MyApplication.mBlNetwork.requestDispatch(probeReq);

                    Log.e("probeOut","probeOut="+probeOut);

                    //String ->Object
                    JsonParser jsonParser = new JsonParser();
                    // A failed probe carries an error code and no "list" array; it ends the
                    // refresh here.
                    JsonObject respJsonObj = jsonParser.parse(probeOut).getAsJsonObject();
                    // A nonzero code ends the refresh. The dialog is dismissed here because no
                    // check messages will follow to close it.
                    int code =respJsonObj.get(CODE).getAsInt();
                    if (code != 0) {
                        Toast.makeText(mContext,getString(R.string.fail),Toast.LENGTH_SHORT).show();
                        progressbarDialog.dismiss();
                        break;
                    }
                    JsonArray jsonList = respJsonObj.get("list").getAsJsonArray();
                    Gson gson = new Gson();

                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<DeviceInfo>, which Gson needs to build DeviceInfo elements instead
                    // of generic maps.
                    Type deviceListType = new TypeToken<ArrayList<DeviceInfo>>() {
                    }.getType();
                    listData = gson.fromJson(jsonList, deviceListType);
                    Log.e(TAG, "toString();" + respJsonObj.toString());
                    // With no devices, check never runs, so the dialog must be closed here.
                    if(listData.size() == 0){
                        Toast.makeText(mContext,getString(R.string.no_device),Toast.LENGTH_SHORT).show();
                        progressbarDialog.dismiss();
                    }else{
                        //AddDevice
                        for (int k = 0; k < listData.size(); k++){
                            // Every add finishes before any check starts, and the response each
                            // deviceAdd returns is ignored.
                            deviceAdd(listData.get(k));
                        }

                        for (int h = 0; h < listData.size(); h++){
                            // Each check blocks on its request and posts exactly one message, in
                            // index order, so the message for h = size - 1 reaches myHandler last.
                            // Example: with three devices, the checks for 0, 1 and 2 post arg1
                            // values 0, 0 and 1.
                            check(listData.get(h).getMac(),h);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set from byte 47 of a CRC-valid check reply. A Java byte is signed, so comparisons mask it
     * with 0xff.
     */
    int hard_ver;

    /**
     * Handel data received and show on list
     */
    Handler myHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 is 1 only on the message for the last listData index. Every case closes the
            // dialog then, so the refresh ends whatever result the last device gave.
            int a = msg.arg1;
            switch (msg.what){

                case 257:
                    int index = msg.arg2;  //index in original Array
                    // notifyDataSetChanged lets the list show each module as soon as its result
                    // arrives.
                    rfModules.add(listData.get(index));
                    mAdapter.notifyDataSetChanged();
                    if (a == 1){
                        progressbarDialog.dismiss();
                        Toast.makeText(mContext,getString(R.string.refresh_complete),Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 258, 259 and 260 add nothing to the list. They matter only when they carry the
                // last-index flag.
                case 258:
                    if (a == 1){
                        progressbarDialog.dismiss();
                        Toast.makeText(mContext,getString(R.string.refresh_complete),Toast.LENGTH_SHORT).show();
                    }
                    break;

                case  259:
                    if (a == 1){
                        progressbarDialog.dismiss();
                        Toast.makeText(mContext,getString(R.string.refresh_complete),Toast.LENGTH_SHORT).show();
                    }
                    break;

                case  260:
                    if (a == 1){
                        progressbarDialog.dismiss();
                        Toast.makeText(mContext,getString(R.string.refresh_complete),Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Show TITLE
        getSupportActionBar().setTitle(getString(R.string.passthrough_tools));
        mContext = MainActivity.this;

        // The dialog must exist before init runs, because init calls reFresh, which shows it.
        progressbarDialog = DialogUtil.createLoadingDialog(mContext,getString(R.string.loading_dialog));
        init();
    }

    private void init(){
        mListview = findViewById(R.id.listview);
        mAdapter = new MyAdapter();
        mListview.setAdapter(mAdapter);

        // i indexes rfModules, matching the adapter rows. The mac and name are passed to
        // ScanActivity under the keys "mac" and "name".
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String  mac  = rfModules.get(i).getMac();
                String  name = rfModules.get(i).getName();
                Intent intent  = new Intent();
                intent.putExtra("mac",mac);
                intent.putExtra("name",name);
                intent.setClass(mContext,ScanActivity.class);
                startActivity(intent);
            }
        });

        // The first probe runs as soon as the screen is built.
        reFresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops the probe thread's Looper. Any messages still queued for probeHandler are dropped.
        probeThread.quit();
        super.onDestroy();
    }

    private void reFresh(){
        // Both lists are emptied and the adapter notified before the probe starts, so old rows are
        // gone while rfModules refills.
        progressbarDialog.show();
        listData.clear();
        rfModules.clear();
        mAdapter.notifyDataSetChanged();
        // The probe runs on probeThread, so this call returns at once.
        probeHandler.sendEmptyMessage(261);
    }


    /**
     * Builds a device_add request from all eight DeviceInfo fields under the DEVICEADD key names.
     * It sends the request through requestDispatch, which returns the reply string directly, and
     * returns that reply parsed as JSON. From the probe loop it runs on probeThread.
     */
    public JsonObject deviceAdd(DeviceInfo deviceInfo){

        JsonObject reqJson = new JsonObject();

        reqJson.addProperty(DaveConstant.REQUEST_API_ID, DaveConstant.DEVICEADD.VALUE_REQUEST_API_ID);
        reqJson.addProperty(DaveConstant.REQUEST_COMMAND, DaveConstant.DEVICEADD.VALUE_REQUEST_COMMAND);

        reqJson.addProperty(DaveConstant.DEVICEADD.MAC, deviceInfo.getMac());
        reqJson.addProperty(DaveConstant.DEVICEADD.TYPE, deviceInfo.getType());
        reqJson.addProperty(DaveConstant.DEVICEADD.NAME, deviceInfo.getName());
        reqJson.addProperty(DaveConstant.DEVICEADD.LOCK, deviceInfo.getLock());
        reqJson.addProperty(DaveConstant.DEVICEADD.PASSWORD, deviceInfo.getPassword());
        reqJson.addProperty(DaveConstant.DEVICEADD.ID, deviceInfo.getId());
        reqJson.addProperty(DaveConstant.DEVICEADD.SUBDEVICE, deviceInfo.getSubdevice());
        reqJson.addProperty(DaveConstant.DEVICEADD.KEY, deviceInfo.getKey());
        //Object ->String
        String addReq = reqJson.toString();

        //RequesAdd
        String addOut = MyApplication.mBlNetwork.requestDispatch(addReq);
        //String ->Object
        JsonParser jsonParser = new JsonParser();
        JsonObject respJsonObj = jsonParser.parse(addOut).getAsJsonObject();
        return respJsonObj;
    }

    /**
     * Does the same as reFresh; the View argument is not used.
     */
    public void refresh(View v){
        reFresh();
    }

    /**
     * This method is used to judge whether the controlled device RF module
     * @param mac
     * @param index
     */
    public  void check(String mac, int index){
        JsonObject reqJson = new JsonObject();
        reqJson.addProperty(DaveConstant.REQUEST_API_ID, DaveConstant.PASSTHROUGH.VALUE_REQUEST_API_ID);
        reqJson.addProperty(DaveConstant.REQUEST_COMMAND, DaveConstant.PASSTHROUGH.VALUE_REQUEST_COMMAND);
        reqJson.addProperty(DaveConstant.PASSTHROUGH.MAC, mac);
        reqJson.addProperty(DaveConstant.PASSTHROUGH.FORMAT, DaveConstant.PASSTHROUGH.VALUE_REQUEST_FORMAT);
        // The payload is one fixed hex string, sent unchanged to every device.
        reqJson.addProperty(DaveConstant.PASSTHROUGH.DATA, "01030000001705c4");
        //Object ->String
        String out = reqJson.toString();
        //Init request
        String respOut = MyApplication.mBlNetwork.requestDispatch(out);
        //String ->Object
        JsonParser jsonParser = new JsonParser();
        JsonObject respJsonObj = jsonParser.parse(respOut).getAsJsonObject();
        //Parse
        System.out.println(respJsonObj.toString());

        // code and msg are read from every reply, but only code picks the path. A nonzero code
        // yields message 259.
        int code =respJsonObj.get(CODE).getAsInt();
        String respMsg = respJsonObj.get(MSG).getAsString();
        System.out.println(code);
        System.out.println(respMsg);

        if(code == 0){
            String data = respJsonObj.get(DaveConstant.PASSTHROUGH.DATA).getAsString();

            // Two hex characters make one byte, so a data string of 100 characters gives dataLen
            // 50.
            int dataLen = data.length()/2;
            boolean crcOk = false;

            // The reply must hold more than 47 bytes, so that index 47 exists, and must fit in
            // MyApplication.ret. Otherwise crcOk stays false and the device is reported as 258,
            // the same as a CRC mismatch.
            if(dataLen > 47 && dataLen <= MyApplication.ret.length){
                for(int i = 0; i < dataLen;i++){
                    // Decodes each hex pair into the shared MyApplication.ret buffer. Bytes past
                    // dataLen keep values from earlier replies but are not read here.
                    MyApplication.ret[i] = (byte)Integer.parseInt(data.substring(i*2,i*2+2),16);
                }

                // The CRC covers every byte except the last two, which hold the received CRC, low
                // byte first. Example: for dataLen 50, the computed CRC covers the first 48 bytes
                // (indices 0 to 47), and bytes 48 and 49 form crc_ret. Trailing bytes 0x34 then
                // 0x12 give crc_ret 0x1234.
                int crc = MyApplication.Modbus_CRC16(MyApplication.ret,dataLen - 2);
                int crcLow = (MyApplication.ret[dataLen-2] & 0xff);
                int crcHigh = (MyApplication.ret[dataLen-1] & 0xff);

                int crc_ret = ((crcHigh << 8) | crcLow);

                crcOk = (crc == crc_ret);
            }

            if(crcOk){

                hard_ver = MyApplication.ret[47];

                // The mask maps the byte to the range 0 to 255, and 0x80 through 0x9f counts as an
                // RF module. Example: a stored byte of -120 masks to 0x88, which is in range.
                if(((hard_ver&0xff) >= 0x80) && ((hard_ver&0xff) <= 0x9f)){  //the controlled RF module
                    if(index == listData.size() -1){  //At the last mac of listData
                        Message msg = new Message();
                        msg.what = 257;
                        msg.arg1 = 1;  //final mac
                        msg.arg2 = index; //mac index in original arrayList
                        // sendMessage queues the result on the main thread, where myHandler was
                        // created. Its handleMessage runs there after this method returns.
                        myHandler.sendMessage(msg);
                    }else{  //Not at the last mac of listData
                        Message msg = new Message();
                        msg.what = 257;
                        msg.arg1 = 0; //no final mac
                        msg.arg2 = index;
                        myHandler.sendMessage(msg);
                    }

                }else{  //Not a controlled device RF module
                    if(index == listData.size() -1){
                        Message msg = new Message();
                        msg.what = 260;
                        msg.arg1 = 1;  // final mac
                        myHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 260;
                        msg.arg1 = 0;  //no final mac
                        myHandler.sendMessage(msg);
                    }

                }
            }else{ //crc error
                if(index == listData.size() -1){
                    Message msg = new Message();
                    msg.what = 258;
                    msg.arg1 = 1;   //final mac
                    myHandler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 258;
                    msg.arg1 = 0;  //no final mac
                    myHandler.sendMessage(msg);
                }

            }
        }else{ //request failed
            if(index == listData.size() -1){
                Message msg = new Message();
                msg.what = 259;
                msg.arg1 = 1;  //  final mac
                myHandler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 259;
                msg.arg1 = 0;  // not final mac
                myHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Configure adapter
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero for a null or empty list, otherwise its size. The ListView asks for exactly
            // this many rows.
            return (rfModules!=null && !rfModules.isEmpty())?rfModules.size():0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned, so the click listener reads rfModules by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row view on each call. The name and MAC are shown with text labels in
            // front.
            View v = getLayoutInflater().inflate(R.layout.item_mlist,null);
            TextView tvName = v.findViewById(R.id.device_name);
            TextView tvMac = v.findViewById(R.id.mac_addr);

            tvName.setText("Name: "+rfModules.get(position).getName());
            tvMac.setText("MAC: "+rfModules.get(position).getMac());
            return v;
        }
    }

}
