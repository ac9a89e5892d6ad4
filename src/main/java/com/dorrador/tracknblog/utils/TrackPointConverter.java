/*
 * Turns a list of track points into Google Maps LatLng values in the same order, for drawing them
 * on a map.
 */
package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.db.models.TrackPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrackPointConverter {

    public static List<LatLng> convert( List<TrackPoint> points )
    {
        ArrayList<LatLng> res=new ArrayList<LatLng>();
        for( TrackPoint p : points )
        {
            res.add( new LatLng( p.getLatitude(), p.getLongitude() ) );
        }
        return res;
    }

}
