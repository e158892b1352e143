/*
 * Shows the distance from the device's position to the Kaaba on a map that turns with the device's
 * heading, with a banner ad below. onCreate applies the saved theme, sends users without location
 * permission back to the main screen, finds a rotation-vector sensor and requests the map
 * asynchronously. onMapReady styles the map and starts a location-settings check, and a passing
 * check leads to requestLocationUpdates. The first fix draws two markers and a geodesic line,
 * shows the distance, starts compass updates and stops further fixes. Compass updates are
 * registered only once the shared map field is set.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own map-ready callback and sensor listener, so getMapAsync and registerListener both
 * receive this instance.
 */
public class QiblaActivity extends AppCompatActivity implements OnMapReadyCallback, SensorEventListener {

    static {
        // Lets compat widgets load vector drawables from resources; it runs once when the class
        // loads, before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private AppPreferences preferences;
    private RelativeLayout alertContainer;
    private ImageView alertIcon;
    private TextView alertText;
    /**
     * Built in onCreate with Arabic or English digits and no grouping, so 4322 km prints with no
     * separator.
     */
    private NumberFormat distanceFormat;

    /**
     * Null until onMapReady; registerSensorListener checks it, so onSensorChanged only runs once a
     * map exists.
     */
    private GoogleMap map;
    /**
     * Prevents registering or unregistering the listener twice across resume, pause and location
     * results.
     */
    private boolean sensorRegistered = false;
    /**
     * Sixteen entries hold the 4x4 form of the rotation matrix, which getRotationMatrixFromVector
     * and getOrientation both accept; the array is reused on each sensor event.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * Azimuth, pitch and roll in radians as filled by getOrientation; only the azimuth at index 0
     * is read.
     */
    private float[] orientationAngles = new float[3];
    //user location
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Created by checkLocationSettings and reused by requestLocationUpdates, so the settings check
     * must run first.
     */
    private LocationRequest locationRequest;
    /**
     * Kept so onDestroy can cancel updates if the first fix never arrived.
     */
    private LocationCallback locationCallback;
    //ad
    private AdView adView;
    /**
     * Null when Play services are unavailable or the device has no rotation-vector sensor; the map
     * then stays unrotated and the distance text carries an orientation warning.
     */
    private Sensor compassSensor;
    private SensorManager sensorManager;

    /**
     * Sets the banner text and picks its icon from the type code: 301 wait, 302 error, 303 help,
     * 304 save, anything else the generic alert icon. Callers here pass 301 while waiting for a
     * fix, 302 for failures and 303 for the distance.
     */
    private void showAlert(String text, int type) {
        alertText.setText(text);
        alertContainer.setVisibility(View.VISIBLE);
        if (type == 302) {
            alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
        } else if (type == 301) {
            alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
        } else if (type == 303) {
            alertIcon.setImageResource(R.drawable.my_ic_help_dark_48dp);
        } else if (type == 304) {
            alertIcon.setImageResource(R.drawable.my_ic_save_dark_48dp);
        } else {
            alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
        }
    }

    /**
     * Either fine or coarse permission is enough; onCreate and onResume leave for the main screen
     * when both are missing.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached only after onCreate has confirmed permission, hence the lint suppression.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The wait banner stays until the first fix replaces it with the distance.
        showAlert(getString(R.string.warn_please_wait_gps), 301);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                super.onLocationAvailability(availability);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the most recent location in the batch is used.
                Location location = locationResult.getLastLocation();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Starts compass rotation now that a fix exists; repeated calls do nothing while
                // sensorRegistered is true.
                registerSensorListener();

                double kaabaLat = 21.4224698;
                double kaabaLng = 39.8262066;

                LatLng latLngKaaba = new LatLng(kaabaLat, kaabaLng);

                Location locationKaaba = new Location(getString(R.string.kaaba));
                locationKaaba.setLatitude(kaabaLat);
                locationKaaba.setLongitude(kaabaLng);

                Location locationMyLocation = new Location(getString(R.string.my_location));
                locationMyLocation.setLatitude(latLng.latitude);
                locationMyLocation.setLongitude(latLng.longitude);

                // Great-circle distance in metres between the two points.
                float distance = locationMyLocation.distanceTo(locationKaaba);
                // Metres are divided as a float and rounded to whole kilometres, e.g. 4321987 m
                // gives 4321.987 and then 4322.
                String distanceText = "" + distanceFormat.format(Math.round(distance / 1000));

                // Without a rotation sensor the distance still shows, followed by a line saying
                // orientation is unavailable.
                if (compassSensor == null) {
                    distanceText = String.format(getString(R.string.qibla_distance), distanceText) + ".\n" + getString(R.string.error_orientation_not_found);
                } else {
                    distanceText = String.format(getString(R.string.qibla_distance), distanceText);
                }

                showAlert(distanceText, 303);
                // Removes markers and the line from any earlier fix before redrawing.
                map.clear();

                if (preferences.getSelectedTheme().equals("theme_light")) {
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.kaaba_light)).title(getString(R.string.kaaba)).position(latLngKaaba));
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.compass_light)).title(getString(R.string.my_location)).position(latLng));
                } else {
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.kaaba)).title(getString(R.string.kaaba)).position(latLngKaaba));
                    map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.compass)).title(getString(R.string.my_location)).position(latLng));
                }

                // Geodesic, so the line follows the great circle along which the distance was
                // measured; its colour follows the current theme.
                map.addPolyline(new PolylineOptions().geodesic(true).add(latLng).add(latLngKaaba).color(resolveThemeColor(QiblaActivity.this, R.attr.colorMapsPolyline)));

                // Zoom 13 centres on the user, so the line is seen leaving the current position.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                // Removing this callback after the first result makes the screen a one-shot fix.
                fusedLocationClient.removeLocationUpdates(this);
            }
        };

        // Results are delivered on the calling thread's looper, so the callback can touch views
        // and the map.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Finishing after starting MainActivity drops this screen. Back, the toolbar arrow, missing
     * permission and a declined settings dialog all end here.
     */
    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Each condition matters: without the map there is nothing to rotate, without the flag the
     * listener would be added twice, and without a sensor there is nothing to register.
     */
    private void registerSensorListener() {
        if (map != null && !sensorRegistered && compassSensor != null) {
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);
            sensorRegistered = true;
        }
    }

