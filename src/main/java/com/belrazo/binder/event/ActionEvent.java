/*
 * Event object that carries an action kind, a source id and the binder it concerns. The title,
 * subtitle and folder detail are optional and stay null until their setters run.
 */
package com.belrazo.binder.event;

import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;

public class ActionEvent {

    /**
     * Kinds of action an event can report, covering feed creation, meetings, folders and
     * whiteboards.
     */
    public enum EventType {
        FEED_CREATED,
        VOICE_MEET_NOW,
        VIDEO_MEET_NOW,
        MEET_SCHEDULED,
        CREATE_FOLDER,
        CREATE_WHITEBOARD,
    }

    private EventType event;
    private String sourceId;
    private UserBinder entity;

    private String title;
    private String subtitle;

    private Folder3 detail;

    /**
     * The id argument is kept as the source id.
     */
    public ActionEvent(EventType event, String id, UserBinder entity) {

        this.event = event;
        this.sourceId = id;
        this.entity = entity;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSourceId() {
        return sourceId;
    }

    public EventType getEvent() {
        return event;
    }

    public UserBinder getEntity() {
        return entity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Folder3 getDetail() {
        return detail;
    }

    public void setDetail(Folder3 item) {
        this.detail = item;
    }
}
