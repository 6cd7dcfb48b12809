/*
 * Holds the SIP account settings parsed from one JSON object; fromJson fills each field through
 * its setter and returns the object even when parsing fails.
 */
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {
    String sipGtwyAddr;
    String sipProxyAddr;
    String sipProxyTran;
    String sipProxyPort;
    String sipUserName;
    String sipPassword;
    String sipAuthName;
    String sipNumber;
    String workPhoneNumber;
    boolean supportMultipleDev;
    String sipVoiceMail;

    /**
     * Private, so instances come only from fromJson.
     */
    private SipConfig() {
    }

    /**
     * Missing keys come back from optString as empty strings. If the text is not a JSON object,
     * the exception is printed, every string field stays null and supportMultipleDev stays false.
     * Only the JSONObject constructor can throw here, so either every field is set or none is. For
     * example, {"SipNumber":"100"} gives sipNumber "100" and an empty sipUserName.
     */
    public static SipConfig fromJson(String json) {
        SipConfig config = new SipConfig();

        try {
            JSONObject object = new JSONObject(json);
            config.setSipGtwyAddr(object.optString("SipGtwyAddr"));
            config.setSipProxyAddr(object.optString("SipProxyAddr"));
            config.setSipProxyTran(object.optString("SipProxyTran"));
            config.setSipProxyPort(object.optString("SipProxyPort"));
            config.setSipUserName(object.optString("SipUserName"));
            config.setSipPassword(object.optString("SipPassword"));
            config.setSipAuthName(object.optString("SipAuthName"));
            config.setSipNumber(object.optString("SipNumber"));
            config.setWorkPhoneNumber(object.optString("WorkPhoneNumber"));
            // Two keys differ from their fields: SipMultiReg fills supportMultipleDev and defaults
            // to false, and SipVoicemail, with a lower-case m, fills sipVoiceMail.
            config.setSupportMultipleDev(object.optBoolean("SipMultiReg", false));
            config.setSipVoiceMail(object.optString("SipVoicemail"));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return config;
    }

    public String getSipGtwyAddr() {
        return this.sipGtwyAddr;
    }

    public void setSipGtwyAddr(String sipGtwyAddr) {
        this.sipGtwyAddr = sipGtwyAddr;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public void setSipProxyAddr(String sipProxyAddr) {
        this.sipProxyAddr = sipProxyAddr;
    }

    public void setSipProxyPort(String sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public void setSipProxyTran(String sipProxyTran) {
        this.sipProxyTran = sipProxyTran;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public void setSipVoiceMail(String sipVoiceMail) {
        this.sipVoiceMail = sipVoiceMail;
    }

    /**
     * Lists every field in declaration order, with string values in single quotes and the boolean
     * bare.
     */
    public String toString() {
        return "SipConfig{sipGtwyAddr='" + this.sipGtwyAddr + '\'' + ", sipProxyAddr='" + this.sipProxyAddr + '\'' + ", sipProxyTran='" + this.sipProxyTran + '\'' + ", sipProxyPort='" + this.sipProxyPort + '\'' + ", sipUserName='" + this.sipUserName + '\'' + ", sipPassword='" + this.sipPassword + '\'' + ", sipAuthName='" + this.sipAuthName + '\'' + ", sipNumber='" + this.sipNumber + '\'' + ", workPhoneNumber='" + this.workPhoneNumber + '\'' + ", supportMultipleDev=" + this.supportMultipleDev + ", sipVoiceMail='" + this.sipVoiceMail + '\'' + '}';
    }

    public void setSipAuthName(String sipAuthName) {
        this.sipAuthName = sipAuthName;
    }

    public void setSupportMultipleDev(boolean supportMultipleDev) {
        this.supportMultipleDev = supportMultipleDev;
    }
}
