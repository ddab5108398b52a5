/*
 * Robolectric tests of MainActivity: the start-up note, permission request and first interstitial,
 * the compass dial and qibla arrow turned by simulated accelerometer and magnetometer events,
 * calibration from a faked last known fix, the location-settings round trip, the back button, and
 * sensor listening across pause. setUp adds both shadow sensors before the activity is built. Each
 * test then grants permissions and sets the fix before the click or call that calibrates, since
 * GPSTracker reads the fix when it is made. Drawn rotations are read back from each view's
 * RotateAnimation by reflection.
 */
package com.example.terminator.qiblacompass;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.animation.RotateAnimation;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private SensorManager sensors;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LocationManager locationManager;

    @Before
    public void setUp()
    {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // setup runs create, start and resume, so the sensors must already be registered with the
        // shadow SensorManager for the activity to find them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Grants the two permissions GPSTracker checks and makes the given point the GPS provider's
     * last known fix.
     */
    private void grantLocationAt(double latitude, double longitude)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, fix);
    }

    private void clickLatestDialog()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone lies flat: gravity straight down, the field's horizontal part to the north. */
    private void sense(float magneticX, float magneticY)
    {
        // Accelerometer first, so the magnetometer reading completes the pair the heading needs.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[]{magneticX, magneticY, -40}).build());
    }

    /** An animation's start or end angle: field is "mFromDegrees" or "mToDegrees". */
    private float angle(int viewId, String field) throws Exception
    {
        Field degrees = RotateAnimation.class.getDeclaredField(field);
        degrees.setAccessible(true);
        // A view that was never animated gives null here, and getFloat then throws.
        return degrees.getFloat(activity.findViewById(viewId).getAnimation());
    }

    @Test
    public void startShowsNoteAsksForLocationAndLoadsInterstitial()
    {
        assertEquals("If direction is wrong, Press Update",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // True at once only because the stub InterstitialAd counts as loaded as soon as loadAd is
        // called.
        assertTrue(MainActivity.adManager.getAd().isLoaded());
    }

    @Test
    public void dialTurnsToMinusHeadingOnceBothSensorsReport() throws Exception
    {
        // A magnetometer reading alone must leave the dial unturned, since no accelerometer
        // reading has come yet.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[]{22, 0, -40}).build());
        assertEquals(0, angle(R.id.imageViewCompass, "mToDegrees"), 0);
        // Top to the west: -90° is kept as 270, give or take the float's last bit.
        sense(22, 0);
        assertEquals(270, activity.azimut, 1);
        assertEquals(-270, angle(R.id.imageViewCompass, "mToDegrees"), 1);
    }

    @Test
    public void arrowTurnsToQiblaRelativeToHeading() throws Exception
    {
        // From London the qibla bearing is about 119°.
        grantLocationAt(51.5074, -0.1278);
        // The button calibrates, taking the fix just set.
        activity.findViewById(R.id.button).performClick();
        // Field along the top means heading 0, so the arrow sits at the full bearing.
        sense(0, 22);
        float drawn = angle(R.id.kaba, "mToDegrees");
        assertEquals(119, drawn, 1);
        // Field to the left puts the top at east, heading 90, so the arrow turns to 119 − 90 = 29.
        sense(-22, 0);
        assertEquals(29, angle(R.id.kaba, "mToDegrees"), 1);
        // The next turn starts from the angle last drawn.
        assertEquals(drawn, angle(R.id.kaba, "mFromDegrees"), 0);
    }

    @Test
    public void negativeBearingAndDifferenceWrapToFullCircle()
    {
        // From Jakarta the Kaaba lies at -65°, i.e. 295; the top points to 300.
        activity.iamhere.setLatitude(-6.2);
        activity.iamhere.setLongitude(106.8);
        // This field lies at atan2(−19.05, 11) = −60°, the 300 heading; the difference 295 − 300 =
        // −5 must come out as 355.
        sense(19.05f, 11f);
        assertEquals(355, activity.finaldirection, 1);
    }

    @Test
    public void okAndUpdateCalibrateAndUpdateShowsInterstitial()
    {
        grantLocationAt(51.5074, -0.1278);
        // OK on the start-up note calibrates, so the London fix is read.
        clickLatestDialog();
        assertEquals(51.5074, activity.iamhere.getLatitude(), 1e-6);

        // A second fix proves the button rereads the position rather than keeping the first.
        grantLocationAt(-6.2, 106.8);
        InterstitialAd shown = MainActivity.adManager.getAd();
        activity.findViewById(R.id.button).performClick();
        assertEquals(106.8, activity.iamhere.getLongitude(), 1e-6);
        // The stub clears loaded when shown, so false means the button showed the ad, and a
        // freshly loaded one replaced it.
        assertFalse(shown.isLoaded());
        assertTrue(MainActivity.adManager.getAd().isLoaded());
    }

    @Test
    public void locationOffOffersSettingsAndCalibratesOnReturn()
    {
        grantLocationAt(21.0, 40.0);
        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, false);
        // With both providers off, GPSTracker offers the settings dialog instead of a fix.
        activity.calibrate();
        clickLatestDialog();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(1, started.requestCode);

        shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
        // Returning with request code 1 and GPS on must calibrate again and pick up the fix.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(40.0, activity.iamhere.getLongitude(), 1e-6);
    }

    @Test
    public void backStopsLocationUpdatesShowsInterstitialAndFinishes()
    {
        grantLocationAt(21.0, 40.0);
        activity.calibrate();
        // Calibrating registers the activity's tracker for location updates.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity.gpsTracker));
        InterstitialAd shown = MainActivity.adManager.getAd();
        activity.onBackPressed();
        // Back must unregister the tracker, use up the interstitial and finish the activity.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertFalse(shown.isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sensorsListenOnlyWhileResumed()
    {
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(activity, magnetometer));
        // Pausing must drop every listener this activity holds on the SensorManager.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }
}
