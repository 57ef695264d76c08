/*
 * A data holder for one AI chat or command exchange, holding the user text, any attachment and the
 * assistant reply, along with the time it was created, the device address and a completion flag.
 * The reply can be built up piece by piece with appendAssistant, and isEmpty tells whether any of
 * the three texts has content.
 */
package com.dravelio.glasses.model.db.bean;

import app.binding.DeviceCache;

import android.text.TextUtils;

import app.util4.ImageCropUtil;

public class AIEvent {
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_COMMAND = 2;
    /**
     * Milliseconds since the epoch, captured when the object is constructed unless setDate
     * replaces it.
     */
    private Long date = System.currentTimeMillis();
    /**
     * Meant to hold TYPE_CHAT or TYPE_COMMAND, but it is an Integer and stays null until set.
     */
    private Integer type;
    private String attachment;
    private String user;
    private String assistant;
    /**
     * The current value is copied once, at construction; later changes to
     * DeviceCache.getPref("device_address") do not affect this event.
     */
    private String address = DeviceCache.getPref("device_address");
    /**
     * Null until assigned through setId.
     */
    private Integer id;

    /**
     * Starts false, so a new event counts as not completed.
     */
    private boolean completed;

    /**
     * The null check avoids string concatenation turning a null reply into "null..."; for example,
     * appending "Hi" and then " there" gives "Hi there".
     */
    public void appendAssistant(String appendText) {
        if (this.assistant == null) {
            this.assistant = appendText;
        } else {
            this.assistant = this.assistant + appendText;
        }
    }

    /**
     * Whether the user, attachment and assistant texts are all empty.
     * @return true if yes
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so a freshly built event with no texts set
        // returns true.
        return TextUtils.isEmpty(this.user) && TextUtils.isEmpty(this.attachment) && TextUtils.isEmpty(this.assistant);
    }

    public String getAddress() {
        return this.address;
    }

    public String getAssistant() {
        return this.assistant;
    }

    public String getAttachment() {
        return this.attachment;
    }

    public Long getDate() {
        return this.date;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getType() {
        return this.type;
    }

    public String getUser() {
        return this.user;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Strings are shown in single quotes, and unset fields print as null.
        return "AIEvent{id=" + this.id + ", date=" + this.date + ", type=" + this.type + ", user='" + this.user + "', attachment='" + this.attachment + "', assistant='" + this.assistant + "', address='" + this.address + "', completed=" + this.completed + '}';
    }
}
