/*
 * Tests the shake-to-torch path: synthetic accelerometer events go through ShadowSensorManager
 * into a running ShakeService, and the test inspects the Camera held by the service's FlashUtils,
 * reached by reflection on the private fields flashUtils and cam. A second test drives FlashUtils
 * alone, checking that turning the torch off releases its camera even after another instance has
 * already turned it off.
 */
package com.eltaria.screen.incoming;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.eltaria.screen.incoming.service.ShakeService;
import com.eltaria.screen.incoming.utils.FlashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeServiceTest extends AppTest {
    /**
     * Nanoseconds per millisecond, since sensor timestamps are in nanoseconds; 20 ms becomes
     * 20,000,000.
     */
    private static final long MILLIS = 1_000_000L;

    /**
     * Half a second of shaking: +-25 on x every 20 ms.
     */
    private static void shake(ShadowSensorManager sensors, Sensor accelerometer, long start) {
        // 25 events 20 ms apart cover 0 to 480 ms, and x alternates between +25 and -25, a swing
        // of 50 on every step.
        for (int i = 0; i < 25; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(start + i * 20 * MILLIS).setValues(new float[]{i % 2 == 0 ? 25 : -25, 0, 0}).build());
        }
    }

    @Test
    public void eachShakeTogglesTheTorch() {
        // Robolectric's package manager reports no features until they are set, so the flash
        // feature is declared first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // The shadow sensor manager has no accelerometer until one is added, and it is added
        // before the service is started.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = app.getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        ServiceController<ShakeService> service = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);

        shake(sensors, accelerometer, 0);
        // Two reflection steps reach the private camera, so the field names must match those in
        // ShakeService and FlashUtils.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "flashUtils"), "cam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        // This second burst starts 2 s after the first began, 1.52 s after its last event at 480
        // ms, and must turn the torch off.
        shake(sensors, accelerometer, 2000 * MILLIS);
        assertFalse(shadowOf(camera).isPreviewing());
        // Turning off must both stop the preview and release the camera.
        assertTrue(shadowOf(camera).isReleased());
        service.destroy();
    }

    @Test
    public void torchTurnedOffElsewhereFirstIsStillReleased() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        FlashUtils torch = new FlashUtils(app);
        torch.turnOnFlash(false);
        Camera camera = ReflectionHelpers.getField(torch, "cam");
        // A separate FlashUtils that never turned on is switched off first, and the original must
        // still release its own camera afterwards.
        new FlashUtils(app).turnOffFlash();
        torch.turnOffFlash();
        assertTrue(shadowOf(camera).isReleased());
    }
}
