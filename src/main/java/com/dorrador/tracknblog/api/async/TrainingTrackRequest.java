/*
 * Loads a training's recorded path as GeoJSON and converts it to map coordinates, optionally
 * loading the cross-country route as well. The track body is read as raw text and parsed. The
 * route is requested only when loadXC is set. The result pairs the point list with the route,
 * which stays null when it was not loaded or its request failed with a non-network error.
 */
package com.dorrador.tracknblog.api.async;

import android.util.Log;
import android.util.Pair;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.models.XCPath;
import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Position;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrainingTrackRequest extends ServerRequest<Pair<List<LatLng>, XCPath>> {
    private String trainingID;
    private String userID;
    private boolean loadXC = false;
    private XCPath xcPath;

    public TrainingTrackRequest(String userID, String trainingID, boolean loadXC) {
        Log.d("Traingingtrackrequest", trainingID + " " + userID + " " + loadXC);
        this.trainingID = trainingID;
        this.userID = userID;
        this.loadXC = loadXC;
    }
    private List<LatLng> result = new ArrayList<>();
    @Override
    public Pair<List<LatLng>, XCPath> execute() throws Exception{
        Response response = ApiRequest.getService().getTrainingTrack(userID, trainingID);
        InputStream inputStream = response.getBody().in();
        String body = AsyncRequestExecutor.slurp(inputStream, 1024);
        GeoJSONObject json = GeoJSON.parse(body);

        if (loadXC){
            try {
                xcPath = ApiRequest.getService().getXCRoute(userID, trainingID);
            }catch (RetrofitError retrofitError){
                // Network errors abort the whole request; other route errors are ignored and leave
                // the route null.
                if (retrofitError.getKind()== RetrofitError.Kind.NETWORK)
                    throw retrofitError;
            }
        }

        // The body must parse to a Feature whose geometry is a LineString; any other shape makes
        // execute throw ClassCastException.
        Feature feature = (Feature) json;
        Geometry geometry = feature.getGeometry();
        LineString lineString = (LineString) geometry;
        // GeoJSON positions store longitude before latitude, so each point is rebuilt through the
        // named getters into a LatLng.
        for (Position position: lineString.getPositions()){
            result.add(new LatLng(position.getLatitude(), position.getLongitude()));
        }

        return new Pair<List<LatLng>, XCPath>(result, xcPath);
    }
}
