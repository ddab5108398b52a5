/*
 * Supplies the device position: the constructor checks both location permissions, picks the GPS
 * provider or else the network one, registers itself for that provider's updates and seeds the fix
 * from its last known location. onLocationChanged then replaces the stored fix that getLatitude
 * and getLongitude read, giving 0 while there is none. With neither provider on, a dialog sends
 * the given activity to the location settings instead. Updates continue until stopUsingGPS
 * unregisters the listener.
 */
package com.example.terminator.qiblacompass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Takes a fix from the GPS provider when it is on, else from the network provider, and follows
 * that provider's updates until stopUsingGPS. With no fix, latitude and longitude are 0.
 */
public class GPSTracker implements LocationListener {

    private Context context;
    private Activity activity;
    private LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
        // The fix is taken here, so a changed permission or provider state is only seen by a newly
        // made tracker.
        getLocation();
    }

    private void getLocation()
    {
        // Without the location permissions the providers would throw; keep no fix instead.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // Returns with location still null and no updates requested, so this tracker keeps
            // giving 0.
            showSettingsAlert();
            return;
        }
        // Updates come at most every 60000 ms and only after a move of 10 m, and each one replaces
        // the stored fix.
        locationManager.requestLocationUpdates(provider, 60000, 10, this);
        // May be null when the provider holds no cached fix; the getters then answer 0 until the
        // first update arrives.
        location = locationManager.getLastKnownLocation(provider);
    }

    /**
     * Offers the location settings; MainActivity calibrates again when they return with code 1.
     */
    private void showSettingsAlert()
    {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle("Location is off");
        alert.setMessage("Turn on location to find the qibla.");
        alert.setButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
        });
        alert.show();
    }

    public void stopUsingGPS()
    {
        // Null when permissions were missing, as getLocation returned before fetching the manager.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public double getLatitude()
    {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude()
    {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        this.location = location;
    }

    // Not default methods before API 30, so older devices need them.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
