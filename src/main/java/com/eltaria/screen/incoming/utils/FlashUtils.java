/*
 * Runs the camera flash as a torch, either steady or blinking, using the android.hardware.Camera
 * API. turnOnFlash opens the camera and sets isTurnOn. For blinking it starts a thread that
 * switches between torch and off at an interval taken from the stored flash mode, until
 * turnOffFlash clears the flag and releases the camera. isTurnOn is static and so shared by all
 * instances, while the camera handle belongs to each instance.
 */
package com.eltaria.screen.incoming.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class FlashUtils {

    private Context context;
    /**
     * Marked volatile so the blink thread sees the flag cleared from another thread.
     */
    private static volatile boolean isTurnOn;
    private Camera cam;
    private Camera.Parameters parameters;
    private Thread thread;

    public FlashUtils(Context context) {
        this.context = context;
    }

    public void turnOnFlash(boolean isBlinking) {
        // On devices without a flash this does nothing and leaves isTurnOn as it was.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Camera.open throws a RuntimeException when the camera cannot be opened, for example
            // when another app holds it.
            cam = Camera.open();
            parameters = cam.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(parameters);
            cam.startPreview();

            isTurnOn = true;
            // Kiem tra nhap nhay
            if (isBlinking) {
                blinking(getTimeWithFlashMode(TinyUtils.getFlashMode(context)));
            }
        }
    }

    public synchronized void turnOffFlash() {
        // Clearing isTurnOn first makes the blink thread leave its loop after the current wait.
        // The camera is released even when another instance already cleared the shared flag.
        if (isTurnOn || cam != null) {
            isTurnOn = false;
            if (cam != null) {
                cam.stopPreview();
                cam.release();
                cam = null;
                parameters = null;
            }
        }
    }

    private void blinking(final long time) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (isTurnOn) {
                    // Holds the lock while using the camera, so turnOffFlash can't release it
                    // meanwhile; wait gives the lock up between steps.
                    synchronized (FlashUtils.this) {
                        if (cam != null) {
                            // Even steps turn the torch on and odd steps turn it off, each lasting
                            // time ms; mode 2, for example, gives 100 ms on and 100 ms off.
                            if (count % 2 == 0) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            } else {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                            cam.setParameters(parameters);
                            try {
                                FlashUtils.this.wait(time);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count++;
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private long getTimeWithFlashMode(int flashMode) {
        // Any mode outside 0 to 3 keeps this 200 ms default, which is the same as mode 0.
        long time = 200;
        switch (flashMode) {
            // Thap
            case 0:
                time = 200;
                break;
            // Trung binh
            case 1:
                time = 150;
                break;
            // Cao
            case 2:
                time = 100;
                break;
            // Rat cao
            case 3:
                time = 50;
                break;
        }
        return time;
    }
}
