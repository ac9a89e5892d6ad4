/*
 * Stand-in for the jcoord library's UTMRef: a UTM grid reference, its longitude zone (1-60),
 * latitude band letter (C-X, without I and O) and easting/northing in metres.
 */
package uk.me.jstott.jcoord;

public class UTMRef {

    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private final int lngZone;
    private final char latZone;
    private final double easting;
    private final double northing;

    public UTMRef(int lngZone, char latZone, double easting, double northing) {
        this.lngZone = lngZone;
        this.latZone = latZone;
        this.easting = easting;
        this.northing = northing;
    }

    public int getLngZone() {
        return lngZone;
    }

    public char getLatZone() {
        return latZone;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    /** 8° bands from 80° S; the last one, X, runs from 72° to 84° N. */
    static char latitudeBand(double latitude) {
        int index = (int) Math.floor((latitude + 80.0) / 8.0);
        return BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, index)));
    }

    @Override
    public String toString() {
        return lngZone + Character.toString(latZone) + " " + easting + " " + northing;
    }
}
