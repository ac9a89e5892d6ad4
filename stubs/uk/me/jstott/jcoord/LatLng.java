/*
 * Stand-in for the jcoord library's LatLng: a WGS84 latitude/longitude in degrees that converts
 * to a UTM grid reference with the transverse Mercator series (Snyder, "Map Projections - A
 * Working Manual", USGS 1987, formulas 8-9 to 8-10 with k0 = 0.9996), using the zone exceptions of
 * Norway and Svalbard.
 */
package uk.me.jstott.jcoord;

/**
 * toUTMRef picks the zone from the longitude, with 180° counted as -180°, and applies the Norway
 * and Svalbard overrides. It then projects about that zone's central meridian, adds a 10,000,000 m
 * false northing south of the equator, and takes the band letter from UTMRef.
 */
public class LatLng {

    private static final double A = 6378137.0;
    private static final double F = 1.0 / 298.257223563;
    private static final double K0 = 0.9996;

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** UTM is defined from 80° S to 84° N; outside it this throws IllegalArgumentException. */
    public UTMRef toUTMRef() {
        if (latitude < -80 || latitude > 84) {
            throw new IllegalArgumentException("Latitude (" + latitude + ") falls outside the UTM grid.");
        }
        double lng = longitude == 180.0 ? -180.0 : longitude;
        int zone = (int) Math.floor((lng + 180.0) / 6.0) + 1;
        if (latitude >= 56.0 && latitude < 64.0 && lng >= 3.0 && lng < 12.0) {
            zone = 32;
        }
        if (latitude >= 72.0 && latitude < 84.0) {
            if (lng >= 0.0 && lng < 9.0) {
                zone = 31;
            } else if (lng >= 9.0 && lng < 21.0) {
                zone = 33;
            } else if (lng >= 21.0 && lng < 33.0) {
                zone = 35;
            } else if (lng >= 33.0 && lng < 42.0) {
                zone = 37;
            }
        }
        double centralMeridian = (zone - 1) * 6 - 180 + 3;

        double e2 = F * (2 - F);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(latitude);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double n = A / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * cos * cos;
        double a = cos * Math.toRadians(lng - centralMeridian);
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        double m = A * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));

        double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000.0;
        double northing = K0 * (m + n * Math.tan(phi) * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
        if (latitude < 0) {
            northing += 10000000.0;
        }
        return new UTMRef(zone, UTMRef.latitudeBand(latitude), easting, northing);
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
