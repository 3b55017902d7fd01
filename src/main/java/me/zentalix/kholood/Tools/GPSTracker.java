package me.zentalix.kholood.Tools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import me.zentalix.kholood.UIApplication;

/**
 * Reads the device position once, when built, from the last fix the location providers hold. The
 * GPS fix is preferred unless the network one is newer.
 */
public class GPSTracker {

    private final Context context;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    /**
     * context should be an activity, since showSettingsAlert shows a dialog on it.
     */
    public GPSTracker(Context context) {
        this.context = context;
        readLocation();
    }

    private void readLocation() {
        // Without a location permission the providers cannot be read, which counts as having no
        // location.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gpsEnabled || networkEnabled;

        Location location = null;
        if (networkEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsEnabled) {
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null && (location == null || gpsLocation.getTime() >= location.getTime())) {
                location = gpsLocation;
            }
        }

        // With a provider on but no fix yet, the position stays 0.0, 0.0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * True when location permission is held and the GPS or the network provider is switched on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on, with a button that opens the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(UIApplication.AppVariables.get("gpssettings"));
        alertDialog.setMessage(UIApplication.AppVariables.get("gpsenablemsg"));

        alertDialog.setPositiveButton(UIApplication.AppVariables.get("settings"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        alertDialog.setNegativeButton(UIApplication.AppVariables.get("cancelbutton"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
}
