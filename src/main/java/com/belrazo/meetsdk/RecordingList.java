package com.belrazo.meetsdk;

import java.util.List;

/**
 * This is for retrieve recording records.
 */
public interface RecordingList {

    /**
     * The RecordingListener is the interface to listen to the changes of the list.
     */
    interface RecordingListener {

        /**
         * Called after retrieving the records successfully.
         *
         * @param recordingList The recording list.
         * @param records The records of the session.
         */
        void onRecordsLoaded(RecordingList recordingList, List<ParticipantEntry> records);

        /**
         * This is callback to notify records changed.
         *
         * @param recordingList The recording list.
         * @param newRecords The new records.
         * */
        void onRecordsChanged(RecordingList recordingList, List<ParticipantEntry> newRecords);
    }

    /**
     * Deletes a specified record.
     *
     * @param recordId The record id.
     * @param callback Callback to inform when the delete was completed.
     *
     * @see Callback#onCompleted(Object)
     * @see Callback#onFailed(MeetError)
     */
    void deleteRecord(String recordId, Callback<Void> callback);

    /**
     * Returns the current records.
     *
     * @return The current records.
     * */
    List<ParticipantEntry> getRecords();

}
