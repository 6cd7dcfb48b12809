package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.util.NameUtils;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.SipAddressUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * The call model.
 */
public class Call implements Parcelable {
    private static final String TAG = Call.class.getSimpleName();

    /**
     * The event listener interface of this class.
     */
    interface EventListener2 {
    }

    private UserCallLog callLog;
    private long startTime; // call start time
    private long endTime; // call end time
    private long createdTime; // call created time
    private String peerSipAddress; // sip address of peer
    private SipAddressUtils.SipInfo mContactSipInfo;// sip info of contact address;
    private String peerUserId;
    private User peer;
    private User2 peerUserObject;
    /**
     * Tells "never looked up" apart from "looked up or set and found null", because peer == null
     * alone cannot show that.
     */
    private boolean peerSet = false;// use this instead of user!=null to enable user caching

    public Call(final UserCallLog callLog){
        this.callLog = callLog;
    }

    private User2  peerUserObject(){
        // Called for its side effect of filling peerUserObject; the returned User is ignored.
        getPeer();//fill the peer and peerUserObject
        return peerUserObject;
    }
    private String contactAddress(){
        // The parsed sip info is cached on first use and never refreshed, so a later change to the
        // peer sip address is not seen.
        if(mContactSipInfo == null)
            mContactSipInfo = SipAddressUtils.parseSipInfo(getPeerSipAddress());
        return mContactSipInfo.getAddress();
    }

    //sets the peer explicitly; afterwards getPeer() no longer looks it up
    void setPeer(User peer) {
        this.peer = peer;
        // The cast assumes every User passed here is a UserImpl; any other implementation throws
        // ClassCastException.
        this.peerUserObject = peer==null?null :((UserImpl)this.peer).getUserObject();
        this.peerSet = true;
    }
    boolean isCacheEnabled(){
        return this.peerSet;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (Call.class != obj.getClass()) {
            return false;
        }
        final Call other = (Call) obj;
        // Equality, and hashCode below, depend only on callLog, so a Call is equal to another
        // exactly when their call logs are equal.
        return this.callLog.equals(other.callLog);
    }

    /**
     * Fetches the avatar of the peer for the current call.
     *
     * @param callback The callback object to handle the response.
     */
    public void fetchPeerAvatar(final ApiCallback<String> callback) {
        getPeer();
        if (peer != null) {
            peer.fetchAvatar(callback);
        } else if (callback != null) {
            // -3000 is the error code reported when no peer can be found.
            callback.onError(-3000, "No peer user");
        }
    }

    /**
     * Gets the client type.
     *
     * @return the client type.
     */
    public int getClientType() {
        return callLog.getClientType();
    }

    /**
     * Gets the created time of the current call.
     *
     * @return the created time.
     */
    public long getCreatedTime() {
        // Zero means not loaded yet, so a call log that really reports 0 is read again on every
        // call.
        if (createdTime == 0) {
            createdTime = callLog.getCreatedTime();
        }
        return createdTime;
    }

    /**
     * Gets the meet ended time.
     *
     * @return The ended time.
     */
    public long getEndTime() {
        if (endTime == 0) {
            endTime = callLog.getEndTime();
        }
        return endTime;
    }

    /**
     * Gets the corresponding model entity of this model.
     */
    UserCallLog getCallLog() {
        return callLog;
    }

    /**
     * Gets the id of the call.
     *
     * @return The call id.
     */
    public long getId() {
        //use the sequence as the call id
        return callLog.getSequence();
    }

    /**
     * Gets the meet binder id.
     *
     * @return The meet binder id.
     */
    public String getMeetBinderId() {
        return callLog.getBoardId();
    }

    /**
     * Gets the meet id.
     *
     * @return The meet id .
     */
    public String getMeetId() {
        return callLog.getSessionKey();
    }

