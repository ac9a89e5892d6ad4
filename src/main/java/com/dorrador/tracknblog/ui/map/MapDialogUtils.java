/*
 * Builds a single-choice dialog of all MapType values with the type saved in Prefs preselected. It
 * passes the chosen MapType to a MapDialogListener.
 */
package com.dorrador.tracknblog.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.DialogClickListener;
import com.dorrador.tracknblog.ui.activities.DialogOptionListener;
import com.dorrador.tracknblog.utils.Prefs;

/**
 * The dialog that lets the user choose the map type of a map screen.
 */
public class MapDialogUtils {

    public interface MapDialogListener {
        void onMapTypeSelected(MapType type);
    }

    /**
     * Lists the map types with the saved one checked; a choice goes to the listener.
     */
    public static void showMapTypesAlert(FragmentActivity activity, MapDialogListener listener) {
        ArrayAdapter<MapType> adapter = new ArrayAdapter<>(activity,
                android.R.layout.select_dialog_singlechoice, MapType.values());

        // If the saved type matches no value, the first entry (NORMAL) is checked. The ordinal
        // works as the list position because the adapter is built from values() in the same order.
        int checked = 0;
        for (MapType type : MapType.values()) {
            if (type.getType() == Prefs.getMapType())
                checked = type.ordinal();
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.map_str)
                .setSingleChoiceItems(adapter, checked, new DialogClickListener(adapter, listener))
                .setNegativeButton(R.string.cancel, DialogOptionListener.OPTION_19)
                .show();
    }

    public static void onMapTypeItemClick(ArrayAdapter adapter, MapDialogListener listener,
                                          DialogInterface dialog, int which) {
        dialog.dismiss();
        // The cast holds because the adapter is built only from MapType values.
        listener.onMapTypeSelected((MapType) adapter.getItem(which));
    }

    public static void onNegativeButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