    /**
     * Adds a banner to the ad container and loads it. Non-personalised ads are requested when the
     * user is in the EEA or location is unknown and consent is non-personalised. The container is
     * hidden when loading fails and shown when an ad loads or opens.
     */
    private void setupAd() {
        final RelativeLayout adContainer = findViewById(R.id.adView);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(adView);

        AdRequest adRequest;

        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() &&
                ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

            Bundle extras = new Bundle();
            // The npa extra set to 1 asks the ad network for non-personalised ads.
            extras.putString("npa", "1");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            adRequest = adRequestBuilder.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mirrors registerSensorListener; clearing the flag lets onResume register again.
     */
    private void unregisterSensorListener() {
        if (sensorRegistered) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }

    }

    /**
     * Resolves a theme attribute to its colour resource id and loads that colour. If the attribute
     * does not resolve to a colour resource, the lookup throws NotFoundException and the accent
     * colour is returned instead.
     */
    public int resolveThemeColor(Context context, int attrColor) {
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(attrColor, typedValue, true);

        int colorRes = typedValue.resourceId;

        try {
            return context.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            return ContextCompat.getColor(this, R.color.color_accent);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        // Once the map is stored, registerSensorListener can succeed.
        this.map = googleMap;
        this.map.getUiSettings().setCompassEnabled(true);
        // Permission was confirmed in onCreate before getMapAsync was called.
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);

        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, preferences.getSelectedTheme()
                .equals("theme_light") ? R.raw.maps_light : R.raw.maps_dark);

        this.map.setMapStyle(style);

        // Location work starts only after the map exists, because the location callback draws on
        // it.
        checkLocationSettings();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so strings and formats follow the app's
        // language choice.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }


