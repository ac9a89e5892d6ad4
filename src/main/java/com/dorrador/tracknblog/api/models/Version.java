/*
 * Reads the API's version string and exposes it as an integer.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {
    @Expose
    @SerializedName("version")
    public String version;

    /**
     * Returns null when the string is not a plain integer, such as "1.2", or is null, since
     * valueOf throws NumberFormatException for both.
     */
    public Integer getVersion() {
        try {
            return Integer.valueOf(version);
        } catch (NumberFormatException err) {
            return null;
        }
    }
}
