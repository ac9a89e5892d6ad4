/*
 * Maps one of the user's contest registrations from the API: check-in and confirmation status
 * strings, glider model and manufacturer, and the nested contest details. getConfirmationStatus
 * converts the raw string on each call, while the other getters return the stored fields as they
 * are.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserEvents {

    @Expose
    @SerializedName("checkin_status")
    public String checkinStatus;

    @Expose
    @SerializedName("confirmation_status")
    public String confirmationStatus;

    @Expose
    @SerializedName("glider_model")
    public String gliderModel;

    @Expose
    @SerializedName("glider_manufacturer")
    public String gliderManufacturer;

    @Expose
    @SerializedName("contest")
    public UserEventDetails contest;

    public String getCheckinStatus() {
        return checkinStatus;
    }

    public ConfirmationStatus getConfirmationStatus() {
        return ConfirmationStatus.getConfirmationStatus(confirmationStatus);
    }

    public UserEventDetails getContest() {
        return contest;
    }

    public String getGliderManufacturer() {
        return gliderManufacturer;
    }

    public String getGliderModel() {
        return gliderModel;
    }
}
