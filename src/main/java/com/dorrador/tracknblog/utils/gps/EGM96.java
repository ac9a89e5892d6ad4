package com.dorrador.tracknblog.utils.gps;

import android.util.Log;

import com.dorrador.tracknblog.App;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Geoid height of the EGM96 model: the height of the geoid above the WGS84 ellipsoid, in metres.
 * A GPS altitude minus this value is the height above sea level.
 *
 * The heights come from assets/egm96_5deg.bin, a 5-degree grid taken from the EGM96 15' grid
 * (build-tools/egm96_grid.py), and are interpolated bilinearly between the four nodes around a point.
 */
public class EGM96 {
    private static final String GRID_FILE = "egm96_5deg.bin";
    private static final int STEP = 5;
    private static final int ROWS = 180 / STEP + 1;
    private static final int COLS = 360 / STEP;

    private static short[] grid;

    /**
     * @return the geoid height in metres at this point, or 0 when the grid can't be read
     */
    public static double getAltitudeOffset(double lat, double lon) {
        short[] g = getGrid();
        if (g == null)
            return 0;

        double y = (Math.max(-90, Math.min(90, lat)) + 90) / STEP;
        double x = (((lon + 180) % 360 + 360) % 360) / STEP;

        int r0 = Math.min((int) Math.floor(y), ROWS - 2);
        int c0 = (int) Math.floor(x) % COLS;
        int c1 = (c0 + 1) % COLS;
        double fy = y - r0;
        double fx = x - Math.floor(x);

        double south = g[r0 * COLS + c0] * (1 - fx) + g[r0 * COLS + c1] * fx;
        double north = g[(r0 + 1) * COLS + c0] * (1 - fx) + g[(r0 + 1) * COLS + c1] * fx;
        return (south * (1 - fy) + north * fy) / 100.0;
    }

    private static synchronized short[] getGrid() {
        if (grid == null) {
            try {
                InputStream in = App.getContext().getAssets().open(GRID_FILE);
                DataInputStream data = new DataInputStream(in);
                short[] values = new short[ROWS * COLS];
                for (int i = 0; i < values.length; i++)
                    values[i] = data.readShort();
                data.close();
                grid = values;
            } catch (Exception e) {
                Log.e("EGM96", "geoid grid not read", e);
            }
        }
        return grid;
    }
}
