/*
 * Carries the registration form for Gson to serialize. The form's placeholder labels "Gender" and
 * "Country" count as unset, which the static isXNotSet helpers check. setGender turns the label
 * shown on screen into the one-letter code the API receives.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserRegister {

    public static final String DEFAULT_GENDER = "Gender";
    public static final String DEFAULT_COUNTRY = "Country";

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("first_name")
    public String name;

    @Expose
    @SerializedName("last_name")
    public String surname;

    @Expose
    @SerializedName("country")
    public String country;

    @Expose
    @SerializedName("birthdate")
    public String birthdate;

    @Expose
    @SerializedName("weight")
    public Double weight;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("optional_url")
    public String url;

    /**
     * Maps display labels to API codes; the map is static and mutable, so every instance shares
     * it.
     */
    public static Map<String, String> genders = new HashMap<>();

    static {
        genders.put("Male", "M");
        genders.put("Female", "F");
    }

    /**
     * Returns true only for null or the placeholder; any other string, the empty one included,
     * counts as set.
     */
    public static boolean isCountryNotSet(String country) {
        if (country == null) return true;
        return country.equals(DEFAULT_COUNTRY);
    }

    public static boolean isGenderNotSet(String gender) {
        if (gender == null) return true;
        return gender.equals(DEFAULT_GENDER);
    }

    public String getUrl() {
        return url;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        // "Female" stores "F"; any label missing from the map, the "Gender" placeholder included,
        // stores null.
        this.gender = genders.get(gender);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
