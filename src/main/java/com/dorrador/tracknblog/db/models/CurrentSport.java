/*
 * ORMLite table with sportId as primary key, so each sport appears at most once, paired with an
 * int position.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CurrentSport {


    @DatabaseField(id = true)
    private int sportId;

    @DatabaseField
    private int position;

    public int getPosition() {
        return position;
    }

    public int getSportId() {
        return sportId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }
}
