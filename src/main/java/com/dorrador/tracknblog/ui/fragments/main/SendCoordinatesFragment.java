/*
 * Shows the device's GPS position on a map and as text in a chosen coordinate format, and lets the
 * user attach a message and share a maps link through the system share chooser. onActivityCreated
 * sets UTM as the default format, starts the MapView, wires the three buttons, renders the waiting
 * state, requests GPS updates and offers the location settings if GPS is off. The first fix is
 * stored in location and drives onInfoUpdate, which swaps the progress block for the info block
 * and fills in coordinates, accuracy, message and link. The format chooser and message editor
 * change currentType or message and then re-run onInfoUpdate. Each fragment lifecycle callback is
 * forwarded to the MapView.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Setter;
import butterknife.ViewCollections;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendCoordinatesFragment extends Fragment implements OnMapReadyCallback {

    /**
     * The arguments bundle is empty, so no state is passed in; everything is built in
     * onActivityCreated.
     */
    public static SendCoordinatesFragment newInstance() {
        Bundle args = new Bundle();
        SendCoordinatesFragment fragment = new SendCoordinatesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner class, so instances belong to this fragment. The title is resolved once, when the
     * instance is built, from a string resource; toString returns it, which feeds both the chooser
     * labels and txtLocationType. Subclasses supply getString to format a Location.
     */
    public abstract class CoordinateType {
        public String title;

        public CoordinateType(int resId) {
            title = App.getContext().getString(resId);
        }

        @Override
        public String toString() {
            return title;
        }

        public abstract String getString(Location location);
    }

    /**
     * Positive action of the GPS-disabled alert: closes the dialog, then opens the system location
     * source settings screen.
     */
    DialogInterface.OnClickListener switchOn = (dialog, whichButton) -> {
        dialog.cancel();
        openLocationSettings();
    };

    /**
     * Each of the three format instances hands formatting to a Utils method; getCoordinateTypes
     * lists them as UTM, DD, DMS, which is the chooser order.
     */
    private CoordinateType utmType = new CoordinateType(R.string.coordinate_utm) {
        @Override
        public String getString(Location location) {
            return Utils.getUtmCoordinates(location);
        }
    };

    private CoordinateType dmsType = new CoordinateType(R.string.coordinate_dms) {
        @Override
        public String getString(Location location) {
            return Utils.getFormattedLocationInDegree(location);
        }
    };

    private CoordinateType ddType = new CoordinateType(R.string.coordinate_dd) {
        @Override
        public String getString(Location location) {
            return Utils.getDDCoordinates(location);
        }
    };


    /**
     * Null until the first GPS fix; onInfoUpdate treats null as "still waiting" and shows the
     * progress block instead of the info.
     */
    private Location location;

    /**
     * Null until onActivityCreated defaults it to utmType; that null check keeps an earlier choice
     * if the view is rebuilt while this instance survives.
     */
    private CoordinateType currentType;

    /**
     * Each bound view field is assigned by ButterKnife.bind in onCreateView, through
     * SendCoordinatesFragment_ViewBinding.
     */
    @BindView(R.id.txt_location_type)
    public TextView txtLocationType;
    @BindView(R.id.txt_coordinates)
    public TextView txtCoordinates;
    @BindView(R.id.txt_accuracy)
    public TextView txtAccuracy;
    @BindView(R.id.txt_link)
    public TextView txtLink;
    @BindView(R.id.txt_message)
    public TextView txt_message;
    @BindView(R.id.img_link)
    public ImageView imgLink;
    @BindView(R.id.fab_send)
    public FloatingActionButton fabSend;
    @BindView(R.id.fab_location)
    public FloatingActionButton fabLocation;
    @BindView(R.id.fab_text)
    public FloatingActionButton fabText;
    @BindView(R.id.line_link_separator)
    public View linkSeparator;
    @BindView(R.id.line_msg_separator)
    public View msgSeparator;
    @BindView(R.id.block_progress)
    public View blockProgress;
    @BindView(R.id.block_info)
    public View blockInfo;
    @BindView(R.id.mapview)
    public MapView mapView;

    /**
     * Null until onMapReady, so the location listener checks it before moving the camera.
     */
    private GoogleMap map;
    private LocationListener locationListener;
    /**
     * Null until the editor's OK is pressed; null hides the message row and is passed as the share
     * subject.
     */
    private String message;
    /**
     * Never assigned in this class, so it keeps its default false and getGeneratedText leaves the
     * link out.
     */
    private boolean addLink;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fr_coordinates, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new LinearLayoutManager(getActivity());

        if (currentType == null) {
            currentType = utmType;
        }

        // MapView needs onCreate before getMapAsync; the bundle restores the map state written by
        // onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        fabLocation.setOnClickListener(view -> showLocationTypeChooser());
        fabText.setOnClickListener(view -> showMessageEditor());
        fabSend.setOnClickListener(view -> send());

        // onInfoUpdate runs first while location is still null, so the progress block shows and
        // the buttons hide before any fix. checkGPS only prompts when the GPS provider is
        // disabled.
        onInfoUpdate();
        startLocation();
        checkGPS();
    }



    /**
     * ButterKnife Setter that applies one visibility value to each view of a collection, logging
     * the view id, old and new visibility and its index.
     */
    private static final Setter<View, Integer> VISIBILITY = (view, value, index) -> setViewVisibility(view, value, index);

    private static void setViewVisibility(View view, Integer visibility, int index) {
        Log.d("SendCoordinates", "setVisibility " + view.getId() + "vis: " + view.getVisibility() + "to: " + visibility + "idx: " + index);

        view.setVisibility(visibility);
    }

    /**
     * Two states. With no fix it shows progress, hides the buttons and info block, and returns
     * early, so nothing below reads a null location. With a fix it fills every row from the
     * current fields.
     */
    private void onInfoUpdate() {
        Log.d("SendCoordinates", "OnInfoUpdate");
        if (location != null) {
            blockProgress.setVisibility(View.GONE);
            setVisibility(View.VISIBLE,
                    fabLocation, fabSend, fabText, blockInfo);
        } else {
            blockProgress.setVisibility(View.VISIBLE);
            setVisibility(View.GONE,
                    fabLocation, fabSend, fabText, blockInfo);
            return;
        }

        // The cast truncates the accuracy in metres, e.g. 12.7 becomes 12.
        txtAccuracy.setText(getString(R.string.accuracy_format, (int) location.getAccuracy()));

        txtLocationType.setText(currentType.toString());
        txtCoordinates.setText(currentType.getString(location));

        if (message != null) {
            txt_message.setText(message);
            setVisibility(View.VISIBLE,
                    txt_message, msgSeparator);
        } else {
            setVisibility(View.GONE, txt_message, msgSeparator);
        }

        // The same formatted maps URL is both the href and the visible text; Html.fromHtml turns
        // it into a clickable span and LinkMovementMethod makes taps on it open the link.
        String link = "<a href=" +
                getString(R.string.gmaps_link, location.getLatitude(), location.getLongitude()) +
                ">" +
                getString(R.string.gmaps_link, location.getLatitude(), location.getLongitude());

        txtLink.setText(Html.fromHtml(link));
        txtLink.setLinkTextColor(Color.WHITE);
        txtLink.setMovementMethod(LinkMovementMethod.getInstance());
        setVisibility(View.VISIBLE,
                linkSeparator, txtLink, imgLink);
    }


    /**
     * Applies the same visibility, View.VISIBLE or View.GONE here, to every view passed.
     */
    private void setVisibility(int other, View... views) {
        ViewCollections.set(Arrays.asList(views), VISIBILITY, other);
    }

    /**
     * The message editor's OK: keeps the typed message and shows it.
     */
    public static void onSendConfirm(SendCoordinatesFragment fragment, EditText editText, DialogInterface dialog, int whichButton) {
        // The dialog and button arguments are not used; it does the same as the OK lambda in
        // showMessageEditor.
        fragment.message = editText.getText().toString();
        fragment.onInfoUpdate();
    }

    /**
     * The field is pre-filled with the current message. OK stores the text even when empty, which
     * still counts as a message, so the row stays visible. Cancel leaves message unchanged.
     */
    void showMessageEditor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_edit, null, false);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit);

        if (message != null) {
            editText.setText(message);
        }

        builder.setTitle(R.string.type_your_message);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
            message = editText.getText().toString();
            onInfoUpdate();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel());

        final AlertDialog dialog = builder.create();
        // The keyboard is requested once the dialog is shown, so the edit field sits in a visible
        // window. The activity check covers a fragment detached by then.
        dialog.setOnShowListener((shownDialog) -> {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }





    /**
     * A new list on each call; its order sets the chooser's item positions.
     */
    private List<CoordinateType> getCoordinateTypes() {
        List<CoordinateType> v = new ArrayList<>();
        v.add(utmType);
        v.add(ddType);
        v.add(dmsType);
        return v;
    }

    /**
     * Pre-checks the current format by its index, e.g. ddType gives position 1. The null item
     * listener means taps only move the check mark, and OK reads the checked position.
     */
    void showLocationTypeChooser() {
        final List<CoordinateType> types = getCoordinateTypes();

        String[] stringTypes = new String[types.size()];

        for (int i = 0; i < types.size(); i++) {
            stringTypes[i] = types.get(i).toString();
        }
        int currentPosition = types.indexOf(currentType);
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(stringTypes, currentPosition, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // currentType is always one of the listed instances after
                        // onActivityCreated, so an item starts checked and the position is a valid
                        // index.
                        int selectedPosition =
                                ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        currentType = types.get(selectedPosition);
                        onInfoUpdate();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }



    /**
     * Joins the shown texts with newlines: coordinates, then accuracy, then the link if addLink,
     * then the message if non-null. For example "30T 440000 4470000\nAccuracy 12 m" when no
     * message is set.
     */
    public String getGeneratedText() {
        StringBuilder sb = new StringBuilder();

        sb.append(txtCoordinates.getText().toString())
                .append("\n")
                .append(txtAccuracy.getText().toString());
        if (addLink) {
            sb.append("\n").append(txtLink.getText());
        }
        if (message != null) {
            sb.append("\n").append(message);
        }
        return sb.toString();
    }

    /**
     * Reachable only through fabSend, which onInfoUpdate keeps GONE while location is null.
     * Latitude 40.5 and longitude -3.7 give "...daddr=40.5,-3.7"; the message goes in as the
     * subject, possibly null.
     */
    public void send() {
        String coords = "http://maps.google.com/maps?daddr=" + location.getLatitude() + "," + location.getLongitude();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, coords);
        intent.putExtra(Intent.EXTRA_SUBJECT, message);

        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    }


    /**
     * Uses the GPS provider with minimum time 0 and minimum distance 0, so the first available fix
     * fires the listener at once.
     */
    private void startLocation() {
        final LocationManager lm = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {

            // Makes sure the camera is moved only once, on the first fix that arrives while the
            // map is ready.
            public boolean isLocationOnMap = false;

            @Override
            public void onLocationChanged(Location loc) {
                if (lm == null) {
                    return;
                }
                // The first fix is enough: GPS is released at once.
                lm.removeUpdates(this);

                location = loc;
                // A fix can arrive after the fragment detaches; location is still stored, but the
                // UI is left alone.
                if (getActivity() != null) {
                    onInfoUpdate();
                    if (!isLocationOnMap && map != null) {
                        // Zoom level 11. If the map is not ready yet, onMapReady centres on the
                        // stored location later instead.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11.0f));

                        isLocationOnMap = true;
                    }
                }

            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }
        };
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates when the view goes away, so the listener never touches unbound views; this
        // is harmless if the first fix already removed it.
        if (locationListener != null) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(locationListener);
        }
    }

    private void checkGPS() {
        if (!isGPSOn()) {
            buildAlertDialog(getString(R.string.gps_disabled), switchOn);
        }
    }

    /**
     * Yes runs the given listener and No finishes the host activity. The -1 argument is passed to
     * ViewUtils.showAlert as given.
     */
    public void buildAlertDialog(String msg, DialogInterface.OnClickListener switchOn) {
        ViewUtils.showAlert(
                getActivity(),
                -1,
                msg,
                new ViewUtils.DialogButton(switchOn, R.string.yes, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton((dialog, whichButton) -> finishActivity(), R.string.no, ViewUtils.DialogButton.NEGATIVE));
    }

    private void openLocationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    void finishActivity() {
        getActivity().finish();
    }

    /**
     * Checks only whether the GPS provider is enabled, not whether a fix exists.
     */
    private boolean isGPSOn() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /*
     * Google Maps
     */

    @Override
    public void onMapReady(GoogleMap _map) {
        map = _map;
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        map.setMyLocationEnabled(true);
        MapsInitializer.initialize(getActivity());
        if (location != null) {
            LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLng(current));
            map.addMarker(new MarkerOptions()
                    .position(current)
                    .anchor(0.5f, 0.5f));
        }
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and place it at the bottom right
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // setMargins takes pixels, so the 30 gap varies with screen density.
            layoutParams.setMargins(0, 0, 30, 30);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView must receive each host lifecycle event; these overrides forward them one to one.
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null if the view was never created, e.g. destroyed before onCreateView.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Writes the map state into the same bundle that onActivityCreated later gives to
            // mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }
}