    /**
     * Checks that device settings meet a high-accuracy request before asking for updates. Success
     * requests updates, and a resolvable failure opens the system dialog under request code 33. An
     * unchangeable setting shows an error banner, and other codes do nothing. Exceptions while
     * building the request are printed and swallowed.
     */
    public void checkLocationSettings() {
        try {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals are in milliseconds: 10 s preferred, 2 s fastest.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(2000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            builder.addLocationRequest(locationRequest);

            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    requestLocationUpdates();
                }
            });

            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Settings-client failures arrive as ApiException, which carries the status
                    // code.
                    int statusCode = ((ApiException) e).getStatusCode();

                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // onActivityResult matches 33 to know this dialog finished.
                                rae.startResolutionForResult(QiblaActivity.this, 33);
                            } catch (IntentSender.SendIntentException sie) {
                                sie.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            showAlert(getString(R.string.error_enable_gps), 302);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accuracy changes are ignored; each sensor event is used as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Accepting reruns the settings check, which leads to requestLocationUpdates if settings
        // now pass; declining returns to the main screen.
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                checkLocationSettings();
            } else {
                goToMainActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes this screen rather than popping the stack.
        goToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.preferences = new AppPreferences(this);
        // setTheme must come before super.onCreate and setContentView so the layout and attributes
        // such as colorMapsPolyline use the chosen theme.
        setTheme(preferences.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);

        // Returning early skips map, sensor and ad setup.
        if (!hasLocationPermission()) {
            goToMainActivity();
            return;
        }

        // An Arabic locale makes the distance print in Arabic digits when that preference is on.
        distanceFormat = NumberFormat.getInstance(preferences.isUseNumberFormatArabic() ? new Locale("ar") : Locale.ENGLISH);
        distanceFormat.setGroupingUsed(false);

        alertContainer = findViewById(R.id.containerAlert);
        alertText = findViewById(R.id.tvAlert);
        alertIcon = findViewById(R.id.ivAlert);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // requireNonNull fails fast if no action bar exists; setSupportActionBar just above
        // provides one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // The map and sensor are set up only when Play services are usable. Otherwise an error
        // banner explains why, and no location or compass work starts because the map is never
        // requested.
        if (status == ConnectionResult.SUCCESS) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // May be null on devices without a rotation-vector sensor.
                this.compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null)
                mapFragment.getMapAsync(this);

        } else {
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                //Google Play services outdated
                showAlert(getString(R.string.error_google_service_update), 302);
            } else {
                //Google services missing or unavailable
                showAlert(getString(R.string.error_google_service_require), 302);
            }
        }

        // The ad loads even when the Play services check fails.
        setupAd();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before superclass teardown.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

        // Stops a pending location callback from running after the activity is gone, covering the
        // case where the first fix never arrived.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        // Stops compass events while the screen is hidden; onResume registers again.
        unregisterSensorListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // Permission can be revoked while paused, so it is rechecked on each resume.
        if (!hasLocationPermission()) {
            goToMainActivity();
        } else {
            registerSensorListener();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Converts the rotation vector to a matrix, then to azimuth, pitch and roll in radians.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        float currentBearing = map != null ? map.getCameraPosition().bearing : 0;

        // Azimuth converted from radians lies between about -180 and 180 degrees.
        float compassAngleDegrees = Double.valueOf(Math.toDegrees(orientationAngles[0])).floatValue();

        // Comparing whole degrees skips small jitter: a bearing of 45.3 and an azimuth of 44.8
        // both round to 45, so no animation starts.
        if (Math.round(currentBearing) == Math.round(compassAngleDegrees)) {
            return;
        }

        CameraPosition currCameraPosition = map.getCameraPosition();

        // Keeps the current centre, zoom and tilt and replaces only the bearing, so the map turns
        // with the device heading.
        CameraPosition newCamPos = new CameraPosition(currCameraPosition.target,
                currCameraPosition.zoom,
                currCameraPosition.tilt, compassAngleDegrees);

        map.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos));
    }
}
