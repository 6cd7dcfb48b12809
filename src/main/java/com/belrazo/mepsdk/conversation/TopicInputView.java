/*
 * Lets a host read the entered topic and be told each time its validity changes.
 */
package com.belrazo.mepsdk.conversation;

public interface TopicInputView {

    interface TopicChangeListener {
        void onValidityChanged(boolean valid);
    }
    String getTopic();
    void setListener(TopicChangeListener topicChangeListener);
}
