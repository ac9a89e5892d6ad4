package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A country as the server sends it: its ISO code and name. The id is generated on insert.
 */
@DatabaseTable
public class Country implements Serializable {

    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    @Expose
    @SerializedName("code")
    private String code;

    @DatabaseField
    @Expose
    @SerializedName("name")
    private String name;

    public Country() {
    }

    public Country(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
