/*
 * Gets one GPS fix and hands it to InsertLocationsTask. onCreate registers a listener with the GPS
 * provider, but only if fine-location permission is granted. The listener stores the fix, starts
 * the task with latitude and longitude, and calls stopSelf, which brings the service to onDestroy,
 * where the listener is removed. Without the permission no updates are requested, so the listener
 * never fires and the service is not stopped by this code.
 */
package club.jalletia.toocold.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import club.jalletia.toocold.task.InsertLocationsTask;

public class LocationService extends Service {

    /**
     * Last fix delivered to the listener; only the listener writes it.
     */
    private Location mLocation;
    private LocationListener mListener;
    private LocationManager mLocationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null; // not used
    }

    @Override
    public void onCreate() {
        initializeLocationManager();
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLocation = location;
                // execute InsertLocationsTask with current coordinates
                new InsertLocationsTask(LocationService.this)
                        .execute(mLocation.getLatitude(), mLocation.getLongitude());
                // After stopSelf the system calls onDestroy, which unregisters mListener, so later
                // fixes stop reaching the listener.
                stopSelf(); // stop service when done its job
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        };
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This check has to pass before requestLocationUpdates, which needs the permission at
        // runtime.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            // Zero minimum time and zero minimum distance ask for fixes as soon as the provider
            // has them; the first one ends the service.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0 , mListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private void releaseResources(){
        // The updates are removed only under the same permission check that guarded the request in
        // onCreate.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ){
            if(mLocationManager != null){
                mLocationManager.removeUpdates(mListener);
            }
        }
    }

}
