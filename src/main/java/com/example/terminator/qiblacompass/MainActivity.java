/*
 * Turns a compass dial and a qibla arrow from accelerometer and magnetometer readings. onCreate
 * asks for any missing location and internet permissions, starts ads, shows a note whose OK button
 * calls calibrate, and wires the refresh button to calibrate and then showAd. onResume and onPause
 * register and unregister the sensor listener. Each reading updates the heading and the relative
 * qibla bearing, then animates both images from their previous angles. calibrate fills iamhere
 * from a new GPSTracker, so the arrow is only meaningful after it runs.
 */
package com.example.terminator.qiblacompass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Compass screen: the dial turns by minus the heading, and the Kaaba arrow by the qibla
 * bearing relative to that heading.
 */
public class MainActivity extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * End angle of the last dial animation; the next animation starts from here so the dial turns
     * on from where it stopped.
     */
    private float currentDegree = 0f;
    Sensor accelerometer;
    Sensor magnetometer;

    /**
     * Each field holds a reference to the latest event's values array, and both must be set before
     * a rotation matrix can be built.
     */
    float[] Geomagnetic_field;
    float[] gravity;
    /**
     * Heading in whole degrees, 0 to 359, from the last successful orientation reading.
     */
    int azimut;
    private  ImageView  image, direction;
    private AdView mAdView;
    GPSTracker gpsTracker;
    ImageButton refresh;
    /**
     * Qibla bearing relative to the heading, in whole degrees from 0 to 360 after wrapping.
     */
    float finaldirection;

    /**
     * Static, so it is shared by all instances; showAd replaces it after every call.
     */
    static AdManager adManager;

    private float currentQiblaDegree = 0f;

    /**
     * Both locations start at latitude and longitude 0; iamhere gets real values only from
     * calibrate, so bearings before that are measured from that origin.
     */
    Location kabba_shareef = new Location("Kabba_Shareef"),
            iamhere = new Location("Mylocation");

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ArrayList<String> arrPerm = new ArrayList<String>();
        // Only permissions not yet granted are collected, so no request is made when all are held.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=  PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.INTERNET);
        }
        if (!arrPerm.isEmpty()) {
            String[] permissions = new String[arrPerm.size()];
            permissions = arrPerm.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // The ad manager is created and loading starts before the first showAd can ask for the ad.
        adManager = new AdManager(this);
        adManager.createAd();

        //Admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        final AlertDialog alert = new AlertDialog.Builder(this)
                .create();
        alert.setTitle("Note");
        alert.setMessage("If direction is wrong, Press Update");
        // Pressing OK is the first point where calibrate runs on a fresh launch.
        alert.setButton("OK", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calibrate();
            }
        });
        alert.show();

        refresh = findViewById(R.id.button);
        // Each press takes a new location fix and then offers an interstitial.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrate();
                showAd();
            }
        });


        // Fixed target location in decimal degrees.
        kabba_shareef.setLatitude(21.422487);
        kabba_shareef.setLongitude(39.826206);

        image = findViewById( R.id.imageViewCompass );
        direction = findViewById( R.id.kaba );
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);


        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors feed the same onSensorChanged, at the UI delivery rate.
        sensorManager.registerListener( this, accelerometer, SensorManager.SENSOR_DELAY_UI );
        sensorManager.registerListener( this, magnetometer, SensorManager.SENSOR_DELAY_UI);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from every sensor, so no readings arrive while paused.
        sensorManager.unregisterListener(this);

    }

    @Override
    public void onBackPressed() {
        // gpsTracker is null until calibrate has run at least once.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        showAd();
        super.onBackPressed();
    }

    /**
     * Shows the current interstitial only if it has finished loading, then always replaces
     * adManager and starts a new ad so the next call has a fresh one.
     */
    void showAd()
    {
        InterstitialAd ad = adManager.getAd();

        if (ad.isLoaded()) {
            ad.show();
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }


        adManager = new AdManager(this);
        adManager.createAd();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor type decides which array the event updates.
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
        {
            gravity = event.values;

        }

        if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD)
        {
            Geomagnetic_field = event.values;
        }
        // Until both sensors have reported, nothing is computed, but the animations below still
        // run with the last azimut and finaldirection, 0 at first.
        if(gravity != null && Geomagnetic_field != null) {
            float[] R = new float[9];
            float[] I = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, Geomagnetic_field);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians from -π to π; adding 360 and taking the
                // remainder maps it to 0 to 360, and the cast truncates. Example: -1.0 rad gives
                // -57.3°, then 302.7, then 302.
                azimut = (int) ((Math.toDegrees(orientation[0]) + 360) % 360);
                // bearingTo gives degrees east of true north from -180 to 180, so negatives are
                // moved into 0 to 360.
                float bearTo = iamhere.bearingTo(kabba_shareef);
                if (bearTo < 0) {
                    bearTo = bearTo + 360;
                }
                // Example: bearTo 292 and azimut 302 give -10, which wraps to 350.
                finaldirection = Math.round(bearTo - azimut);
                if (finaldirection < 0) {
                    finaldirection = 360 + finaldirection;
                }

            }
        }

        // Both rotations pivot on the view centre; the dial turns by minus the heading so its
        // north mark stays toward north.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -azimut,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        RotateAnimation Kibla_direction = new RotateAnimation(
                currentQiblaDegree,
                finaldirection,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        Kibla_direction.setDuration(210);
        ra.setDuration(210);
        // fillAfter keeps each image at its end angle once the 210 ms animation finishes.
        ra.setFillAfter(true);
        Kibla_direction.setFillAfter(true);
        image.startAnimation(ra);
        direction.startAnimation(Kibla_direction);
        // Saved end angles become the start angles of the next pair of animations.
        currentQiblaDegree = finaldirection;
        currentDegree = -azimut;

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the one used for the permission request in onCreate.
        if(requestCode == 1)
        {
            calibrate();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void calibrate()
    {
        // Drops any earlier tracker before making a new one, so each call reads a new fix.
        if(gpsTracker!=null)
        {
            gpsTracker = null;
        }
        gpsTracker = new GPSTracker(this, this);
        // Latitude and longitude are read once here; iamhere does not change again until the next
        // calibrate.
        iamhere.setLatitude(gpsTracker.getLatitude());
        iamhere.setLongitude(gpsTracker.getLongitude());
    }


}
