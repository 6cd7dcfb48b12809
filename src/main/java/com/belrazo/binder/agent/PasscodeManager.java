package com.belrazo.binder.agent;

import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for passcode cache.
 */

public class PasscodeManager {
    /**
     * Static, so cached passcodes are shared by all managers for the life of the process, and they
     * are matched by desktop title. It stays null until the first savePasscode call.
     */
    private static List<PasscodeEntry> records;
    private Device entity;
    private BinderItemService entryService;
    /**
     * 5 Minutes
     */
    private final static int MAX_TIMEOUT = 5 * 60 * 1000;
    private final static String LOG_TAG = "c";

    /**
     * Create an instance of cache with specified details.
     * @param key desktop whose passcode is cached.
     * @param operation service used to apply or clear the passcode.
     */
    public PasscodeManager(Device key, BinderItemService operation) {
        entity = key;
        entryService = operation;
    }

    /**
     * Apply the cached passcode, or clear it when none is cached.
     * @return true if the passcode was cleared. otherwise, false.
     */
    public boolean tryUnlock() {
        // skip none passcode computer
        if (entity != null && !entity.hasPasscode()) {
            return false;
        }

        String passcode = getCachedPasscode();
        // With a null entity the service delete is called with null, and savePasscode returns
        // without changing anything.
        if (entity == null) {
            // clear passcode from entity
            entryService.delete(entity);
            savePasscode(null);
            return true;
        } else if (org.apache.commons.lang3.StringUtils.isEmpty(passcode)) {
            // clear passcode from entity
            entryService.delete(entity);
            savePasscode(null);
            return true;
        } else {
            // update to latest passcode in cache memory.
            entryService.rename(entity, passcode);
            touchRecord();
        }

        return false;
    }

    /**
     * @return cached passcode.
     */
    public String getCachedPasscode() {
        if (records == null || entity == null) {
            return null;
        }
        if (!entity.hasPasscode()) {
            return null;
        }

        // 1. check if record does exist
        PasscodeEntry record = findRecord();
        // 2. check timeout
        if (record != null) {
            long lastTime = record.getTimestamp();
            long currentTime = System.currentTimeMillis();
            Log.d(LOG_TAG, (currentTime - lastTime) + " millsencond past since last operation");
            // Example: a record last touched 301000 ms ago is older than MAX_TIMEOUT (300000 ms),
            // so it is treated as absent. The record itself is kept.
            if (currentTime - lastTime > MAX_TIMEOUT) {
                // try to auth again
                return null;
            }
            return record.getPasscode();
        }

        return null;
    }

    /**
     * @return passcode record
     */
    public PasscodeEntry findRecord() {
        String key = entity.getName();
        // 1. check if record does exist
        PasscodeEntry founded = null;
        for (PasscodeEntry record : records) {
            if (record.getKey().equals(key)) {
                return record;
            }
        }
        return founded;
    }

    /**
     * @return true if is unlocked by user manually.
     */
    public boolean isUnlocked() {
        // A desktop with no passcode always counts as unlocked. A protected one counts as unlocked
        // only after its record has been marked verified.
        if (records == null || entity == null) {
            return false;
        }
        if (!entity.hasPasscode()) {
            return true;
        }

        // 1. check if record does exist
        PasscodeEntry record = findRecord();
        if (record != null) {
            return record.isVerified();
        }

        return false;
    }

    /**
     * Update timestamp for latest operation.
     */
    public void touchRecord() {
        if (records == null || entity == null) {
            return;
        }
        if (!entity.hasPasscode()) {
            return;
        }

        // 1. check if record does exist
        PasscodeEntry record = findRecord();
        // 2. update timestamp for existing record
        if (record != null) {
            long timestamp = System.currentTimeMillis();
            record.setTimestamp(timestamp);
        }
    }

    /**
     * Cache passcode for specified entity.
     * @param passcode Passcode of the entity.
     */
    public void savePasscode(String passcode) {
        if (entity == null || !entity.hasPasscode()) {
            return;
        }
        if (records == null) {
            records = new ArrayList<>();
        }

        String key = entity.getName();
        // 1. check if record does exist
        PasscodeEntry record = findRecord();

        if (org.apache.commons.lang3.StringUtils.isEmpty(passcode)) {
            if (record != null) {
                records.remove(record);
            }
            return;
        }
        // 2. update cache.
        if (record == null) {
            record = new PasscodeEntry();
            records.add(record);
        }
        record.setKey(key);
        record.setPasscode(passcode);
        record.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Specify if cached passcode is verified.
     * @param verified true if passcode is correct. otherwise, false.
     */
    public void updateVerified(boolean verified) {
        if (records == null || entity == null || !entity.hasPasscode()) {
            return;
        }

        // 1. check if record does exist
        PasscodeEntry record = findRecord();

        // 2. update verification
        if (record == null) {
            return;
        }

        // The record is replaced rather than changed in place, which also renews its timestamp, so
        // marking a passcode verified or rejected restarts the timeout.
        PasscodeEntry newRecord = new PasscodeEntry();
        newRecord.setKey(record.getKey());
        newRecord.setTimestamp(System.currentTimeMillis());
        newRecord.setPasscode(record.getPasscode());
        newRecord.setVerified(verified);
        records.remove(record);
        records.add(newRecord);
    }
}
