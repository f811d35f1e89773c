/*
 * Lets the user share either the current device location or a nearby place, chosen on a map
 * screen. Network and GPS listeners feed prioritized fixes into onLocationChanged(Location, int),
 * which keeps the best-ranked source, moves the map camera and starts geocoding off the UI thread.
 * A ResolvePlacesTask then fetches nearby places, and its result reaches setData, which fills the
 * address text and the places list. The send button and list clicks read that stored result and
 * fire a location or place event before finishing. Listeners and the map location source are
 * registered in onCreate and released in onDestroy.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.AddressUtils;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;
import com.belmevia.sdk.pub.richmessage.places.json.search.Results;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class SCShareLocationV2Controller extends SCBaseController<IShareLocationViewHolder>
        implements IShareLocationController, LocationSource {


    /**
     * Source ranks: a higher number wins, so a GPS fix (2) can replace a network fix (1) but not
     * the other way round.
     */
    private static final int __prioGps = 2;
    private static final int __prioNetwork = 1;

    /**
     * The timer is not read or written anywhere in this class.
     */
    private Timer _locationUpdateTimer = null;

    /**
     * Last fix handed to geocoding; it is written from the background thread that runs
     * updateAdresses.
     */
    private Location _currentLocation = null;
    private LocationManager _locationManager = null;

    /**
     * Rows backing the places list adapter; each row is a map with the keys "Title" and "Summary".
     */
    private List<Map<String, Object>> _placesData = null;

    private GoogleMap _map;
    private LocationSource.OnLocationChangedListener _mapListener;
    /**
     * Latest resolved location, address and places bundle; the send button and list clicks read
     * it, and null means nothing has resolved yet.
     */
    private LocationAndPlaces _data;

    /**
     * 120000 ms is two minutes; it is read only by the check in onPlacesResolved.
     */
    private final int _maxGpsAgeBeforeRefresh = 120000;

    /*
     * New implementation
     */
    private boolean _locationFound;
    /**
     * -1 until the first fix is accepted; after that it holds the rank of the source that supplied
     * the last accepted fix.
     */
    private int _currentLocationPrio = -1;
    private PrioLocationListener _gpsListener;
    private PrioLocationListener _networkListener;


    public SCShareLocationV2Controller(View view, SCViewDescription viewDesc, IControllerRequestListener listener) {
        super(view, viewDesc, listener);

        // Each listener carries its source's rank, so one shared handler can compare fixes from
        // both providers.
        _gpsListener = new PrioLocationListener(__prioGps);
        _networkListener = new PrioLocationListener(__prioNetwork);
    }

    public SCShareLocationV2Controller(View view, SCViewDescription viewDesc) {
        this(view, viewDesc, null);

    }

    @Override
    public void onCreate(Activity hostActivity,
                         SCActivityResultDispatcher activityResultDispatcher) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onCreate()");

        super.onCreate(hostActivity, activityResultDispatcher);
        onInitLocationManager();
    }

    /**
     * Asks for updates at most every 5000 ms or 10 m of movement per enabled provider. If both
     * providers are disabled, it shows a toast and returns early, so the map is never set up in
     * that case. If the system service is null, it skips the providers but still sets up the map.
     */
    protected void onInitLocationManager() {
        _locationManager = (LocationManager) getContext().getSystemService(
                Context.LOCATION_SERVICE);

        if (_locationManager != null) {
            boolean gps = _locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean net = _locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Ln.d("fc_tmp",
                    "SCShareLocationV2Controller.onInitLocationManager() - gps: %b, network: %b",
                    gps, net);

            if (!gps && !net) {
                ToastExtra.showToast(getContext(),
                        R.string.sc_share_location_gps_not_available, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }

            if (net) {
                _locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 5000,
                        (float) 10, _networkListener);
            }
            if (gps) {
                _locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 5000, (float) 10,
                        _gpsListener);
            }
        }

        setUpMapIfNeeded();
    }

    /**
     * Synchronized like onPlacesResolved, so a late task result does not run while the listeners
     * are being removed. After _locationManager is set to null, onPlacesResolved skips making the
     * address text visible.
     */
    @Override
    public synchronized void onDestroy() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onDestroy()");
        if (_locationManager != null) {
            _locationManager.removeUpdates(_gpsListener);
            _locationManager.removeUpdates(_networkListener);
            _locationManager = null;
        }

        // Detaching the location source makes the map call deactivate, which clears _mapListener.
        if (_map != null)
            _map.setLocationSource(null);
        super.onDestroy();
    }

    /**
     * The map arrives asynchronously. Once it is ready, the my-location layer is enabled and this
     * controller becomes its location source, so the map calls activate() with its listener. If
     * the fragment is not found, the map stays null and fixes only drive the geocoding.
     */
    private void setUpMapIfNeeded() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.setUpMapIfNeeded() - map: %s", _map);
        // Do a null check to confirm that we have not already instantiated the map.
        if (_map == null) {
            // Try to obtain the map from the FragmentManager.

            MapFragment mapFragment =
                    (MapFragment) getContext().getFragmentManager().findFragmentById(R.id.sc_share_location_mapfragment);


            if (mapFragment != null) {

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        _map = map;

                        if (_map != null) {
                            setUpMap();
                        }

                        _map.setLocationSource(SCShareLocationV2Controller.this);
                    }
                });



            }
        }
    }

    /**
     * Enables the my-location layer of the map.
     * <p/>
     * This should only be called when we are sure that {@link #_map} is not null.
     */
    private void setUpMap() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.setUpMap() - map: %s", _map);

        if (_map != null) {
            _map.setMyLocationEnabled(true);
        }

    }

    /**
     * The map hands over the listener that draws its my-location dot; onLocationChanged pushes
     * fixes to it only while it is set.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        _mapListener = listener;
    }


    @Override
    public void deactivate() {
        _mapListener = null;
    }

    /**
     * A fix is rejected only when a fix was already accepted and its rank is strictly higher.
     * Example: a network fix (1) is accepted first. A GPS fix (2) is then accepted, because 1 > 2
     * is false. A later network fix is rejected, because 2 > 1. Further fixes of the same rank
     * keep replacing each other.
     */
    public void onLocationChanged(final Location location, int prio) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onLocationChanged() - int prio: %d, loc: %s, listener: %s",
                prio, location, _map);

        if (_locationFound && _currentLocationPrio > prio) {
            Ln.d("fc_tmp", "SCShareLocationV2Controller.onLocationChanged() - this location is less accurate than the current one. %d / %d",
                    _currentLocationPrio, prio);
            return;
        } else {
            _locationFound = true;
            _currentLocationPrio = prio;
            if (_mapListener != null) {
                _mapListener.onLocationChanged(location);
                if (_map != null) {

                    // The camera moves only when the map listener is set, so fixes that arrive
                    // before activate() do not pan the map.
                    _map.animateCamera(CameraUpdateFactory.newLatLng(
                            new LatLng(location.getLatitude(), location.getLongitude())));

                } else
                    Ln.w("c2app", "* * * Warning: SCShareLocationV2Controller.onLocationChanged() - map is null!");
            }

            // Every accepted fix starts a new geocode and places lookup, off the UI thread as the
            // geocoder may ask the network. The task that completes last sets _data.
            onUpdateButtonStates();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAdresses(location);
                }
            });
        }
    }


    /**
     * The send button stays disabled until the first fix is accepted; once enabled, nothing here
     * disables it again.
     */
    protected void onUpdateButtonStates() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller - onUpdateButtonStates() - %b", _locationFound);
        setEnabled(getViewHolder().getItemButtonSend(), _locationFound);
    }


    /**
     * Reverse-geocodes a single address for the fix, then starts a ResolvePlacesTask with it. A
     * fix with either coordinate exactly 0 is skipped completely. A null address list also stops
     * it there. Any exception is printed and swallowed, which leaves _data unchanged.
     */
    public void updateAdresses(Location location) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller - onLocationChanged() - %s",
                location);

        try {
            _currentLocation = location;
            Geocoder geo = new Geocoder(getContext());


            if (location.getLatitude() != 0d
                    && location.getLongitude() != 0d) {

                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                List<Address> addresses = null;

                // The last argument asks for at most one result, so extractAddress only ever sees
                // the first entry.
                addresses = geo.getFromLocation(latitude, longitude,
                        1);
                if (addresses == null)
                    Ln.d("fc_tmp",
                            "SCShareLocationV2Controller - *** onLocationChanged() - addresses is null!");
                else {
                    Ln.d("fc_tmp",
                            "SCShareLocationV2Controller - Location(2): %f,%f - %s ",
                            latitude, longitude, addresses.isEmpty() ? null : addresses.get(0));

                    ResolvePlacesTask task = new ResolvePlacesTask(
                            addresses);
                    task.execute(location);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LocationAndPlaces getData() {
        return _data;
    }

    /**
     * Views are refreshed only when the data is non-null and both a context and a view holder
     * exist. Otherwise the value is just stored, for the send and list handlers to read.
     */
    @Override
    public void setData(LocationAndPlaces data) {
        _data = data;
        if (_data != null && getContext(false) != null && getViewHolder() != null) {
            onUpdatAddress();
            onUpdatePlacesList();
        }
    }

    /**
     * Rank 10 outranks both providers, so a fix arriving this way is always accepted. After it,
     * GPS (2) and network (1) fixes are rejected, because 10 is greater than either.
     */
    @Override
    public void onLocationChanged(Location location) {
        onLocationChanged(location, 10);
    }

    /**
     * The event carries the whole _data bundle; _data.location is passed only so the callee can
     * check it for null.
     */
    @Override
    public void onButtonSendClick(View view) {
        if (_data == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            generateResultAndFinish(_data.location);
        }

    }

    @Override
    public void onListPlacesItemClick(AdapterView<?> parent, View view, int index,
                                      long id) {
        try {
            // The size check rejects an index past the end. For example, with 3 results, index 3
            // gives 3 < 4 and shows the error toast. Any exception raised inside is printed and
            // swallowed.
            if (_data == null
                    || _data.places == null
                    || _data.places.getResults().size() < index + 1) {
                Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
                return;
            }

            generateResultAndFinish(_data.places.getResults().get(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected IShareLocationViewHolder onCreateViewHolder(View view, SCViewDescription viewDesc) {
        return new SCShareLocationViewHolder(view, viewDesc);
    }

    /**
     * The click listeners are bound before the button state is applied, so the button starts
     * disabled until a fix has been accepted.
     */
    @Override
    protected void onBindViewHolder(IShareLocationViewHolder viewHolder) {
        onBindButtonSend(viewHolder);
        onBindListPlaces(viewHolder);
        onUpdateButtonStates();

    }


    private void onBindButtonSend(IShareLocationViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonSend(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonSendClick(v);
            }
        });

    }


    private void onBindListPlaces(IShareLocationViewHolder viewHolder) {

        Ln.d("fc_tmp", "SCShareLocationV2Controller.onBindListPlaces() - %s", viewHolder.getItemListPlaces());

        bindItemClickListener(viewHolder.getItemListPlaces(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                onListPlacesItemClick(parent, view, index, id);
            }
        });

    }


    /**
     * Runs on the UI thread through onPostExecute. A null result from a failed lookup keeps the
     * previous data. The address text is made visible only while the location manager is still
     * held, that is, before onDestroy.
     */
    private synchronized void onPlacesResolved(LocationAndPlaces locationAndPlaces) {
        Ln.d("fc_tmp", "onPlacesResolved() - %s",
                locationAndPlaces);

        if (locationAndPlaces != null)
            setData(locationAndPlaces);

        Location loc = locationAndPlaces != null ? locationAndPlaces.location : null;

        if (loc != null && _locationManager != null) {
            // Quality check of the resolved location; it has no effect yet
            if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !loc.getProvider().equals(LocationManager.GPS_PROVIDER)
                    || System.currentTimeMillis() - loc.getTime() < _maxGpsAgeBeforeRefresh) {
            }
            setVisibility(getViewHolder().getItemTextAddress(), true);

        }
    }


    /**
     * Builds one row per place result, using the name as the title and the vicinity as the
     * summary. It returns null when there are no places or no results.
     */
    private List<Map<String, Object>> generateListData() {
        List<Map<String, Object>> result = null;

        if (_data.places != null && _data.places.getResults() != null) {
            result = new ArrayList<Map<String, Object>>();

            for (Results rs : _data.places.getResults()) {
                Map<String, Object> entry = new TreeMap<String, Object>();
                entry.put("Title", rs.getName());
                entry.put("Summary", rs.getVicinity());
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * The list is rebuilt only when the bundle has an address list. The keys passed to the adapter
     * must match the ones written in generateListData.
     */
    private void onUpdatePlacesList() {
        if (_data.addresses != null) {
            _placesData = generateListData();
            Ln.d("fc_tmp", " - - - updateList() - %d",
                    _placesData.size());

            // The "Title" and "Summary" keys map in order onto the R.id.Title and R.id.Summary
            // views of the two-line row layout.
            SimpleAdapter adapter = new SimpleAdapter(
                    getContext(),
                    _placesData,
                    R.layout.sc_std_two_line_list_row,
                    new String[]{"Title", "Summary"},
                    new int[]{R.id.Title, R.id.Summary});

            setAdapter(getViewHolder().getItemListPlaces(), adapter);
        }
    }

    private void onUpdatAddress() {
        Address address = extractAddress();
        if (address != null) {
            String addressStr = AddressUtils.joinAddressLines(address, ", ");
            Ln.d("fc_tmp", "SCShareLocationV2Controller.synchronizeView() - Address: %s", addressStr);

            setText(getViewHolder().getItemTextAddress(), addressStr);
        }
    }

    /**
     * Returns the first geocoded address, or null when there is no data or the address list is
     * empty.
     */
    private Address extractAddress() {
        Address address = null;
        if (_data != null && _data.addresses.size() != 0)
            address = _data.addresses.get(0);

        return address;
    }

    /**
     * A null place, or one that SimplePlace.create cannot convert, ends the screen with an error
     * toast. Otherwise a place event is fired. The screen finishes in every path.
     */
    private void generateResultAndFinish(Results place) {
        Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - GooglePlace: %s", place);
        if (place == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();

        } else {

            SimplePlace listPlace = SimplePlace.create(place);
            if (listPlace == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
                finish();
            } else {


                Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - SimplePlace: %s", listPlace.name);

                Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - SimplePlace (Test): %s",
                        (new SCSharePlaceEvent(listPlace)).getLocation().name);

                this.fireEvent(new SCSharePlaceEvent(listPlace));
                finish();
            }
        }
    }

    /**
     * Fires the location event built from the current _data, not only from the given location, so
     * the shared event also carries the address and places.
     */
    private void generateResultAndFinish(android.location.Location location) {
        Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - Location: %s", location);
        if (location == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();
        } else {

            this.fireEvent(new SCShareLocationEvent(_data));

            this.finish();

        }
    }

    /**
     * Fetches places near the given fix on a background thread and bundles them with the addresses
     * already geocoded. A missing argument or a failed lookup yields null, which onPlacesResolved
     * ignores.
     */
    private class ResolvePlacesTask extends
            AsyncTask<Location, Void, LocationAndPlaces> {
        private final List<Address> _addresses;

        public ResolvePlacesTask(List<Address> addresses) {
            _addresses = addresses;
        }

        @Override
        protected LocationAndPlaces doInBackground(Location... args) {
            LocationAndPlaces result = null;
            Ln.d("fc_tmp",
                    "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground()");
            if (args == null || args.length == 0) {
                Ln.d("fc_tmp",
                        "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - invalid args",
                        new Object[]{args});
            } else {
                Location location = args[0];
                GooglePlacesResponse places;
                try {
                    Ln.d("fc_tmp",
                            "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - get places...");
                    // The third argument, 500, is the search radius handed to GooglePlaces.
                    places = GooglePlaces.getPlaces(
                            location.getLatitude(),
                            location.getLongitude(), 500);
                    Ln.d("fc_tmp",
                            "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - get places... - done");

                    result = new LocationAndPlaces();
                    result.location = location;
                    result.places = places;
                    result.addresses = _addresses;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(LocationAndPlaces loationAndPlaces) {
            onPlacesResolved(loationAndPlaces);
        }

    }


    /**
     * Tags each fix from one provider with that provider's rank before passing it to the
     * controller. Provider enable, disable and status callbacks are ignored.
     */
    private class PrioLocationListener implements LocationListener {

        private int _prio;

        public PrioLocationListener(int prio) {
            _prio = prio;
        }

        public int getPrio() {
            return _prio;
        }

        @Override
        public void onLocationChanged(Location location) {
            SCShareLocationV2Controller.this.onLocationChanged(location, _prio);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


}
