/*
 * onCreate sets up the title bar and registers for surface callbacks, and onResume opens and
 * configures the camera. The preview starts from whichever of onResume and surfaceCreated runs
 * second, since hasSurface and a non-null camera show that both are ready. Each preview frame is
 * decoded whole, and the first frame that yields a QR code stops the callbacks, hands the text on
 * and finishes the activity.
 */
package com.tallalix.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * QR scanner: decodes the camera preview frames (NV21) with zxing and opens ResultActivity with the
 * scanned text as extra "id". The camera is held from onResume to onPause.
 */
public class CaptureActivity extends RoboActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    @InjectView(R.id.screen_preview)
    SurfaceView preview;

    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    Camera camera;
    private Camera.Size size;
    private boolean hasSurface;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app language, so the title and toasts use it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_capture);
        // RoboGuice fills the injected views once the content view is set, so they are used only
        // after setContentView.
        title.setText(R.string.screen_scan_title);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws when the camera cannot be opened and returns null when there is
            // no back-facing camera; both cases end in the toast and finish.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.screen_no_camera, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when it is listed as supported, so setParameters is never
        // given an unsupported mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // onPreviewFrame needs this size to read each frame's bytes as a width x height luminance
        // plane.
        size = parameters.getPreviewSize();
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, R.string.screen_no_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, and camera is set to null, so
            // surfaceCreated will not start a preview on a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The first width x height bytes of an NV21 frame are the luminance plane; the whole frame
        // is scanned, without cropping or mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
            return;
        }
        // Clearing the callback keeps later frames from being decoded again and starting a second
        // ResultActivity before finish takes effect.
        cam.setPreviewCallback(null);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("id", result.getText());
        startActivity(intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface, a later onResume opens the camera but waits for surfaceCreated before
        // starting the preview.
        hasSurface = false;
    }
}
