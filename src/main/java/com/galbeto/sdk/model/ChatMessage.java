/*
 * Plain message holder, filled either all at once by the four-argument constructor or field by
 * field through setters. The fields are protected so that MailMessage can read and write them
 * directly when it parcels itself.
 */
package com.galbeto.sdk.model;

/**
 * A message of a conversation: who sent it, its text and when. Chat-room messages are plain
 * ChatMessages; private mails are MailMessages.
 */
public class ChatMessage {

    protected String id;
    protected User sender;
    protected String body;
    protected long time;

    /**
     * Empty message for callers and subclasses that fill the fields through setters; until then
     * every field is null or 0.
     */
    public ChatMessage() {
    }

    public ChatMessage(String id, User sender, String body, long time) {
        this.id = id;
        this.sender = sender;
        this.body = body;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * @return the text, may be null
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
