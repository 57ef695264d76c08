/*
 * Plain holder for one parsed command result: a command with its content, description and tip,
 * plus an optional reminder given by a flag and a time string.
 */
package com.dravelio.glasses.ai.chat.bean;

public class GallaLinInfo {
    private String command;
    private String content;
    private String description;
    private boolean has_reminder;
    /**
     * Kept as an unparsed string; nothing here checks it against has_reminder.
     */
    private String remind_time;
    private String tip;

    public final String getCommand() {
        return this.command;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getRemindTime() {
        return this.remind_time;
    }

    public final String getTip() {
        return this.tip;
    }

    /**
     * Returns the has_reminder field; the getter and setter use camel-case names while the field
     * keeps its underscore.
     */
    public final boolean getHasReminder() {
        return this.has_reminder;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setHasReminder(boolean hasReminder) {
        this.has_reminder = hasReminder;
    }

    public final void setRemindTime(String remindTime) {
        this.remind_time = remindTime;
    }

    public final void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public final String toString() {
        // Prints every field, but lists remind_time and has_reminder before description and tip,
        // unlike the declaration order.
        return "GallaLinInfo{command='" + this.command + "', content='" + this.content + "', remind_time='" + this.remind_time + "', has_reminder=" + this.has_reminder + ", description='" + this.description + "', tip='" + this.tip + "'}";
    }
}
