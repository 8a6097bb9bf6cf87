/*
 * Startup screen that makes sure location permission is in place, then sets up the shared
 * BLNetwork instance, runs MyApplication.NetworkInit and starts MainActivity. On Android 9 and
 * later, if fine or coarse location is missing, it asks for both and waits for
 * onRequestPermissionsResult before going further. On older versions, or when both are already
 * granted, it calls init at once. init finishes this activity, so pressing back in MainActivity
 * does not return here.
 */
package com.dorlalia.RF.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.util.ArrayList;

public class LoadingActivity extends AppCompatActivity
{

    ArrayList<DeviceInfo> deviceArrayList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        deviceArrayList = new ArrayList<>();
        deviceArrayList.clear();

        int Fine_Location_Permission = ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        int Coarse_Location_Permission = ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        //From Android 9 on, both location permissions are requested before continuing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Fine_Location_Permission != PackageManager.PERMISSION_GRANTED || Coarse_Location_Permission != PackageManager.PERMISSION_GRANTED) {
                // Request code 9528 sends the answer to the matching case in
                // onRequestPermissionsResult. init is not called on this path, so startup waits
                // for the user's decision.
                ActivityCompat.requestPermissions(LoadingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 9528);
            }else{
                init();
            }
        }else{
            init();
        }
    }

    private  void init(){

       //Init  dynamic library
        MyApplication.mBlNetwork = BLNetwork.getInstanceBLNetwork( getApplicationContext().getFilesDir().toString(), null);
        // Runs after mBlNetwork is assigned on the line above, so the instance exists before
        // NetworkInit and before MainActivity sends any request through it.
        MyApplication.NetworkInit(this);

        Intent intent =new Intent();
        intent.setClass(LoadingActivity.this,MainActivity.class);
        startActivity(intent);
        // Removes this screen from the back stack once MainActivity has been started.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 9527:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }else {
                    //User unauthorizes
                    Toast.makeText(LoadingActivity.this, "User unauthorizes", Toast.LENGTH_SHORT).show();
                }

                break;

            case 9528:

                int length = grantResults.length;
                // Falls back to PERMISSION_DENIED when the result array is empty, which Android
                // returns when the request is interrupted. This keeps the log line from indexing
                // an empty array.
                int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                Log.e("getWIFISSID","length="+length);
                Log.e("getWIFISSID","length="+result);
                // Only the first entry decides whether init runs; it is fine location, the first
                // permission in the request. The coarse result at index 1 is not checked. On
                // denial the app stays on this screen and shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }else {
                    //User unauthorizes
                    Toast.makeText(LoadingActivity.this, "User unauthorizes,Unable to get wifi ssid", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }


    }
}
