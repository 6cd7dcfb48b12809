/*
 * Runs a map-based place picker: it inflates a map into the host fragment's view, reads the device
 * position through a fused-location client, and keeps one shared PlaceData record in step with the
 * camera centre. Each camera settle that is not skipped stores the centre, may start a
 * reverse-geocode web request, and always starts a nearby-places request; both report to the
 * presenter on the main thread. Autocomplete picks are resolved through the Places client and then
 * move the camera, so they feed back into the same camera path. The flags updateAddress,
 * needsGeocode and pendingCameraMoves decide how the next camera change is handled, so the order
 * in which callers set them matters. loadTools is a separate path that fetches only the current
 * location and a static map image for a callback.
 */
package com.belrazo.binder.location.picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.android.libraries.places.internal.fk;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.location.LocationPickerPresenter;
import com.belrazo.binder.location.LocationSearchAdapter;
import com.belrazo.binder.location.PlaceData;
import com.belrazo.binder.pagemenu.PageToolbarPresenter;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPicker
        implements PageToolbarPresenter,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraChangeListener, LocationListener {
    private static final String TAG = "c";
    /**
     * The one record shared by the camera handler, the keyword and reverse-geocode tasks and the
     * place-details listener; those tasks read its coordinates on a background thread, so they use
     * whatever centre it holds when they start.
     */
    PlaceData place = new PlaceData();
    private Context context;
    private Fragment fragment;
    private GoogleMap map;
    private GoogleApiClient apiClient;
    private LocationPickerPresenter presenter;
    /**
     * Last device position found in onConnected; hide() recentres on it, and it stays null until a
     * last known location was returned.
     */
    private LatLng latLng = null;
    /**
     * Set in onMapReady; until then onCameraChange draws no marker.
     */
    private BitmapDescriptor markerIcon = null;
    /**
     * Forces a reverse geocode on the next camera change even when updateAddress is false; cleared
     * as soon as that task starts, and also passed to the presenter by showPlace.
     */
    private boolean needsGeocode = false;
    private GeoDataClient geoDataClient;
    /**
     * When true, the next camera change blanks the name and address before geocoding; code that
     * moves the camera itself sets it false so the place it supplied is kept, and onCameraChange
     * sets it back to true.
     */
    public boolean updateAddress = true;
    public LocationSearchAdapter placesAdapter;
    /**
     * Starting search bias for the autocomplete adapter; onConnected replaces it with a box around
     * the device once a position is known.
     */
    private LatLngBounds bounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));


    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    /**
     * Called for each camera settle, whether from a drag or from the moves made in this class.
     * Worked cases: after show(), pendingCameraMoves is 1, so only the marker is redrawn; after
     * hide(), updateAddress is false and needsGeocode is true, so the label is kept but an address
     * lookup and a nearby search still run; after a drag both flags give a blanked label, a
     * geocode and a nearby search.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        LatLng target = cameraPosition.target;
        double lat = target.latitude;
        double lng = target.longitude;
        Log.d(TAG, "onCameraChange latitude:" + lat + "-longitude:" + lng);
        // A zero coordinate is treated as no position and returns before the marker or any flag
        // changes, so a centre exactly on latitude 0 or longitude 0 is skipped as well.
        if (lat == 0 || lng == 0) {
            return;
        }
        // Clearing the map first leaves only one pin, at the new centre.
        if (map != null && markerIcon != null) {
            map.clear();
            map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(markerIcon));
        }
        // A pending move only updates the marker; no address or nearby lookup
        if (pendingCameraMoves > 0) {
            // The counter is zeroed rather than decremented, so several show() calls made before
            // one camera change are all used up by that change.
            pendingCameraMoves = 0;
            updateAddress = true;
            return;
        }
        // Stored before the geocode task starts, because that task builds its request from these
        // fields.
        place.setLatitude(lat);
        place.setLongitude(lng);

        // Blanking name and address lets the presenter show an empty label until the geocode
        // result arrives; true asks it to refresh its views.
        if (updateAddress) {
            place.setAddress("");
            place.setName("");
            showPlace(true);
        }
        // The needsGeocode case lets a move made by this code still fetch an address while
        // updateAddress is false; clearing it right after starting the task gives one request per
        // move.
        if (needsGeocode || updateAddress) {
            new ReverseGeocodeTask(context).execute();
            needsGeocode = false;
        }
        // Reset so the next user drag counts as a fresh pick.
        updateAddress = true;
        // Runs on every change that is not skipped, clearing the old points of interest and
        // searching 1000 metres around the new centre.
        searchNearby(lat, lng);
    }

    /**
     * Number of upcoming camera changes whose lookups are skipped; raised by show() and zeroed in
     * onCameraChange.
     */
    public int pendingCameraMoves = 0;

    /**
     * Receives the map requested in initMap; camera changes are only seen after the listener is
     * set here, and MapsInitializer runs before the marker icon is created from a resource.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Log.d(TAG, "onMapReady");
        if (presenter != null) {
            presenter.setResultsVisible(true);
        }
        MapsInitializer.initialize(context);
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);
        this.map = map;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Drops only the fragment reference; the context, map and location client are still held.
     */
    public void detachFragment(LocationPickerFragment fragment) {
        this.fragment = null;
    }

    /**
     * Hands the autocomplete adapter to the presenter; nothing happens before setPresenter has run
     * or before initMap has built the adapter.
     */
    public void attachFragment(LocationPickerFragment fragment) {
        if (presenter != null && placesAdapter != null) {
            presenter.setAutoCompleteAdapter(placesAdapter);
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // The cast throws ClassCastException for any fragment that is not a
        // LocationPickerFragment.
        attachFragment((LocationPickerFragment) fragment);
    }

    /**
     * Confirms the pick by capturing the map: once the map reports it has loaded, a snapshot is
     * saved as a full PNG and as a thumbnail in the cache directory, and both paths go to the
     * presenter before confirmSelection. Without a map nothing happens.
     */
    @Override
    public void clear() {
        if (map == null) {
            return;
        }

        final GoogleMap.SnapshotReadyCallback cb = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(TAG, "GoogleMap onMapScreenShot");
                String outDir = context.getCacheDir().getPath();
                // The millisecond timestamp gives each capture its own file name, so earlier
                // snapshots are not overwritten.
                String fileName = "Location_" + String.valueOf(System.currentTimeMillis());
                File outputFile = new File(outDir, fileName + ".png");
                BitmapUtils.saveAsPng(bitmap, outputFile, 100);
                String thumbPath = BitmapUtils.saveThumbnailInDirectory(outDir, bitmap);
                if (presenter != null) {
                    presenter.setSelectedAddress(outputFile.getPath(), thumbPath);
                    presenter.confirmSelection();
                }
            }
        };

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.snapshot(cb);
            }
        });
    }

    @Override
    public void onStop(LocationPickerFragment fragment) {
        apiClient.disconnect();
    }

    @Override
    public void onStart(LocationPickerFragment fragment) {

    }

    public void hideProgress() {
        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    /**
     * Recentres on the last device position with updateAddress false and needsGeocode true, so the
     * resulting camera change keeps the current label but still looks up the address of the new
     * point; without a map or a position it does nothing.
     */
    @Override
    public void hide() {
        if (map != null) {
            if (latLng != null) {
                updateAddress = false;
                needsGeocode = true;
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng), null);
            }
        }
    }

    /**
     * Turns a place-search JSON reply into PlaceData items in reply order, re-parsing geometry and
     * location from their string form. Any missing key, for example a result without vicinity,
     * throws JSONException and the whole result becomes null rather than a partial list; an empty
     * results array gives an empty list.
     */
    private ArrayList<PlaceData> parsePlaces(String json) {
        try {
            ArrayList<PlaceData> places = new ArrayList<>();
            JSONObject rootObject = new JSONObject(json);
            JSONArray results = rootObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = (JSONObject) results.get(i);
                PlaceData place = new PlaceData();
                place.setName(result.getString("name"));
                place.setAddress(result.getString("vicinity"));
                JSONObject geometry = new JSONObject(result.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                place.setLatitude(location.getDouble("lat"));
                place.setLongitude(location.getDouble("lng"));
                places.add(place);
            }
            return places;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        detachFragment((LocationPickerFragment) fragment);
    }

    /**
     * Reads formatted_address from the first result only; an empty results array or malformed JSON
     * gives null, which ReverseGeocodeTask turns into an empty address.
     */
    private String parseAddress(String json) {
        String value = null;
        try {
            final JSONObject rootObject = new JSONObject(json);
            JSONArray results = rootObject.getJSONArray("results");
            if (results.length() > 0) {
                JSONObject firstResult = (JSONObject) results.get(0);
                value = firstResult.getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void setPresenter(LocationPickerPresenter presenter) {
        // Every presenter call in this class checks for null, so updates made before this point
        // are dropped rather than queued.
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationPickerFragment fragment, Bundle savedState) {
        // Must run before onViewCreated, since initMap needs both the fragment's child manager and
        // this context.
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public void onActivityResult(LocationPickerFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onViewCreated(LocationPickerFragment fragment, View view, Bundle savedState) {
        // The stub is replaced by the map layout on inflate, so this view is set up once per
        // created view.
        ViewStub stub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_google_map_view);
        View inflated = stub.inflate();
        initMap(inflated);
    }

    /**
     * Reuses a map fragment already held by the child manager and adds a new one only when none
     * exists, then asks for the map asynchronously. The location client and the Places client are
     * created here, so onConnected and the autocomplete adapter depend on this having run.
     */
    private void initMap(View view) {
        Log.d(TAG, "initMap");
        SupportMapFragment mapFragment =
                (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction =
                    fragment.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.map, mapFragment);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(this);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        apiClient = builder.build();
        apiClient.connect();
        geoDataClient = Places.getGeoDataClient(context);

        PlacesAutocompleteAdapter placesAutocompleteAdapter =
                new PlacesAutocompleteAdapter(context,
                        android.R.layout.simple_list_item_1, geoDataClient, bounds, null);
        this.placesAdapter = placesAutocompleteAdapter;
    }

    public void showNearbyPlaces(ArrayList<PlaceData> places) {
        // A null list from a failed search is ignored, leaving the presenter's current list as it
        // is.
        if (places == null) {
            return;
        }

        if (presenter != null) {
            presenter.showPois(places);
        }
    }

    /**
     * The animated move ends in onCameraChange, which then handles the new centre using the
     * current flags.
     */
    @Override
    public void selectPlace(PlaceData selectedPlace) {
        if (map != null && selectedPlace != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(selectedPlace.getLatitude(), selectedPlace.getLongitude())),
                    null);
        }
    }

    @Override
    public void show() {
        // Marks the next camera change as one that only redraws the marker, and clears
        // updateAddress so the current label is kept.
        pendingCameraMoves++;
        updateAddress = false;
    }

    /**
     * Resolves the autocomplete suggestion at this list position into full place details;
     * updateAddress is cleared first so the camera move made by the details listener keeps the
     * fetched name and address. placesAdapter must already be built by initMap.
     */
    @Override
    public void setMode(int position) {
        updateAddress = false;
        LocationSearchAdapter.Suggestion suggestion =
                placesAdapter.getItem(position);
        final String placeId = String.valueOf(suggestion.placeId);
        Log.i(TAG, "Autocomplete item selected: " + suggestion.label);
        Task<PlaceBufferResponse> placeResult =
                geoDataClient.getPlaceById(placeId);
        placeResult.addOnCompleteListener(placeDetailsListener);
        Log.i(TAG, "Called getPlaceById to get Place details for " + suggestion.placeId);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Updates from this request reach onLocationChanged, which ignores them; only the last
        // known location read below is used.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        if (apiClient.isConnected()) {
            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (mLocation == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }
            double lat = mLocation.getLatitude();
            double lng = mLocation.getLongitude();
            place.setLatitude(lat);
            place.setLongitude(lng);
            latLng = new LatLng(lat, lng);
            // These flags make the first camera change keep the record just set here while still
            // starting a geocode for it.
            needsGeocode = true;
            updateAddress = false;
            // If the map is not ready yet the camera is not moved, and this position is used only
            // for the record, hide() and the search bounds.
            if (map != null) {
                moveCameraTo(latLng);
            }

            Log.d(TAG, "latitude:" + lat + "-longitude:" + lng);
            showPlace(true);

            // A box one degree each way around the device; for example a position at 10.5, 20.5
            // gives corners 9.5, 19.5 and 11.5, 21.5. The cast needs placesAdapter to be the
            // PlacesAutocompleteAdapter built in initMap.
            LatLngBounds b = new LatLngBounds(
                    new LatLng(lat - 1.0, lng - 1.0), new LatLng(lat + 1.0, lng + 1.0));
            bounds = b;
            ((PlacesAutocompleteAdapter) placesAdapter).setBounds(b);
        } else {
            Log.w(TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void setTitle(String message) {
        String key = message;
        showProgress();
        new KeywordSearchTask(context).execute(key);
    }

    /**
     * Gets one current position without a map: a separate client connects, reads the last known
     * location, stops updates and disconnects, and then a static map image of that point is
     * downloaded on a background thread. The callback gets either a PlaceData with coordinates and
     * an image path, or an error with code 0. This stores the new client in apiClient, replacing
     * any client from initMap.
     */
    @Override
    public void loadTools(final Context context, final Callback<PlaceData> callback) {
        this.context = context;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle bundle) {
                Log.d(TAG, "onConnected");
                // A listener that ignores updates, used only so a request is active while the last
                // location is read; it is removed right afterwards.
                final LocationListener updatesListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                    }
                };
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, updatesListener);
                if (apiClient.isConnected()) {
                    Location mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, updatesListener);
                    // The client is disconnected before the null check, so it is released on both
                    // the error and the success path.
                    apiClient.disconnect();
                    if (mLocation == null) {
                        Log.e(TAG, "mGoogleApiClient location is null");
                        callback.onError(0, "Can not get current location.");
                        return;
                    }
                    final PlaceData locationData = new PlaceData();
                    locationData.setLatitude(mLocation.getLatitude());
                    locationData.setLongitude(mLocation.getLongitude());
                    // Stays empty if the package lookup throws.
                    String url = "";
                    try {
                        PackageManager pm = LocationPicker.this.context.getPackageManager();
                        ApplicationInfo info = pm.getApplicationInfo(LocationPicker.this.context.getPackageName(),
                                PackageManager.GET_META_DATA);
                        info.metaData.getString("com.google.android.geo.API_KEY");
                        // %7C is the URL-encoded pipe between the marker style and its
                        // coordinates; for example a point at 1.5, 2.5 gives center=1.5,2.5 and
                        // markers=color:red%7C1.5,2.5.
                        url = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400",
                                locationData.getLatitude(),locationData.getLongitude(),"%7C",locationData.getLatitude(),locationData.getLongitude());

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... strings) {
                            Future<File> future;
                            String outputFile = null;
                            // Glide stores the image at 600 by 400 and returns a Future; get()
                            // blocks this background thread until the file is ready or the
                            // download fails.
                            future = Glide.with(LocationPicker.this.context).load(strings[0]).downloadOnly(600, 400);
                            try {
                                outputFile = future.get().getPath();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } finally {
                                // Fall back to a bundled cover image when the map could not be downloaded
                                if (TextUtils.isEmpty(outputFile)) {
                                    String outDir = LocationPicker.this.context.getCacheDir().getPath();
                                    File file = new File(outDir, "Location_Cover" + ".png");
                                    // The fallback file has a fixed name, so it is written once
                                    // and reused by later calls.
                                    if (!file.exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(LocationPicker.this.context.getResources(), R.drawable.location_pin_2);
                                        BitmapUtils.saveAsPng(bitmap, file, 100);
                                    }
                                    outputFile = file.getPath();
                                }
                            }
                            return outputFile;
                        }

                        @Override
                        protected void onPostExecute(String path) {
                            // Runs on the main thread, so the callback is always delivered there.
                            locationData.setImagePath(path);
                            callback.onCompleted(locationData);
                        }
                    }.execute(url);

                } else {
                    Log.w(TAG, "mGoogleApiClient is not connected");
                    callback.onError(0, "Can not get current location.");
                }

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
        // A failed connection gives the callback the same error as a missing location.
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                callback.onError(0, "Can not get current location.");
            }
        });

        apiClient = builder.build();
        apiClient.connect();
    }

    /**
     * Shared by both clients; because it is static, every picker uses the same interval and
     * high-accuracy priority.
     */
    private static final LocationRequest locationRequest;

    static {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000L); // 5 seconds
        locationRequest.setFastestInterval(16L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Pushes the shared record to the presenter; updateViews says whether views should refresh,
     * and needsGeocode is passed as it stands at the time of the call.
     */
    private void showPlace(boolean updateViews) {
        if (presenter != null) {
            presenter.setSelectedPlace(place, updateViews, needsGeocode);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Jumps straight to zoom 15 without animation; the change it causes is handled by
     * onCameraChange like any other.
     */
    private void moveCameraTo(final LatLng loc) {
        moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(loc).zoom(15.0f).build()));
    }

    private void moveCamera(CameraUpdate up) {
        moveCameraAndNotify(up, null);
    }

    private void moveCameraAndNotify(CameraUpdate up, GoogleMap.CancelableCallback cancelableCallback) {
        // Skipped while the map is not ready.
        if (map != null) {
            map.moveCamera(up);
        }

    }

    /**
     * Searches for a keyword within 50000 metres of the shared record's coordinates; any network
     * or parse failure gives null, in which case the presenter keeps its previous suggestions.
     */
    class KeywordSearchTask extends AsyncTask<String, Integer, ArrayList<PlaceData>> {
        KeywordSearchTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PlaceData> doInBackground(String ... keyword) {
            try {
                // URLEncoder keeps spaces and symbols in the keyword intact in the query;
                // String.valueOf turns a null keyword into the text null.
                String apiUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
                        + place.getLatitude()+ "," + place.getLongitude() +"&radius=50000&keyword="
                        + URLEncoder.encode(String.valueOf(keyword[0]), "UTF-8") +
                        "&key=YOUR_GOOGLE_MAPS_API_KEY";
                URL url = new URL(apiUrl);
                // Held in a field so the finally block can disconnect it after any exception.
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String json = readStream(in);
                return parsePlaces(json);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceData> places) {
            if (places != null && presenter != null) {
                presenter.showSuggestions(places);
            }

            // Progress is hidden whether or not the search returned places.
            hideProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        private HttpURLConnection urlConnection;
    }

    /**
     * Looks up the address of the shared record's coordinates as they are when the background work
     * starts, not when the task was created.
     */
    class ReverseGeocodeTask extends AsyncTask<Void, Integer, String> {

        ReverseGeocodeTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void ... params) {
            try {
                String apiUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                        + place.getLatitude()+ "," + place.getLongitude() + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String json = readStream(in);
                return parseAddress(json);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String address) {
            // The name is always cleared and the address set or emptied, so a failed lookup leaves
            // a blank label rather than an old one; showPlace is passed false for updateViews.
            if (!TextUtils.isEmpty(address)) {
                place.setAddress(address);
            } else {
                place.setAddress("");
            }
            place.setName("");
            showPlace(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        private HttpURLConnection urlConnection;
    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Old points of interest are cleared before the request, and progress shown here is hidden in
     * NearbySearchTask.onPostExecute whatever the result.
     */
    private void searchNearby(double lat, double lng) {
        Log.d(TAG, "nearbySearch");
        if (presenter != null) {
            presenter.clearPois();
        }
        showProgress();
        new NearbySearchTask(context).execute(new Double[]{lat, lng});

    }

    /**
     * Fills the shared record from the looked-up place and animates the camera to it; because
     * setMode cleared updateAddress, the camera change that follows keeps this name and address.
     */
    private OnCompleteListener<PlaceBufferResponse> placeDetailsListener
            = new OnCompleteListener<PlaceBufferResponse>() {
        /**
         * Called when a place has been queried from the Places SDK.
         */
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            Place placeResult = null;
            fk familyBuffer = task.isSuccessful() ? task.getResult() : null;
            if (!task.isSuccessful()) {
                final String err = "Place query did not complete. Error: " + task.getException();
                Log.e(TAG, err);
                if (familyBuffer != null) {
                    familyBuffer.release();
                }
                return;
            }
            // Only the first entry in the buffer is read.
            placeResult = (Place) familyBuffer.get(0);
            place.setName(placeResult.getName().toString());
            place.setAddress(placeResult.getAddress().toString());
            place.setLatitude(placeResult.getLatLng().latitude);
            place.setLongitude(placeResult.getLatLng().longitude);
            showPlace(false);
            selectPlace(place);
            
            if (presenter != null) {
                presenter.updateAddressLabel();
            }
            Log.i(TAG, "Place details received: " + placeResult.getName());
            // Released after use, since name and address were already copied out as strings.
            familyBuffer.release();
        }
    };
    
    /**
     * Unlike the keyword search, it takes its coordinates as arguments, so each request uses the
     * centre as it was at that camera change.
     */
    class NearbySearchTask extends AsyncTask<Double, Integer, ArrayList<PlaceData>> {

        NearbySearchTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PlaceData> doInBackground(Double... latlng) {
            try {
                String apiUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
                        + latlng[0] + "," + latlng[1] + "&radius=1000&key=YOUR_GOOGLE_MAPS_API_KEY";
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String json = readStream(in);
                return parsePlaces(json);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceData> places) {
            if (places != null) {
                showNearbyPlaces(places);
            }
            // Progress is hidden even when the search failed and nothing was shown.
            hideProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        private HttpURLConnection urlConnection;
    }
}
