/*
 * Toggles the camera flash on each shake while the service runs. onCreate starts the Shake
 * detector with the sensor manager, and each hearShake callback flips the flash and a static
 * on/off flag. onStartCommand creates the FlashUtils that hearShake uses and publishes the
 * instance in shakeService, which onDestroy clears after stopping the detector.
 */
package com.eltaria.screen.incoming.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.eltaria.screen.incoming.listener.Shake;
import com.eltaria.screen.incoming.utils.FlashUtils;

public class ShakeService extends Service implements Shake.Listener {
    private Shake shake;
    private Context context;
    public static ShakeService shakeService;
    private FlashUtils flashUtils;
    /**
     * Static, so the on/off state outlives a restart of the service and the next shake continues
     * from it.
     */
    private static boolean isTurnOn = false;

    @Override
    public void onCreate() {
        SensorManager sensorManager =
                (SensorManager) getSystemService(SENSOR_SERVICE);
        shake = new Shake(this);

        shake.start(sensorManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shake.stop();
        shakeService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        shakeService = this;
        this.context = this;
        flashUtils = new FlashUtils(this);
        return Service.START_NOT_STICKY;
    }

    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void hearShake() {
        if (!isTurnOn) {
            flashUtils.turnOnFlash(false);
        } else {
            flashUtils.turnOffFlash();
        }
        isTurnOn = !isTurnOn;

    }
}