    /**
     * Gets the peer.
     *
     * @return The peer.
     */
    public User getPeer() {
        // Looks up the peer only once per instance. After setPeer the stored value is used even
        // when it is null, so an explicitly set null peer is never looked up again.
        if (peer == null && !peerSet) {
            // A non-empty peer user id wins; only when it is empty is the contact matched by the
            // number parsed from the sip address.
            String peerUserId = getPeerUserId();
            if (!TextUtils.isEmpty(peerUserId)) {
                peer = ChatClientImpl.getInstance().getContactWithUserId(peerUserId);
            } else {
                peer = ChatClientImpl.getInstance().getContactWithNumber(getPeerSipNumber());
            }
        }
        // Keeps peerUserObject in step with peer, so callers that need the User2 can rely on
        // calling getPeer() first.
        if (this.peerUserObject == null && !peerSet){
            this.peerUserObject = this.peer==null?null :((UserImpl)this.peer).getUserObject();
        }
        return peer;
    }

    /**
     * Gets the client type of the peer.
     *
     * @return the client type of the peer.
     */
    public CallClientType getPeerClientType() {
        return CallClientType.valueOf(callLog.getPeerClientType());
    }

    /**
     * Gets the peer's name.
     *
     * @return The peer's name.
     */
    public String getPeerName() {
        // Name lookup order: contact name from the user id or number, then the first and last name
        // stored in the call log, then the sip display name, then the display name derived from
        // the sip info, and finally "".
        if(!StringUtils.isEmpty(getPeerUserId())){
            final User2 user2 = this.peerUserObject();
            if(user2!=null) return NameUtils.joinName(user2.getFirstName(), user2.getLastName(), user2.getEmail(), "");
        } else if(!StringUtils.isEmpty(getPeerSipNumber())){
            final User2 user2 = this.peerUserObject();
            if(user2!=null) return NameUtils.joinName(user2.getFirstName(), user2.getLastName(), user2.getEmail(), "");
        }

        final String calllogName = NameUtils.joinName(callLog.getPeerFirstName(), callLog.getPeerLastName(), null, "");
        if(!StringUtils.isEmpty(calllogName)) return calllogName;

        if(mContactSipInfo == null)
            mContactSipInfo = SipAddressUtils.parseSipInfo(getPeerSipAddress());
        final String sipName = this.mContactSipInfo.name;
        if(!StringUtils.isEmpty(sipName)) return sipName;

        final String dpName = SipAddressUtils.getDisplayName(this.mContactSipInfo);
        if(!StringUtils.isEmpty(dpName)) return dpName;

        return "";
    }

