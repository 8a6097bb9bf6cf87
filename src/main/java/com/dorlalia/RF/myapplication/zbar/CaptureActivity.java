/*
 * Scans a code from the camera preview and returns its text to the caller. The camera is opened
 * and previewing from onResume and released in onPause. When the preview surface exists,
 * surfaceCreated attaches it as the display. Every preview frame goes to onPreviewFrame, which
 * wraps the frame's luminance plane as a ZXing source, binarizes it and lets the reader try its
 * formats. The first success sets RESULT_OK with the text under "extra_string" and finishes; a
 * frame with no code is ignored.
 */
package com.dorlalia.RF.myapplication.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlalia.RF.myapplication.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera preview and decodes each frame; the first code read is returned under
 * "extra_string".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the camera here and releasing it in onPause keeps it free for other apps while
        // this screen is hidden.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The field is cleared after release, so a second onPause or a later surfaceCreated skips
        // the released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached only when a camera is open at this moment.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame because the byte array is laid out to the current
        // preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Preview frames default to NV21, whose first width times height bytes are the Y plane.
        // The source takes the whole frame with no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState keeps the reader's set-up between frames. A frame without a readable
            // code throws ReaderException.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("extra_string", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame; wait for the next one.
        } finally {
            // reset clears per-decode state after every frame, whether or not a code was found.
            reader.reset();
        }
    }
}
