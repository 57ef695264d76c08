/*
 * Models one conversation entry with user text, attachment and assistant reply, each with its own
 * selection flag, plus a completed flag. It also holds screen state that the database does not
 * supply: an add-new flag, an AiNewEventStage, and flags for whether the assistant reply wait is
 * shown or has timed out. loadFromEvent copies only the stored fields and marks the entry as
 * finished and not new. The selection and waiting flags keep their values across reloads.
 */
package com.dravelio.glasses.home.ai.data.bean;

import android.text.TextUtils;

import com.dravelio.glasses.model.db.bean.AIEvent;

public class AiHistoryEvent {
    private Integer id;
    private Long date;
    private String user;
    private boolean isSelectedUser;
    private String attachment;
    private boolean isSelectedAttachment;
    private String assistant;
    private boolean isSelectedAssistant;
    private boolean completed;

    private boolean isAddNew;
    private AiNewEventStage stage;
    private boolean showAssistantWaiting;
    private boolean assistantWaitingExpired;

    /**
     * TextUtils.isEmpty is true for both null and "", so entries cleared by clearUser or
     * clearAttachment count as empty. A part that holds only spaces does not.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty(user)
                && TextUtils.isEmpty(attachment)
                && TextUtils.isEmpty(assistant);
    }

    public final boolean isCompleted() {
        return completed;
    }

    public final Long getDate() {
        return date;
    }

    public final Integer getId() {
        return id;
    }

    public final boolean isSelectedAssistant() {
        return isSelectedAssistant;
    }

    public final void setSelectedAssistant(boolean selectedAssistant) {
        isSelectedAssistant = selectedAssistant;
    }

    public final String getUser() {
        return user;
    }

    /**
     * This is the only setter for isAddNew and it only sets it to false; loadFromEvent also sets
     * it false.
     */
    public final void resetAddNew() {
        this.isAddNew = false;
    }

    public final AiNewEventStage getStage() {
        return stage;
    }

    public final void setStage(AiNewEventStage stage) {
        this.stage = stage;
    }

    /**
     * @return 是否显示助理回复等待
     */
    public final boolean isShowAssistantWaiting() {
        return showAssistantWaiting;
    }

    public final void setShowAssistantWaiting(boolean showAssistantWaiting) {
        this.showAssistantWaiting = showAssistantWaiting;
    }

    public final void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    /**
     * 助理等待超时
     */
    public final void expireAssistantWaiting() {
        // Only ever set to true; no method in this class clears it.
        this.assistantWaitingExpired = true;
    }

    public final boolean isAssistantWaitingExpired() {
        return assistantWaitingExpired;
    }

    public final void clearAttachment() {
        // Clearing uses "" rather than null; isEmpty treats the two the same.
        this.attachment = "";
    }

    public final void clearUser() {
        this.user = "";
    }

    public final String getAttachment() {
        return attachment;
    }

    public final void setSelectedAttachment(boolean selectedAttachment) {
        isSelectedAttachment = selectedAttachment;
    }

    public final void setSelectedUser(boolean selectedUser) {
        isSelectedUser = selectedUser;
    }

    public final String getAssistant() {
        return assistant;
    }

    public final boolean isSelectedUser() {
        return isSelectedUser;
    }

    public final boolean isSelectedAttachment() {
        return isSelectedAttachment;
    }

    /**
     * 从数据库中读取数据更新实体
     *
     * @param aiEvent 从数据库读取的对话数据
     */
    public final void loadFromEvent(AIEvent aiEvent) {
        // aiEvent must be non-null or the first getter call throws. id and date are boxed types
        // and can hold null.
        this.id = aiEvent.getId();
        this.date = aiEvent.getDate();
        this.user = aiEvent.getUser();
        this.attachment = aiEvent.getAttachment();
        this.assistant = aiEvent.getAssistant();
        this.completed = aiEvent.isCompleted();

        this.isAddNew = false;// 修改成不是新增
        this.stage = AiNewEventStage.STAGE_END;// 状态修改成结束
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AiHistoryEvent = {");
        sb.append("id = ").append(id);
        sb.append(", date = ").append(date);
        sb.append(", user = ").append(user);
        sb.append(", isSelectedUser = ").append(isSelectedUser);
        sb.append(", attachment = ").append(attachment);
        sb.append(", isSelectedAttachment = ").append(isSelectedAttachment);
        sb.append(", assistant = ")
                .append((!TextUtils.isEmpty(assistant) && assistant.length() > 50) ?
                        assistant.subSequence(0, 49) + "......" : assistant);
        sb.append(", isSelectedAssistant = ").append(isSelectedAssistant);
        sb.append(", completed = ").append(completed);
        sb.append('}');
        return sb.toString();
    }
}