    /**
     * Gets the sip address of peer.
     *
     * @return The peer's sip address.
     */
    public String getPeerSipAddress() {
        if (peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    /**
     * get number from sip address
     */
    public String getPeerSipNumber(){
        if(mContactSipInfo == null)
            mContactSipInfo = SipAddressUtils.parseSipInfo(getPeerSipAddress());
        return mContactSipInfo.number;
    }
    /**
     * Gets the peer user id.
     *
     * @return The peer user id.
     */
    public String getPeerUserId() {
        // Refetches while the cached id is empty, not only while it is null.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    /**
     * Gets the start time.
     *
     * @return The start time.
     */
    public long getStartTime() {
        if (startTime == 0) {
            startTime = callLog.getStartTime();
        }
        return startTime;
    }

    /**
     * Gets the state.
     *
     * @return The call state.
     */
    public CallState getState() {
        return CallState.valueOf(callLog.getStatus());
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    /**
     * Is this an incoming call.
     *
     * @return true if it is, false otherwise.
     */
    public boolean isIncoming() {
        // 20 is the incoming call log type
        return callLog.getType()==20;
    }

    /**
     * Is it a missed incoming call
     *
     * @return true if it is, false otherwise.
     */
    public boolean isMissedIncomingCall() {
        // A call counts as missed only when it is incoming and its state is NO_ANSWER, CANCELED or
        // DECLINED.
        return (isIncoming() && (getState() == CallState.NO_ANSWER
                || getState() == CallState.CANCELED || getState() == CallState.DECLINED));
    }

    /**
     * Is this an outgoing call.
     *
     * @return true if it is, false otherwise.
     */
    public boolean isOutgoing() {
        // 10 is the outgoing call log type
        return callLog.getType()==10;
    }

    /**
     * Decides whether two calls have the same peer, unlike equals, which compares the call logs.
     * When one side has no user id, its phone number is resolved to a contact and that contact's
     * user id is compared. When no id match is found, the contact addresses are compared.
     */
    public boolean isSame(Call call){
        if (this == call) {
            return true;
        }
        if (call == null) {
            return false;
        }
        if (Call.class != call.getClass()) {
            return false;
        }
        //compare peerUserId, if both is EMPTY, compare peerSipNumber if peerUserObject is the same
        final String peerUserId = getPeerUserId();
        final String oPeerUserId = call.getPeerUserId();
        if(StringUtils.isEmpty(peerUserId)){//peerUserId is empty
           if(StringUtils.isEmpty(oPeerUserId)){// both is empty, compare peerSipNumber
               final String phoneNumber = getPeerSipNumber();
               final String ophoneNumber = call.getPeerSipNumber();
               if(SipAddressUtils.isPhoneNumber(phoneNumber) && SipAddressUtils.isPhoneNumber(ophoneNumber)) {//both are phone numbers, compare peerUserObject
                   final User2 selfUserObj = peerUserObject();
                   final User2 callUserObj = call.peerUserObject();
                   if (selfUserObj != null && callUserObj != null) {
                       if (StringUtils.equals(selfUserObj.getUserId(), callUserObj.getUserId())) {
                           return true;
                       }
                   }
               }
           }else{//only peerUserId is empty,compareSipNumer of self and peerUserId of other
               final String selfPhoneNumber = getPeerSipNumber();
               if(SipAddressUtils.isPhoneNumber(selfPhoneNumber)){
                   final User2 selfUserObj = peerUserObject();
                   if(selfUserObj != null){
                       if (StringUtils.equals(selfUserObj.getUserId(), oPeerUserId)) {
                           return true;
                       }
                   }
               }
           }
        }else {
            if(StringUtils.isEmpty(oPeerUserId)){// only the other peerUserId is empty
                final String ophoneNumber = call.getPeerSipNumber();
                if(SipAddressUtils.isPhoneNumber(ophoneNumber)){
                    final User2 selfUserObj = call.peerUserObject();
                    if(selfUserObj != null){
                        if (StringUtils.equals(peerUserId, selfUserObj.getUserId())) {
                            return true;
                        }
                    }
                }
            }else{//both peerUserId is NOT empty,compare Id
                if(StringUtils.equals(peerUserId,oPeerUserId))
                    return true;
            }

        }
        //compare sipAddress
        final String contactAddress = contactAddress();
        final String oContactAddress = call.contactAddress();
        // An empty address never matches, so two calls with no address are not treated as the
        // same.
        if(!StringUtils.isEmpty(contactAddress)) {
            if(StringUtils.equals(contactAddress,oContactAddress))
                return true;
        }
        return false;
    }
    /**
     * Sets the event listener.
     *
     * @param listener The event listener.
     */
    public void setEventListener(EventListener2 listener) {
        // Only logs the listener; nothing stores it.
        Log.i(TAG, "setEventListener() called with EventListener = {}", listener);
    }

    @Override
    public String toString() {
        // contactAddress() parses and caches the sip info as a side effect.
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + contactAddress() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and object id are written, and nothing is written for a null callLog. The
        // reader then gets nulls, and the Call it builds has an empty call log.
        if(callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {

        @Override
        public Call createFromParcel(Parcel source) {

            UserCallLog callLog = new UserCallLog();

            final String cid = source.readString();
            final String csK = source.readString();
            // Both strings must be non-empty before either is copied.
            if(!StringUtils.isEmpty(cid) && !StringUtils.isEmpty(csK)) {
                callLog.setEntityId(cid);
                callLog.setObjectId(csK);
            }

            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

}
