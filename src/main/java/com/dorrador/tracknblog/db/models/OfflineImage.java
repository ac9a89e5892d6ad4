package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image taken or picked on the phone and not yet uploaded; it belongs to its track by trackID.
 */
@DatabaseTable
public class OfflineImage extends TrackImage {

    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    public Long trainingID;

    public Long getId() {
        return id;
    }

    /**
     * Snippet and title are always null for this type.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
