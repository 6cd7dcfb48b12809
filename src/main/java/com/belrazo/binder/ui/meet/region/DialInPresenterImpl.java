/*
 * Drives the dial-in screen from LiveMeetManager data. bindModel stores the saved selection before
 * any view exists. attachView picks which dial-in entry to show and pushes the location, meeting
 * id, participant number and password into the view. dialNumber turns a chosen phone number into a
 * dial string with pauses and sends it back through startDialing.
 */
package com.belrazo.binder.ui.meet.region;

import android.net.Uri;

import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {
    private static final String TAG = "d";

    private DialInView view;
    private String[] selection;

    /**
     * Builds the dial string: commas pause so the meeting id and then the participant number (when
     * known), each ending in an encoded "#", are keyed after the call connects.
     */
    @Override
    public void dialNumber(String number) {
        // Uri.encode turns "#" into "%23" so it survives as part of the tel: URI. For example,
        // number "+15550100", meeting id "123456789" and participant number 42 give
        // "+15550100,,,123456789%23,,42%23".
        String PAUSE = Uri.encode("#");
        String uri = number + ",,," + LiveMeetManager.getInstance().getMeetId() + PAUSE;
        if (LiveMeetManager.getInstance().getMyRoster() != null) {
            uri += ",," + LiveMeetManager.getInstance().getMyRoster().getParticipantNumber() + PAUSE;
        }
        Log.d(TAG, "Call " + uri);
        if (view != null) {
            view.startDialing(uri);
        }
    }

    @Override
    public void bindModel(String[] value) {
        this.selection = value;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(DialInView view) {
        this.view = view;
        List<KeyValue> list = LiveMeetManager.getInstance().getDialInNumbers();
        if (!list.isEmpty()) {
            // prefer the saved number, then the saved location, then the first enabled entry
            int selectIndex = -1;
            int index = 0;
            // Index 1 of the selection is matched against entry keys (numbers) and index 0 against
            // entry values (locations), the same order setLocation receives them in.
            if (selection != null && selection.length > 0) {
                for (KeyValue pair : list) {
                    if (StringUtils.equals(pair.getKey(), selection[1])) {
                        selectIndex = index;
                        break;
                    }
                    index++;
                }
                if (selectIndex == -1) {
                    index = 0;
                    for (KeyValue pair : list) {
                        if (StringUtils.equals(pair.getValue(), selection[0])) {
                            selectIndex = index;
                            break;
                        }
                        index++;
                    }
                }
            }

            // With no saved match, the first enabled entry is used, and if none is enabled, the
            // first entry.
            if (selectIndex == -1) {
                index = 0;
                for (KeyValue pair : list) {
                    if (pair.isEnabled()) {
                        selectIndex = index;
                        break;
                    }
                    index++;
                }
                if (selectIndex == -1) {
                    selectIndex = 0;
                }
            }
            // The value is passed as the location and the key as the number.
            view.setLocation(list.get(selectIndex).getValue(), list.get(selectIndex).getKey());
        }
        // The meeting id, participant number and password are set even when there are no dial-in
        // numbers; the last two only when the roster or meeting info exists.
        view.setMeetId(LiveMeetManager.getInstance().getMeetId());
        if (LiveMeetManager.getInstance().getMyRoster() != null) {
            view.setParticipantNumber(String.valueOf(LiveMeetManager.getInstance().getMyRoster().getParticipantNumber()));
        }
        if (LiveMeetManager.getInstance().getMeetInfo() != null) {
            view.setPassword(LiveMeetManager.getInstance().getMeetInfo().getPassword());
        }
    }

    @Override
    public void cleanup() {

    }
}
