package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * id and timestamp are fixed at construction, and every other field is set through setters. Only
 * text and code can be read back here.
 */
public final class RequestMessage implements Serializable {
    private final String id;
    private String description;
    private String code;
    private RequestStatus status;
    private String name;
    private String text;
    /**
     * The Date is stored as given and Date is mutable, so changes the caller makes to it later
     * show up here.
     */
    private final Date timestamp;
    /**
     * Stays 0 until setPriority is called.
     */
    private int priority;
    private String recipient;
    private String sender;
    private String note;
    private String subject;

    /**
     * description, code, name, priority, recipient, sender, note and subject keep their defaults
     * until their setters run.
     */
    public RequestMessage(final String id, final String text,
        final RequestStatus status, final Date timestamp) {
        super();
        this.id = id;
        this.text = text;
        this.status = status;
        this.timestamp = timestamp;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Set the name.
     * 
     * @param name the name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Set the code.
     * 
     * @param code the code
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * Set the description.
     * 
     * @param description the description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Set the priority.
     * 
     * @param priority the priority
     */
    public void setPriority(final int priority) {
        this.priority = priority;
    }

    /**
     * Set the subject.
     * 
     * @param subject the subject
     */
    public void setSubject(final String subject) {
        this.subject = subject;
    }

    /**
     * Set the sender.
     * 
     * @param sender the sender
     */
    public void setSender(final String sender) {
        this.sender = sender;
    }

    /**
     * Set the recipient.
     * 
     * @param recipient the recipient
     */
    public void setRecipient(final String recipient) {
        this.recipient = recipient;
    }

    /**
     * Set the note.
     * 
     * @param note the note
     */
    public void setNote(final String note) {
        this.note = note;
    }
}
