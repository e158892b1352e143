/*
 * Lets the user choose a location, either from one device location fix or from a place search, and
 * shows its coordinates, city, country and a prayer-time calculation label. On an automatic
 * search, checkLocationSettings verifies the device settings and then calls startLocationUpdates,
 * whose callback takes the first fix and reverse-geocodes it in the background. A manual search
 * goes through openPlaceSearch and returns in onActivityResult. The candidate values are kept in
 * fields until saveLocation writes them to AppPreferences and reschedules prayer alarms. isSaved
 * tracks unsaved changes, so going back either leaves at once or asks first.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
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
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyreria.athan_salaat.scheduler.PrayerAlarmJob;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Also serves as the click listener for the two search buttons and, while saving is enabled, for
 * the save button.
 */
public class LocationActivity extends AppCompatActivity implements View.OnClickListener{

    static {
        // Runs once when the class is loaded, before any instance inflates its layout, so vector
        // drawables set from resources work on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Candidate coordinates, not yet saved; saveLocation writes nothing unless both are nonzero.
     */
    private double latitude, longitude;
    private ImageView alertIcon;
    private FloatingActionButton saveFab;
    private LocationRequest locationRequest;
    /**
     * City and country for the candidate location; null until a lookup or place result fills them.
     */
    private String locality, countryName;
    private TextView alertText, locationText, latitudeText, longitudeText, typeText, countryText;
    private RelativeLayout alertContainer;
    private NumberFormat numberFormat;
    private Button manualSearchButton, autoSearchButton;
    private SwitchCompat useTypeSwitch;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private AppPreferences settings;
    private PrayerAlarmJob prayerNotifier;
    /**
     * Starts true so back leaves directly; a new fix or place sets it false, and a successful save
     * sets it true again.
     */
    private boolean isSaved = true;

    /**
     * Maps a calculation type code to its label; codes with no case here, such as 0 or 7, keep
     * strId at 0.
     */
    private String getTypeLabel(int type) {
        int strId = 0;
        switch (type) {
            case 1:
                strId = R.string.action_prayer_times_type_karatchi;
                break;
            case 2:
                strId = R.string.action_prayer_times_type_usa;
                break;
            case 3:
                strId = R.string.action_prayer_times_type_wml;
                break;
            case 4:
                strId = R.string.action_prayer_times_type_makkah;
                break;
            case 5:
                strId = R.string.action_prayer_times_type_egypt;
                break;
            case 6:
                strId = R.string.action_prayer_times_type_tahran;
                break;
            case 8:
                strId = R.string.action_prayer_times_type_maroc;
                break;
            case 9:
                strId = R.string.action_prayer_times_type_tunisie;
                break;
            case 10:
                strId = R.string.action_prayer_times_type_france;
                break;
            case 11:
                strId = R.string.action_prayer_times_type_algeria;
                break;
            case 12:
                strId = R.string.action_prayer_times_type_london;
                break;
            case 13:
                strId = R.string.action_prayer_times_type_uae;
                break;
            case 101:
                strId = R.string.action_prayer_times_type_france15;
                break;
            case 51:
                strId = R.string.action_prayer_times_type_egypt20;
                break;
            case 102:
                strId = R.string.action_prayer_times_type_france18;
                break;
        }

        // A code without a label gets an empty string instead of a resource lookup, for example
        // getTypeLabel(7) returns "".
        if (strId == 0) return "";
        return getString(strId);
    }

    @SuppressLint("StaticFieldLeak")
    private void reverseGeocode(final Location location, final AddressCallback callback) {
        // Runs the Geocoder off the UI thread and hands the result to the callback on the UI
        // thread in onPostExecute.
        new AsyncTask<Void, Integer, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                // English locale so the country name matches the English keys in
                // getTypeForCountry.
                Geocoder geocoder = new Geocoder(LocationActivity.this, Locale.ENGLISH);
                List<Address> addresses = null;
                try {
                    // Asks for at most one address; an IOException leaves addresses null.
                    addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                } catch (IOException ignored) {
                }

                return addresses;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // A failed lookup or a null callback means no callback call, so the screen keeps
                // whatever it showed before.
                if (addresses != null && callback != null) {
                    callback.onAddressesFound(addresses);
                }
            }
        }.execute();

    }

    /**
     * Receives the reverse-geocoding result on the UI thread, so implementations may update views
     * directly.
     */
    public abstract class AddressCallback {
        public abstract void onAddressesFound(List<Address> addresses);
    }

    // The icon depends on the alert code (300..304)
    private void showAlert(String alert, int code){
        alertText.setText(alert);
        alertContainer.setVisibility(View.VISIBLE);

        // Code 300, used for location settings errors, falls through to the generic alert icon.
        if(code == 302)
            alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
        else if (code == 301)
            alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
        else if (code == 303)
            alertIcon.setImageResource(R.drawable.my_ic_help_dark_48dp);
        else if (code == 304)
            alertIcon.setImageResource(R.drawable.my_ic_save_dark_48dp);
        else
            alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
    }

    // Default calculation type for an English country name
    private int getTypeForCountry(String country){
        // Null or empty input, and any country without a case, gives type 3. The name is
        // lowercased and spaces removed, for example "United Arab Emirates" becomes
        // "unitedarabemirates" and returns 13.
        if(country != null && !country.equals("")) {
            switch (country.toLowerCase().replace(" ", "")) {
                case "morocco":
                    return 8;
                case "saudiarabia":
                    return 4;
                case "egypt":
                    return 5;
                case "iran":
                    return 6;
                case "unitedstates":
                    return 2;
                case "pakistan":
                    return 1;
                case "tunisia":
                    return 9;
                case "algeria":
                    return 11;
                case "france":
                    return 10;
                case "unitedkingdom":
                    return 12;
                case "unitedarabemirates":
                    return 13;
                default:
                    return 3;
            }
        }

        return 3;
    }

    private boolean hasLocationPermission(){
        // Either fine or coarse location permission is enough.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void disableSave(){
        // Removing the listener makes taps on the button do nothing, which is how saving is
        // blocked.
        saveFab.setOnClickListener(null);
        saveFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save_disabled_24dp));
        // The switch is locked together with saving, since it only matters for a pending save.
        useTypeSwitch.setEnabled(false);
    }

    private void enableSave(){
        // Reinstalls the activity as listener, so a tap reaches onClick and then saveLocation.
        saveFab.setOnClickListener(LocationActivity.this);
        saveFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_save_dark_24dp));
        useTypeSwitch.setEnabled(true);
    }

    private void openPlaceSearch(){
        try {
            // Request code 34 sends the chosen place to onActivityResult.
            startActivityForResult(new PlaceAutocomplete.IntentBuilder(2)
                            .build(LocationActivity.this),
                    34);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable Play Services problem shows the platform error dialog so the user can
            // fix it.
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Without Play Services the search cannot start, so the reason is shown as an error
            // alert.
            showAlert("Google Play Services is not available: "
                    + GoogleApiAvailability.getInstance().getErrorString(e.errorCode), 302);
        }
    }

    /**
     * onCreate returns before any button is wired when neither location permission is held, and
     * onResume leaves the screen if permission is lost.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates(){
        // Kept in a field so the callback and onDestroy can remove the updates later.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        showAlert(getString(R.string.warn_please_wait_gps), 301);

        // Clears the previous values and disables saving, so nothing stale can be saved while
        // waiting for a fix.
        latitudeText.setText("");
        longitudeText.setText("");
        locationText.setText("");
        countryText.setText("");
        typeText.setText("");

        disableSave();

        locationCallback = new LocationCallback(){
            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                super.onLocationAvailability(availability);

            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Takes the newest location in the result batch.
                Location location = locationResult.getLastLocation();

                longitude = location.getLongitude();
                latitude = location.getLatitude();
                latitudeText.setText(numberFormat.format(latitude));
                longitudeText.setText(numberFormat.format(longitude));
                // Reset so a city or country from an earlier search is not saved with the new
                // coordinates.
                locality = null;
                countryName = null;

                // Marks the fix as unsaved, so back now asks for confirmation.
                isSaved = false;

                // Unchecked until geocoding finds a city; only a checked switch lets saveLocation
                // apply the country's calculation type.
                useTypeSwitch.setChecked(false);
                enableSave();
                showAlert(getString(R.string.click_submit_to_confirm), 304);

                // The lookup finishes later; if the user saves before it does, city and country
                // are stored as empty strings.
                reverseGeocode(location, new AddressCallback() {
                    @Override
                    public void onAddressesFound(List<Address> addresses) {
                        // An address without a locality is ignored as a whole, so its country is
                        // not used either.
                        if (addresses.size() > 0 && addresses.get(0).getLocality() != null
                                && !addresses.get(0).getLocality().equals("")) {
                            locality = addresses.get(0).getLocality();
                            countryName = addresses.get(0).getCountryName();
                            locationText.setText(locality);
                            countryText.setText(countryName);
                            useTypeSwitch.setChecked(true);
                        }

                        // Also runs when no city was found; countryName is then null and the label
                        // is for default type 3.
                        typeText.setText(getTypeLabel(getTypeForCountry(countryName)));
                    }
                });

                // One fix is enough
                if(locationClient != null) locationClient.removeLocationUpdates(this);
            }
        };

        // The callback runs on this thread's looper, the main one here because the settings
        // success listener runs there, so it can update views.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Both stored coordinates at 0.0F mean no location was ever saved, so the user goes to
     * MainActivity; otherwise to PrayerActivity.
     */
    private void goToNextScreen(){
        if (settings.getLocationLongitude() == 0.0F && settings.getLocationLatitude() == 0.0F) {
            startActivity(new Intent(LocationActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(LocationActivity.this, PrayerActivity.class));
        }

        // Closes this screen so back from the next screen does not return here.
        finish();
    }

    private void hideAlert(){
        alertText.setText("");
        alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);
        alertContainer.setVisibility(View.GONE);
    }

    private void saveLocation(){
        // Any alert is hidden even when nothing ends up being saved.
        hideAlert();

        // If either coordinate is 0 nothing is written and isSaved stays false.
        if(latitude != 0 && longitude != 0){
            settings.setLocationLatitude((float) latitude);
            settings.setLocationLongitude((float) longitude);
            // Each save resets the juristic setting to 0.
            settings.setCalculJuristicPrayerTimes(0);

            if(locality != null)
                settings.setLocationCity(locality);
            else
                settings.setLocationCity("");

            if(countryName != null)
                settings.setLocationCountry(countryName);
            else
                settings.setLocationCountry("");

            // The calculation type changes only with a known country and the switch on; otherwise
            // the stored type stays.
            if(countryName != null && !countryName.equals("") && useTypeSwitch.isChecked())
                settings.setCalculPrayerTimes(getTypeForCountry(countryName));

            // Alarms are rescheduled only when the athan is enabled, so they follow the new
            // coordinates.
            if(settings.isUseAthan())
                refreshNotifications();

            // Disables saving again and marks the location as saved, so back goes straight on.
            disableSave();
            isSaved = true;
        }
    }

    private void refreshNotifications(){
        // Cancels pending alarms first, then schedules the next one from the current settings.
        prayerNotifier.cancelAndDisable(this);
        if(settings.isUseAthan()) prayerNotifier.scheduleNextAlarm(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before anything reads resources, so strings
        // use the chosen language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    /**
     * Builds a high-accuracy request, 10 seconds between updates and at most one every 2 seconds,
     * and stores it for startLocationUpdates. It then asks the settings client whether the device
     * settings allow it.
     */
    public void checkLocationSettings() {
        try {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(2 * 1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            builder.addLocationRequest(locationRequest);

            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(LocationActivity.this).checkLocationSettings(builder.build());

            // Activity-scoped listener, removed when the activity stops; success goes straight to
            // startLocationUpdates.
            task.addOnSuccessListener(LocationActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    startLocationUpdates();
                }
            });

            task.addOnFailureListener(LocationActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Resolution opens a system dialog with request code 33; settings that cannot
                    // be changed show an error. Other status codes show nothing.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // The answer comes back to onActivityResult under request code 33.
                                rae.startResolutionForResult(LocationActivity.this, 33);
                            } catch (IntentSender.SendIntentException sie) {
                                sie.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            showAlert(getString(R.string.error_enable_gps), 300);
                            break;
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception while building or sending the request is only printed, so the screen
            // stays as it was.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 33 is the location settings dialog, code 34 the place search.
        switch (requestCode){
            case 33:
                // Accepting the settings change runs the check again, which then starts location
                // updates.
                if (resultCode == Activity.RESULT_OK) {
                    // All required changes were successfully made
                    checkLocationSettings();
                } else {
                    // The location settings were not enabled
                    showAlert(getString(R.string.error_enable_gps), 300);
                }
                break;
            case 34:
                if (resultCode == Activity.RESULT_OK) {
                    // The place's name is used as the city, not a geocoded locality.
                    Place place = PlaceAutocomplete.getPlace(this, data);

                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    locality = (String) place.getName();

                    latitudeText.setText(numberFormat.format(latitude));
                    longitudeText.setText(numberFormat.format(longitude));
                    locationText.setText(locality);
                    // Marks the place as unsaved; the switch keeps its previous state and decides
                    // at save time whether the country's type is applied.
                    isSaved = false;

                    enableSave();
                    showAlert(getString(R.string.click_submit_to_confirm), 304);

                    // This lookup runs on the main thread and waits until the Geocoder returns,
                    // unlike reverseGeocode.
                    Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                    List<Address> addresses = null;

                    try {
                        addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            countryName = addresses.get(0).getCountryName();

                            countryText.setText(countryName);
                            // The type label follows the geocoded country, for example "Tunisia"
                            // gives type 9.
                            typeText.setText(getTypeLabel(getTypeForCountry(countryName)));
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (resultCode == 2) {
                    // A result code of 2 is read as an error and the autocomplete status is shown.
                    showAlert("Error: Status = " + PlaceAutocomplete.getStatus(this, data).toString(), 302);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing unsaved back leaves at once; otherwise a dialog asks whether to save first.
        if(isSaved){
            goToNextScreen();

        } else {
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog only closes through one of its two buttons.
            dlg.setCancelable(false);
            // Transparent window background, so only the layout's own background is visible.
            Objects.requireNonNull(dlg.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dlg.setContentView(R.layout.dialog_confirm);

            TextView tvDlg = (TextView)dlg.findViewById(R.id.tvConfirm);
            Button btnExit = (Button) dlg.findViewById(R.id.btnExit);
            Button btnConfirm = (Button) dlg.findViewById(R.id.btnConfirm);
            ImageView ivLogo = (ImageView) dlg.findViewById(R.id.ivLogo);

            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.icon_prayers);

            tvDlg.setText(R.string.confirm_exit_with_save);

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // Leaves without saving, discarding the candidate location.
                    goToNextScreen();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves before leaving; if a coordinate is 0 nothing is written, but the
                    // screen still moves on.
                    saveLocation();
                    dlg.dismiss();
                    goToNextScreen();
                }
            });

            // Skips showing a dialog for an activity that is already finishing.
            if (!isFinishing()) {
                dlg.show();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Compares view identity; the save button only reaches this method while saving is
        // enabled.
        if(view == saveFab){
            saveLocation();

        }else if(view == autoSearchButton){
            checkLocationSettings();

        }else if(view == manualSearchButton){
            openPlaceSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the theme must be set before views are created.
        settings = new AppPreferences(this);
        int theme = settings.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme;
        setTheme(theme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        // Without permission nothing is set up and the user is sent on; the return keeps the rest
        // from running.
        if(!hasLocationPermission()){
            goToNextScreen();
            return;
        }

        // This extra forces a new search even when a location is already saved.
        boolean isNewLocation = getIntent().getBooleanExtra("TAG_EXTRA_NEW_LOCATION", false);

        prayerNotifier = new PrayerAlarmJob();

        NumberFormat integerFormat;
        if (settings.isUseNumberFormatArabic()) {
            integerFormat = NumberFormat.getInstance(new Locale("ar"));
            numberFormat = NumberFormat.getInstance(new Locale("ar"));
        } else {
            integerFormat = NumberFormat.getInstance(Locale.ENGLISH);
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        }

        integerFormat.setMinimumIntegerDigits(2);
        integerFormat.setGroupingUsed(false);
        // Up to six fraction digits, no grouping, for example 33.5731104 is shown as 33.57311 with
        // English digits.
        numberFormat.setMaximumFractionDigits(6);
        numberFormat.setGroupingUsed(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Toolbar navigation acts as back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through the same unsaved-changes check as the back key.
                onBackPressed();
            }
        });

        manualSearchButton = findViewById(R.id.btnSearchManual);
        autoSearchButton = findViewById(R.id.btnSearchAuto);
        alertContainer = findViewById(R.id.containerAlert);
        alertText = findViewById(R.id.tvAlert);
        alertIcon = findViewById(R.id.ivAlert);
        countryText = findViewById(R.id.tvCountry);
        longitudeText = findViewById(R.id.tvLongitude);
        latitudeText = findViewById(R.id.tvLatitude);
        locationText = findViewById(R.id.tvLocation);
        typeText = findViewById(R.id.tvType);
        saveFab = findViewById(R.id.fab);
        useTypeSwitch = findViewById(R.id.switchUseType);

        autoSearchButton.setOnClickListener(this);
        manualSearchButton.setOnClickListener(this);

        // Saving starts disabled; only a new fix or a chosen place enables it.
        disableSave();

        // A stored location is one where either coordinate is nonzero, the exact opposite of the
        // test in goToNextScreen.
        if(!isNewLocation && (settings.getLocationLatitude() != 0.0F || settings.getLocationLongitude() != 0.0F)){
            latitudeText.setText(numberFormat.format(settings.getLocationLatitude()));
            longitudeText.setText(numberFormat.format(settings.getLocationLongitude()));

            if(!settings.getLocationCity().equals("")) locationText.setText(settings.getLocationCity());
            if(!settings.getLocationCountry().equals("")) countryText.setText(settings.getLocationCountry());

            // The label comes from the stored type code, not from the stored country.
            typeText.setText(getTypeLabel(settings.getCalculPrayerTimes()));

        } else
            checkLocationSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates still pending, for example when the screen closes before the first fix
        // arrives.
        if(locationClient != null && locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission may have been revoked while the screen was in the background, so the screen
        // is left.
        if(!hasLocationPermission())
            goToNextScreen();
    }
}
