/*
 * User profile stored by ORMLite, with userId as the primary key, and exchanged as JSON by Gson. A
 * static map turns the stored gender code into a display label. Two static helpers keep the
 * signed-in user's ID in the "User" shared preferences, reached through the App context. isValid
 * reports whether the fields required for a complete profile are filled.
 */
package com.dorrador.tracknblog.db.models;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class User implements Serializable {
    /**
     * Maps the codes "M" and "F" to "Male" and "Female"; the static block below fills it once when
     * the class loads.
     */
    private static Map<String, String> genders;
    @DatabaseField
    @Expose
    @SerializedName("email")
    private String email;
    @DatabaseField
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @DatabaseField
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @DatabaseField
    @Expose
    @SerializedName("phone")
    private String phone;
    @DatabaseField
    @Expose
    @SerializedName("birthdate")
    private String birthdate;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("country")
    private Country country;
    /**
     * Holds the JSON "avatar" value; avatarUrl below is a separate value that is exposed but never
     * persisted.
     */
    @DatabaseField
    @Expose
    @SerializedName("avatar")
    private String photo;
    /**
     * Not a table column, so social accounts are available only on instances read from JSON.
     */
    @Expose
    @SerializedName("social_accounts")
    private List<SocialAccount> socialAccounts;
    /**
     * Receives the JSON "followers" value, while followerCount below receives "following"; the
     * getters return them under these field names.
     */
    @DatabaseField
    @Expose
    @SerializedName("followers")
    private int followsCount;
    @DatabaseField
    @Expose
    @SerializedName("following")
    private int followerCount;
    @DatabaseField
    @Expose
    @SerializedName("followed_by_me")
    private boolean followedByMe;
    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;
    /**
     * The primary key; as a boxed Long it is null until assigned or deserialized.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    private Long userId;
    @DatabaseField
    @Expose
    @SerializedName("facebook_url")
    private String facebookUrl;
    @DatabaseField
    @Expose
    @SerializedName("instagram_url")
    private String instagramUrl;
    @DatabaseField
    @Expose
    @SerializedName("vimeo_url")
    private String vimeoUrl;
    @DatabaseField
    @Expose
    @SerializedName("optional_url")
    private String optionalUrl;
    @DatabaseField
    @Expose
    @SerializedName("googleplus_url")
    private String googlePlusUrl;
    @DatabaseField
    @Expose
    @SerializedName("youtube_url")
    private String youtubeUrl;
    @DatabaseField
    @Expose
    @SerializedName("url")
    private String url;
    @DatabaseField
    @Expose
    @SerializedName("weight")
    private Double weight;
    @DatabaseField
    @Expose
    @SerializedName("location")
    private String location;
    @DatabaseField
    @Expose
    @SerializedName("gender")
    private String gender;//M or F

    static {
        genders = new HashMap<>();
        genders.put("M", "Male");
        genders.put("F", "Female");
    }

    /**
     * Returns -1 when no ID has been saved. App.getContext() must already be available when this
     * is called.
     */
    public static Long loadUserID() {
        return App.getContext().getSharedPreferences("User", Context.MODE_PRIVATE).getLong("userID", -1);
    }

    /**
     * The argument is unboxed for putLong, so null throws, and apply() writes to disk in the
     * background.
     */
    public static void saveUserID(Long userID) {
        App.getContext().getSharedPreferences("User", Context.MODE_PRIVATE).edit().putLong("userID", userID).apply();
    }

    //getters
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public Country getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    /**
     * Plain concatenation, so a missing part shows as the text "null": "Ann" with no last name
     * gives "Ann null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    /**
     * Returns the label, not the stored code: "M" gives "Male", while an unknown code or null
     * gives null. Passing this result back to setGender would store "Male" as the code.
     */
    public String getGender() {
        return genders.get(gender);
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocation() {
        return location;
    }

    public String getOptionalUrl() {
        return optionalUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns the first account whose backend equals the argument, or null when there are no
     * accounts or none match. Each account's backend must be non-null, because equals is called on
     * it.
     */
    public SocialAccount getSocial(String email) {
        if (socialAccounts != null) {
            for (SocialAccount account :
                    socialAccounts) {
                if (account.getBackend().equals(email)) {
                    return account;
                }
            }
        }
        return null;
    }

    public List<SocialAccount> getSocialAccounts() {
        return socialAccounts;
    }

    public String getUrl() {
        return url;
    }

    public Long getUserId() {
        return userId;
    }

    public String getVimeoUrl() {
        return vimeoUrl;
    }

    public Double getWeight() {
        return weight;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    /**
     * All six of email, first and last name, birthdate, country and gender must be set. Phone,
     * weight, links and the other fields are optional.
     */
    public boolean isValid() {
        return email != null && firstName != null && lastName != null && birthdate != null && country != null && gender != null;
    }

    //setters
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    /**
     * Expects the raw code ("M" or "F"), which is what getGender looks up.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOptionalUrl(String optionalUrl) {
        this.optionalUrl = optionalUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSocialAccounts(List<SocialAccount> socialAccounts) {
        this.socialAccounts = socialAccounts;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(Long id) {
        this.userId = id;
    }

    public void setVimeoUrl(String vimeoUrl) {
        this.vimeoUrl = vimeoUrl;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }
}
