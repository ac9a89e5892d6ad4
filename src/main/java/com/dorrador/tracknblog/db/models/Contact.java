package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored contact row; the id is generated on insert.
 */
@DatabaseTable
public class Contact {

    @DatabaseField(generatedId = true)
    public Long id;

    public Contact() {
    }
}
