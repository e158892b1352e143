/*
 * Shows the device's position and nearby mosques on a themed map, with a status banner and a
 * banner ad. Control runs in a chain: onCreate checks permission and Play services and asks for
 * the map, onMapReady starts the location-settings check, its success starts location updates, and
 * the first fix clears the map, marks the user and calls searchMosques. searchMosques first
 * downloads service keys into static fields, then queries Google Places or Foursquare, and falls
 * back to Foursquare when Places reports its quota spent. Every stage reports through showAlert,
 * and the floating button reruns the settings check when the chain stalls.
 */
package com.cyreria.athan_salaat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyreria.athan_salaat.application.MainApplication;
import com.cyreria.athan_salaat.config.AppConstants;
import com.cyreria.athan_salaat.settings.AppPreferences;
import com.cyreria.athan_salaat.settings.LocaleHelper;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the floating button and its own map callback, so onClick and
 * onMapReady below receive those events.
 */
public class NearbyActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

	/**
	 * Theme choice read in onCreate, onMapReady and the Foursquare marker code, so marker icons
	 * and map style follow the light or dark theme.
	 */
	private AppPreferences prefs;
	/**
	 * The three banner views are written only by showAlert.
	 */
	private RelativeLayout alertContainer;
	private TextView alertText;
	private ImageView alertIcon;

	/**
	 * Hidden once the settings check passes; while visible, a click reruns
	 * requestLocationSettings.
	 */
	private FloatingActionButton fab;

	private AdView adView;
	/**
	 * Null until onMapReady runs; the network callbacks check it before adding markers.
	 */
	private GoogleMap googleMap;

	/**
	 * Client and callback are kept so startLocationUpdates and onDestroy can remove a callback
	 * still waiting for a fix.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	/**
	 * Built by requestLocationSettings and reused by startLocationUpdates, so the settings check
	 * has to run before updates start.
	 */
	private LocationRequest locationRequest;
	private LocationCallback locationCallback;

	/**
	 * Overwritten from the config response on every search and shared by all instances; the Places
	 * quota fallback reads the Foursquare values set by the same response.
	 */
	private static String googleApiKey, foursquareKey, foursquareClientId, foursquareVersion;
	/**
	 * When true, Foursquare is queried directly and Places is skipped.
	 */
	private static boolean useOnlyFoursquare;

	static {
		// Runs once when the class loads, before any instance inflates its layout, so AppCompat
		// views can draw vector resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context in the saved locale so getString and inflated text follow the app's
		// chosen language.
		super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
	}

	/**
	 * Checks that device location settings satisfy a high-accuracy request; success moves on to
	 * location updates, a fixable failure shows the system dialog, and an unfixable one shows an
	 * error banner.
	 */
	public void requestLocationSettings() {
		try {
			locationRequest = new LocationRequest();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Intervals are milliseconds: 10 s normally and no faster than 2 s, though only the
			// first fix is used because the callback removes itself.
			locationRequest.setInterval(10000);
			locationRequest.setFastestInterval(2000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(locationRequest);
			builder.addLocationRequest(locationRequest);
			LocationSettingsRequest locSettingsRequest = builder.build();
			SettingsClient settingsClient = LocationServices.getSettingsClient(this);
			Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locSettingsRequest);
			// Listeners registered with the activity are removed when it stops, so they do not
			// fire into a stopped screen.
			task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
				@Override
				public void onSuccess(LocationSettingsResponse response) {

					// The button is no longer needed once settings pass.
					fab.hide();
					startLocationUpdates();

				}
			});
			task.addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Assumes every failure is an ApiException so its status code can pick the
					// branch.
					int statusCode = ((ApiException) e).getStatusCode();

					switch (statusCode) {
						// The system dialog lets the user turn on location; its answer returns to
						// onActivityResult under request code 33.
						case CommonStatusCodes.RESOLUTION_REQUIRED:

							try {

								ResolvableApiException rae = (ResolvableApiException) e;

								rae.startResolutionForResult(NearbyActivity.this, 33);
							} catch (IntentSender.SendIntentException sie) {
								sie.printStackTrace();
							}
							break;
						// Settings cannot be changed from here, so an error banner is shown and
						// the button stays visible for a retry.
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							showAlert(getString(R.string.error_enable_gps), 302);
							break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if either fine or coarse location is granted; onCreate and onResume send the user back
	 * to MainActivity when neither is.
	 */
	boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 33 matches the request code passed to startResolutionForResult.
		if (requestCode == 33) {
			if (resultCode == RESULT_OK) {
				fab.hide();

				// Reruns the check instead of starting updates directly, so updates start only
				// from the success listener after settings are confirmed.
				requestLocationSettings();
			} else {

				// The user declined to enable location, so the screen is left.
				openMainActivity();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Back always starts MainActivity and finishes this one instead of just popping the stack.
		openMainActivity();
	}

	@Override
	public void onClick(View view) {
		if (view == fab) {
			requestLocationSettings();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		prefs = new AppPreferences(this);
		// The theme must be set before super.onCreate and setContentView so the layout inflates
		// with it.
		setTheme(prefs.getSelectedTheme().equals("theme_light") ? R.style.AppThemeLight : R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		// finish() does not return from onCreate, so the setup below still runs on the finishing
		// instance.
		if (!hasLocationPermission()) {
			openMainActivity();
		}

		fab = findViewById(R.id.fab);
		alertContainer = findViewById(R.id.containerAlert);
		alertText = findViewById(R.id.tvAlert);
		alertIcon = findViewById(R.id.ivAlert);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Throws if no action bar is present; setSupportActionBar on the previous line supplies
		// one.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The toolbar's up arrow goes through onBackPressed, so it also lands on MainActivity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		fab.setOnClickListener(this);

		// Only SUCCESS requests the map; otherwise onMapReady never runs and no location work
		// starts.
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

		if (status == ConnectionResult.SUCCESS) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		} else {
			// Separates the update-required case from every other Play services failure for the
			// message.
			showAlert(getString(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? R.string.error_google_service_update : R.string.error_google_service_require), 302);
		}

		// The ad loads whatever the Play services result was.
		loadAd();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		// Removes any callback still waiting for a fix so it cannot run searchMosques after the
		// activity is gone.
		if (fusedLocationClient != null && locationCallback != null) {
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}

	/**
	 * Adds a banner ad into the ad container and shows or hides the container according to load
	 * results.
	 */
	private void loadAd() {
		final RelativeLayout adContainer = findViewById(R.id.adView);
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adContainer.addView(adView);

		AdRequest adRequest;

		// Non-personalized ads are requested only when the user is in the EEA or location is
		// unknown and consent is NON_PERSONALIZED; the "npa" extra of "1" is passed through
		// AdMobAdapter.
		if(ConsentInformation.getInstance(NearbyActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(NearbyActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}

		adView.loadAd(adRequest);

		// The container becomes visible once an ad loads or opens and is hidden if loading fails,
		// so no empty space is left.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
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

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Permission may have been revoked while the activity was in the background, so it is
		// checked again on every resume.
		if (!hasLocationPermission()) {
			openMainActivity();
		}
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onMapReady(GoogleMap map) {

		googleMap = map;
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Picks the light or dark raw style resource from the saved theme, matching the activity
		// theme chosen in onCreate.
		MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, prefs.getSelectedTheme().equals("theme_light") ? R.raw.maps_light : R.raw.maps_dark);
		googleMap.setMapStyle(style);
		// Lint is suppressed because permission is checked in onCreate and onResume before the map
		// can be ready.
		googleMap.setMyLocationEnabled(true);

		// The settings check starts only once the map exists, so the first fix can be drawn on it.
		requestLocationSettings();
	}

	// Fetches the API keys first, then queries Google Places or Foursquare for mosques near the given point.
	private void searchMosques(final double lat, final double lng) {
		// The waiting banner stays until a later branch replaces it; the early returns below leave
		// it showing.
		showAlert(getString(R.string.warn_please_wait_db), 301);
		// First request: a config document holding the service keys and the flag choosing the
		// search service.
		JsonObjectRequest configRequest = new JsonObjectRequest(Request.Method.GET, AppConstants.nearbyUrl,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing key makes getString throw JSONException, which the outer
							// catch turns into the load-error banner.
							googleApiKey = response.getString("key_gcp_places_api");
							foursquareKey = response.getString("key_foursquare");
							foursquareClientId = response.getString("client_foursquare");
							foursquareVersion = response.getString("version_foursquare");
							useOnlyFoursquare = response.getBoolean("use_only_foursquare");
							JsonObjectRequest request;
							if (useOnlyFoursquare) {
								// Any missing or empty Foursquare value ends the search without a
								// request or new banner.
								if (foursquareClientId == null || foursquareClientId.equals("") ||
										foursquareKey == null || foursquareKey.equals("") || foursquareVersion == null || foursquareVersion.equals(""))
									return;
								// With lat 21.4 and lng 39.8 the query starts "?ll=21.4,39.8" and
								// adds the client values, query=mosque, the version and
								// radius=10000.
								String foursquareUrl = AppConstants.foursquareSearchUrl + "?ll=" + lat + "," + lng +
										"&client_id=" + foursquareClientId +
										"&client_secret=" + foursquareKey +
										"&query=mosque" +
										"&v=" + foursquareVersion +
										"&radius=10000";
								request = new JsonObjectRequest(Request.Method.GET, foursquareUrl,
										null,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												try {
													// Foursquare reports its own result in meta.code;
													// errorType is read only when present and otherwise
													// stays empty.
													JSONObject meta = response.getJSONObject("meta");
													int code = meta.getInt("code");
													String errorType = "";
													if (meta.has("errorType"))
														errorType = meta.getString("errorType");

													if (code == 200) {
														Toast.makeText(NearbyActivity.this,
																getString(R.string.warn_data_updated_successfully),
																Toast.LENGTH_SHORT).show();
														// Each venue becomes one marker titled by its name,
														// with the icon chosen by theme.
														JSONArray venues = response.getJSONObject("response").getJSONArray("venues");
														for (int i = 0; i < venues.length(); i++) {

															if (googleMap != null) {
																JSONObject result = (JSONObject) venues.get(i);
																JSONObject venueLocation = result.getJSONObject("location");
																if (venueLocation != null) {
																	if(venueLocation != null) {
																		MarkerOptions marker = new MarkerOptions();
																		marker.title(result.getString("name"));
																		if (prefs.getSelectedTheme().equals("theme_light"))
																			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mosque_light));
																		else
																			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mosque));
																		// Coordinates are read as strings and parsed, so
																		// numeric JSON values also work.
																		LatLng pos = new LatLng(Double.parseDouble(venueLocation.getString("lat")), Double.parseDouble(venueLocation.getString("lng")));
																		marker.position(pos);


																		googleMap.addMarker(marker);
																	}
																}
															}
														}
														// An empty venue list still has code 200, so the
														// count decides between the help banner and the
														// no-result banner.
														if (venues.length() > 0)
															showAlert(getString(R.string.message_go_to_mosque_foursquare), 303);
														else
															showAlert(getString(R.string.error_no_result), 300);

													} else {
														// Rate and quota errors get their own message; every
														// other non-200 code reports an invalid request.
														if (errorType != null && (errorType.equalsIgnoreCase("rate_limit_exceeded") ||
																errorType.equalsIgnoreCase("quota_exceeded"))) {
															showAlert(getString(R.string.error_over_query_limit), 302);
														} else {
															showAlert(getString(R.string.error_invalid_request), 302);
														}
													}

												} catch (JSONException e) {
													e.printStackTrace();
													// A response without the expected fields lands here.
													showAlert(getString(R.string.error_load_db), 300);


												}
											}
										}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {

										showAlert(getString(R.string.error_load_db), 300);

									}
								});
								// Queued on the application-wide request queue; the response
								// arrives later on its callback.
								MainApplication.getInstance().addToRequestQueue(request);
							} else {
								// An empty Places key ends the search without a request or new
								// banner.
								if (googleApiKey == null || googleApiKey.equals(""))
									return;
								// Builds for example
								// "?location=21.4,39.8&rankby=distance&type=mosque", adds
								// "&language=ar" only when the saved language is Arabic, and ends
								// with the key.
								StringBuilder googlePlacesUrl = new StringBuilder(AppConstants.placesSearchUrl + "?");
								googlePlacesUrl.append("location=").append(lat).append(",").append(lng);
								googlePlacesUrl.append("&rankby=distance");
								googlePlacesUrl.append("&type=mosque");
								String language = LocaleHelper.getSavedLanguage(NearbyActivity.this);
								if (language.equalsIgnoreCase("ar"))
									googlePlacesUrl.append("&language=ar");
								googlePlacesUrl.append("&key=" + googleApiKey);

								request = new JsonObjectRequest(Request.Method.GET, googlePlacesUrl.toString(),
										null,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												try {
													// Places reports through the status string: OK draws
													// markers, ZERO_RESULTS and OVER_QUERY_LIMIT have
													// their own branches, and anything else is an
													// invalid request.
													if (response.getString("status").equalsIgnoreCase("OK")) {
														Toast.makeText(NearbyActivity.this,
																getString(R.string.warn_data_updated_successfully),
																Toast.LENGTH_SHORT).show();
														JSONArray results = response.getJSONArray("results");
														for (int i = 0; i < results.length(); i++) {

															if (googleMap != null) {
																JSONObject result = (JSONObject) results.get(i);
																JSONObject geometry = result.getJSONObject("geometry");
																if (geometry != null) {
																	JSONObject loc = geometry.getJSONObject("location");
																	if (loc != null) {
																		MarkerOptions marker = new MarkerOptions();
																		marker.title(result.getString("name"));
																		// Places markers use the same icon whatever the
																		// theme.
																		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mosque));
																		LatLng pos = new LatLng(Double.parseDouble(loc.getString("lat")), Double.parseDouble(loc.getString("lng")));
																		marker.position(pos);
																		googleMap.addMarker(marker);
																	}
																}
															}
														}
														showAlert(getString(R.string.message_go_to_mosque_google), 303);
													} else if (response.getString("status").equalsIgnoreCase("ZERO_RESULTS")) {
														showAlert(getString(R.string.error_no_result), 300);

													} else if (response.getString("status").equalsIgnoreCase("OVER_QUERY_LIMIT")) {
														// The banner tells the user Foursquare is being
														// tried, then the same coordinates are searched
														// there with the keys from the config response.
														showAlert(getString(R.string.error_over_query_limit_for_google_use_foursquare), 302);

														// Places quota exhausted: retry the search through Foursquare.
														if (foursquareClientId == null || foursquareClientId.equals("") ||
																foursquareKey == null || foursquareKey.equals("") || foursquareVersion == null || foursquareVersion.equals(""))
															return;
														String foursquareUrl = AppConstants.foursquareSearchUrl + "?ll=" + lat + "," + lng +
																"&client_id=" + foursquareClientId +
																"&client_secret=" + foursquareKey +
																"&query=mosque" +
																"&v=" + foursquareVersion +
																"&radius=10000";
														// This local request is separate from the outer one
														// and is queued on its own below.
														JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, foursquareUrl,
																null,
																new Response.Listener<JSONObject>() {
																	@Override
																	public void onResponse(JSONObject response) {
																		try {
																			JSONObject meta = response.getJSONObject("meta");
																			int code = meta.getInt("code");
																			String errorType = "";
																			if (meta.has("errorType"))
																				errorType = meta.getString("errorType");

																			if (code == 200) {
																				Toast.makeText(NearbyActivity.this,
																						getString(R.string.warn_data_updated_successfully),
																						Toast.LENGTH_SHORT).show();
																				JSONArray venues = response.getJSONObject("response").getJSONArray("venues");
																				for (int i = 0; i < venues.length(); i++) {

																					if (googleMap != null) {
																						JSONObject result = (JSONObject) venues.get(i);
																						JSONObject venueLocation = result.getJSONObject("location");
																						if (venueLocation != null) {
																							if(venueLocation != null) {
																								MarkerOptions marker = new MarkerOptions();
																								marker.title(result.getString("name"));
																								// Markers in this fallback path use the same icon
																								// whatever the theme.
																								marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mosque));

																								LatLng pos = new LatLng(Double.parseDouble(venueLocation.getString("lat")), Double.parseDouble(venueLocation.getString("lng")));
																								marker.position(pos);


																								googleMap.addMarker(marker);
																							}
																						}
																					}
																				}
																				// As in the direct Foursquare path, the venue count
																				// chooses the help banner or the no-result banner.
																				if (venues.length() > 0)
																					showAlert(getString(R.string.message_go_to_mosque_foursquare), 303);
																				else
																					showAlert(getString(R.string.error_no_result), 300);

																			} else {

																				if (errorType != null && (errorType.equalsIgnoreCase("rate_limit_exceeded") ||
																						errorType.equalsIgnoreCase("quota_exceeded"))) {
																					showAlert(getString(R.string.error_over_query_limit), 302);
																				} else {
																					showAlert(getString(R.string.error_invalid_request), 302);
																				}
																			}

																		} catch (JSONException e) {
																			e.printStackTrace();
																			showAlert(getString(R.string.error_load_db), 300);


																		}
																	}
																}, new Response.ErrorListener() {

															@Override
															public void onErrorResponse(VolleyError error) {
																// A network failure of the fallback request shows
																// the same load-error banner as a parse failure.
																showAlert(getString(R.string.error_load_db), 300);

															}
														});
														MainApplication.getInstance().addToRequestQueue(request);
													} else
														showAlert(getString(R.string.error_invalid_request), 302);
												} catch (JSONException e) {
													e.printStackTrace();
													// A Places response missing "status" or "results"
													// lands here.
													showAlert(getString(R.string.error_load_db), 300);
												}
											}
										}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Network or HTTP failure of the Places request.
										showAlert(getString(R.string.error_load_db), 300);
									}
								});
								MainApplication.getInstance().addToRequestQueue(request);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showAlert(getString(R.string.error_load_db), 300);
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// The config request itself failed, so neither search service is tried.
				showAlert(getString(R.string.error_load_db), 300);

			}
		});
		// Only the config request is queued here; the search requests are queued from its response
		// handler.
		MainApplication.getInstance().addToRequestQueue(configRequest);
	}

	/**
	 * Puts the message in the banner, makes it visible and picks the icon from the code: 302
	 * error, 301 waiting, 303 help, 304 save, any other value the general alert icon.
	 */
	private void showAlert(String alert, int type) {
		alertText.setText(alert);
		alertContainer.setVisibility(View.VISIBLE);
		if (type == 302)
			alertIcon.setImageResource(R.drawable.my_ic_error_dark_48dp);
		else if (type == 301)
			alertIcon.setImageResource(R.drawable.my_ic_wait_dark_48dp);
		else if (type == 303)
			alertIcon.setImageResource(R.drawable.my_ic_help_dark_48dp);
		else if (type == 304)
			alertIcon.setImageResource(R.drawable.my_ic_save_dark_48dp);
		else
			alertIcon.setImageResource(R.drawable.my_ic_alert_dark_48dp);

	}

	@SuppressLint("MissingPermission")
	private void startLocationUpdates() {

		// A search still waiting for its fix is dropped, so only the newest callback is pending.
		if (fusedLocationClient != null && locationCallback != null)
			fusedLocationClient.removeLocationUpdates(locationCallback);
		// Reassigned on each call, so onDestroy always removes the callback from the newest
		// client.
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		showAlert(getString(R.string.warn_please_wait_gps), 301);

		// Each call creates a new callback and stores it, replacing the one just removed.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationAvailability(LocationAvailability locationAvailability) {
				super.onLocationAvailability(locationAvailability);

			}

			@Override
			public void onLocationResult(LocationResult locationResult) {
				// The newest fix in the batch is used for both the marker and the search.
				Location loc = locationResult.getLastLocation();
				LatLng mylocation = new LatLng(loc.getLatitude(), loc.getLongitude());
				if (googleMap != null) {
					// Clearing first removes the previous position and any mosque markers from an
					// earlier search.
					googleMap.clear();
					MarkerOptions marker = new MarkerOptions();
					marker.position(mylocation);
					marker.title(getString(R.string.my_location));
					googleMap.addMarker(marker);
					// Zoom level 14 centers the camera on the fix.
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 14));
				}
				// Stops updates after the first fix so each settings check leads to one search.
				fusedLocationClient.removeLocationUpdates(this);
				searchMosques(loc.getLatitude(), loc.getLongitude());

			}
		};
		// Callbacks arrive on the looper of the calling thread, here the main thread, since the
		// settings listener runs there.
		fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
	}

	/**
	 * Starts MainActivity and finishes this one, used by back navigation, a declined settings
	 * dialog and a missing permission.
	 */
	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
