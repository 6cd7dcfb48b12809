/*
 * Closable component whose Listener receives item selections and changes to checked and visible
 * state.
 */
package com.belrazo.mepsdk.social;

public interface SocialContract {

    public interface Listener {
        void onItemSelected(ChannelAdapter.ChannelItem channelItem);

        void setChecked(boolean z);

        void setVisible(boolean z);
    }

    void close();

    void setListener(Listener listener);
}
