/*
 * Declares the audio side of the roster contract: a one-shot callback for when audio ends,
 * callbacks for roster updates and departures, and JoinConfig, whose muted flag decides whether
 * audio is joined muted.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioRoster;
import com.belrazo.meetsdk.Roster;

import java.util.List;

public interface AudioProvider extends Roster {

    interface AudioEndListener {
        void onAudioEnded(Roster roster);
    }

    interface RosterListener {
        void onRostersUpdated(List<AudioRoster> rosters);

        void onRostersLeft(List<AudioRoster> rosters);
    }

    class JoinConfig {
        public boolean muted;

        @Override
        public String toString() {
            return "isMute=" + muted;
        }
    }
}
