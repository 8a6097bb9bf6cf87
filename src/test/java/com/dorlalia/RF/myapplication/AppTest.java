/*
 * Checks the RF app's jobs under Robolectric against the devices file, with every test starting
 * from the same launch. refresh builds MainActivity, then drains the probe handler's looper
 * followed by the main looper so the probe's outcome reaches the UI. openScan clicks the first
 * list row and builds ScanActivity from the intent that click started. Each test then judges the
 * outcome by the latest toast and by the text left in ScanActivity's fields.
 */
package com.dorlalia.RF.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.dorlalia.RF.myapplication.zbar.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs against the BLNetwork stand-in and its default devices file: one RF module
 * (register 22 high byte 0x85, serial 12 34 56 78 90 12, valve 3) and one other device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * MAC of the one RF module in the default devices file.
     */
    private static final String RF_MAC = "b4:43:0d:00:00:01";

    @Before
    public void start() {
        // CAMERA is granted as well because scannedCodeFillsFields opens CaptureActivity, which
        // uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // Asserting the forward here makes every test fail early if LoadingActivity does not move
        // on to MainActivity.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The probe handler's looper is idled first so that whatever it posts to the main looper is
     * queued by the time the main looper is idled; the reverse order would leave those results
     * unapplied.
     */
    private MainActivity refresh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.probeHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Position 0 is the RF module because it is the only row; if the click starts no activity, the
     * null intent breaks the following build.
     */
    private ScanActivity openScan() {
        MainActivity main = refresh();
        ListView list = main.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // Lets the read that ScanActivity starts on opening fill its fields;
        // readFillsSequenceCodeAndValveNumber checks them straight after this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /**
     * Works for EditText fields too, since EditText is a TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshListsOnlyRfModules() {
        MainActivity main = refresh();
        ListView list = main.findViewById(R.id.listview);
        // The devices file holds two devices, but only the RF module becomes a row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(RF_MAC, main.rfModules.get(0).getMac());
        // The probe runs on a looper of its own, not on the main thread.
        assertNotEquals(Looper.getMainLooper(), main.probeHandler.getLooper());

        // A probe that fails, here before network_init, ends the refresh with a toast.
        MyApplication.mBlNetwork = BLNetwork.getInstanceBLNetwork(null, null);
        // The new BLNetwork instance has never received network_init, so the list request in this
        // refresh fails.
        main = refresh();
        assertEquals(main.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        // getLatestDialog is null if no dialog was shown, so this also requires the refresh to
        // have shown one, which must be dismissed even on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readFillsSequenceCodeAndValveNumber() {
        ScanActivity scan = openScan();
        // The first twelve digits are the serial bytes 12 34 56 78 90 12 written as digit pairs,
        // and the valve field shows register value 3.
        assertEquals("12345678901282", text(scan, R.id.edit_sequence_code));
        assertEquals("3", text(scan, R.id.edit_valve_num));
        // Writing back the values just read is accepted.
        scan.findViewById(R.id.btn_passthrough).performClick();
        assertEquals(scan.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeStoresCodeAndReadsItBack() {
        ScanActivity scan = openScan();
        ((EditText) scan.findViewById(R.id.edit_sequence_code)).setText("05101520253005");
        ((EditText) scan.findViewById(R.id.edit_valve_num)).setText("5");
        // The write changes the device's register bank, so the read below returns the new values
        // rather than those in the file.
        scan.findViewById(R.id.btn_passthrough).performClick();
        assertEquals(scan.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        // read() is called directly, and the main looper is idled so its reply reaches the fields.
        scan.read();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05101520253005", text(scan, R.id.edit_sequence_code));
        assertEquals("5", text(scan, R.id.edit_valve_num));
    }

    @Test
    public void writeRejectsBadInput() {
        ScanActivity scan = openScan();
        EditText valve = scan.findViewById(R.id.edit_valve_num);
        EditText code = scan.findViewById(R.id.edit_sequence_code);
        // Each click validates again with only one field changed, so each toast names the check
        // that fails first: a blank valve, then 12, which is refused as a value, then a code that
        // differs from the read one only in its last digit.
        valve.setText("");
        scan.findViewById(R.id.btn_passthrough).performClick();
        assertEquals(scan.getString(R.string.val_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        valve.setText("12");
        scan.findViewById(R.id.btn_passthrough).performClick();
        assertEquals(scan.getString(R.string.val_wrong), ShadowToast.getTextOfLatestToast());
        valve.setText("3");
        code.setText("12345678901283");
        scan.findViewById(R.id.btn_passthrough).performClick();
        assertEquals(scan.getString(R.string.no_our_sn_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeFillsFields() throws Exception {
        ScanActivity scan = openScan();
        // The scan button starts CaptureActivity; its intent is kept so the result can be fed back
        // to ScanActivity later.
        scan.findViewById(R.id.btn_scan).performClick();
        Intent scanIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup();
        CaptureActivity capture = controller.get();
        // The camera field is private, so it is read by reflection, and the QR image is sized to
        // that camera's preview.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The scanned text is the 14-character code followed by the valve number: 1234567890128233
        // becomes code 12345678901282 and valve 33, as the last asserts check.
        BitMatrix matrix = new QRCodeWriter().encode("1234567890128233", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 preview buffer is width times height times 3/2 bytes; only the leading
        // luminance plane is filled, with 0 for dark QR modules and 255 for light ones.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Delivering one frame to the preview callback is enough for the decode, which finishes
        // CaptureActivity with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Hands CaptureActivity's result intent back to ScanActivity as if that activity had
        // returned it.
        shadowOf(scan).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("12345678901282", text(scan, R.id.edit_sequence_code));
        assertEquals("33", text(scan, R.id.edit_valve_num));
    }
}
