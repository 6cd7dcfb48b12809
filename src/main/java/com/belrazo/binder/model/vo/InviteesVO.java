/*
 * Holds lists of invitee identifiers grouped by kind (phone numbers, emails, user, team and unique
 * IDs and more), plus a map of extra ID lists keyed by name. It is a Parcelable so it can be
 * passed between Android components. A Parcel is read back by position, not by name, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. The
 * setters store the given lists by reference, without copying them.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {

    public static String TAG = "InviteesVO";
    public static final String KEY_INVITEES = "invitees";

    private List<String> mPhoneNumbers;
    private List<String> mEmails;
    private List<String> mUserIds;
    private List<String> mTeamIds;
    private List<String> mTeamEmails;
    private List<String> mUniqueIds;
    private List<String> mFacebookIds;
    private Map<String, List<String>> mExtraIds;

    public InviteesVO() {

    }

    public List<String> getEmails() {

        return mEmails;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {

        mPhoneNumbers = phoneNumbers;
    }

    public List<String> getPhoneNumbers() {

        return mPhoneNumbers;
    }

    public List<String> getTeamIds() {

        return mTeamIds;
    }

    public void setUserIds(List<String> userIds) {

        mUserIds = userIds;
    }

    public List<String> getUserIds() {

        return mUserIds;
    }

    @Override
    public String toString() {
        return "InviteesVO{" +
                "mPhoneNumbers=" + mPhoneNumbers +
                ", mEmails=" + mEmails +
                ", mUserIds=" + mUserIds +
                ", mTeamIds=" + mTeamIds +
                ", mUniqueIds=" + mUniqueIds +
                ", mFacebookIds=" + mFacebookIds +
                '}';
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six string lists and then the map; any field added here must be read at the same
     * position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mPhoneNumbers);
        dest.writeStringList(mEmails);
        dest.writeStringList(mUserIds);
        dest.writeStringList(mTeamIds);
        dest.writeStringList(mUniqueIds);
        dest.writeStringList(mFacebookIds);

        dest.writeMap(mExtraIds);
    }

    public InviteesVO(Parcel in) {
        // Empty containers are created first because readStringList fills an existing list rather
        // than returning a new one.
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<>();
        }
        if (mEmails == null) {
            mEmails = new ArrayList<>();
        }
        if (mUserIds == null) {
            mUserIds = new ArrayList<>();
        }
        if (mTeamIds == null) {
            mTeamIds = new ArrayList<>();
        }
        if (mUniqueIds == null) {
            mUniqueIds = new ArrayList<>();
        }
        if (mFacebookIds == null) {
            mFacebookIds = new ArrayList<>();
        }
        if (mExtraIds == null) {
            mExtraIds = new HashMap<>();
        }

        // This order must match writeToParcel exactly, because swapping two reads would put one
        // kind of ID into another's field without any error, since every one of them is a string
        // list.
        in.readStringList(mPhoneNumbers);
        in.readStringList(mEmails);
        in.readStringList(mUserIds);
        in.readStringList(mTeamIds);
        in.readStringList(mUniqueIds);
        in.readStringList(mFacebookIds);

        // Replaces the empty map created above with the map read back, which is the last item
        // writeToParcel writes.
        mExtraIds = (Map<String, List<String>>) in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Android rebuilds instances and makes typed arrays through this field, which must be public,
     * static and named CREATOR.
     */
    public static final Creator CREATOR = new Creator() {

        public InviteesVO createFromParcel(Parcel source) {
            return new InviteesVO(source);
        }

        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };

    public void setEmails(List<String> emails) {

        this.mEmails = emails;
    }

    public Map<String, List<String>> getExtraIds() {
        return mExtraIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.mTeamIds = teamIds;
    }

    public void setTeamEmails(List<String> teamEmails) {
        this.mTeamEmails = teamEmails;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.mUniqueIds = uniqueIds;
    }

    public List<String> getUniqueIds() {
        return mUniqueIds;
    }

    public void setExtraIds(Map<String, List<String>> extraIds) {
        this.mExtraIds = extraIds;
    }
}
