/*
 * Tracks the lifecycle of one read-along session as a State together with start time, end time,
 * error message and final progress. Each instance gets a random UUID id and a start time at
 * construction. startConnecting resets startTime and clears endTime and the error, so one session
 * object can start a new attempt. pause acts only from CONNECTING, CONNECTED or LISTENING and
 * resume only from PAUSED; setState and the other setters apply without checks. stop and setError
 * stamp endTime.
 */
package com.dravelio.glasses.audio.zalvalix.data.bean;

import java.util.UUID;

/**
 * 提词会话数据类，表示一次完整的跟读会话
 */
public class PrompterSession {
    /**
     * Fixed at construction from a random UUID and never changed.
     */
    private final String sessionId;
    private int prompterContentId;
    private State state;
    private String languageCode;
    private long startTime;
    /**
     * 0 until stop or setError stamps it; startConnecting sets it back to 0.
     */
    private long endTime;
    private String errorMessage;
    private String prompterText;
    private int finalProgress;

    public enum State {
        IDLE,        // 空闲状态
        CONNECTING,  // 连接中
        CONNECTED,   // 已连接
        LISTENING,   // 听写中
        PAUSED,      // 已暂停
        STOPPED,     // 已停止
        ERROR        // 错误状态
    }

    public PrompterSession() {
        this.sessionId = UUID.randomUUID().toString();
        this.state = State.IDLE;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Chains to this() first so the id, IDLE state and start time are set before the content
     * fields.
     */
    public PrompterSession(int prompterContentId, String prompterText, String languageCode) {
        this();
        this.prompterContentId = prompterContentId;
        this.prompterText = prompterText;
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public State getState() {
        return state;
    }

    public boolean isActive() {
        return state == State.CONNECTING || state == State.CONNECTED || state == State.LISTENING;
    }

    public void setConnected() {
        this.state = State.CONNECTED;
    }

    public void setError(String errorMessage) {
        this.state = State.ERROR;
        this.errorMessage = errorMessage;
        this.endTime = System.currentTimeMillis();
    }

    public void setListening() {
        this.state = State.LISTENING;
    }

    /**
     * No-op outside the active states, e.g. from IDLE, STOPPED or ERROR.
     */
    public void pause() {
        if (isActive()) {
            this.state = State.PAUSED;
        }
    }

    /**
     * Always returns to LISTENING, even when the pause came from CONNECTING or CONNECTED.
     */
    public void resume() {
        if (this.state == State.PAUSED) {
            this.state = State.LISTENING;
        }
    }

    public void setPrompterText(String prompterText) {
        this.prompterText = prompterText;
    }

    /**
     * Bypasses the pause and resume rules and leaves all timestamps untouched.
     */
    public void setState(State state) {
        this.state = state;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void startConnecting() {
        this.state = State.CONNECTING;
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.errorMessage = null;
    }

    public void stop(int finalProgress) {
        this.state = State.STOPPED;
        this.endTime = System.currentTimeMillis();
        this.finalProgress = finalProgress;
    }

    @Override
    public String toString() {
        // Leaves out endTime, errorMessage and prompterText.
        return "PrompterSession{" +
               "sessionId='" + sessionId + '\'' +
               ", prompterContentId=" + prompterContentId +
               ", state=" + state +
               ", languageCode='" + languageCode + '\'' +
               ", startTime=" + startTime +
               ", finalProgress=" + finalProgress +
               '}';
    }
}
