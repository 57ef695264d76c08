/*
 * Holds one recognition result message. The top-level fields carry the session, mode, timestamp
 * and error text, while the nested beans carry the recognized query and the answer. AnswerBean
 * turns its raw type and command strings into ASRResultType and VoiceCommand values. It may also
 * hold a CommandContentBean with parameters such as reminder time, languages or destination. The
 * nested beans have getters only, so nothing in this class writes their fields.
 */
package com.dravelio.glasses.ai.asr.bean;

import app.assistant.VoiceCommand;

import app.enhance.StateNames;

import androidx.annotation.Keep;


@Keep
public class ASRResultInfo {
    private AnswerBean answer;
    private String error_message;
    private String mode;
    private QueryBean query;
    private String session_id;
    private long timestamp;

    public AnswerBean getAnswer() {
        return this.answer;
    }

    public String getError_message() {
        return this.error_message;
    }

    public String getMode() {
        return this.mode;
    }

    public QueryBean getQuery() {
        return this.query;
    }

    public String getSession_id() {
        return this.session_id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setQuery(QueryBean query) {
        this.query = query;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * One answer piece with its type, command, text and position fields. The index field has no
     * getter and is read only by toString.
     */
    public static class AnswerBean {
        private String type;
        private String query_text;
        private String command;
        private CommandContentBean command_content;
        private String answer_text;
        private int index;
        private boolean end;
        private int sentence_id;

        public final String getQuery_text() {
            return this.query_text;
        }

        public final CommandContentBean getCommand_content() {
            return this.command_content;
        }

        public final String getAnswer_text() {
            return this.answer_text;
        }

        public final boolean isEnd() {
            return this.end;
        }

        public final int getSentence_id() {
            return this.sentence_id;
        }

        /**
         * Maps the raw type through ASRResultType.fromValue, so a null or unknown type gives NONE,
         * never null. For example, llm_chunk gives ANSWER_STREAM_CHUNK.
         */
        public final ASRResultType getResultType() {
            return ASRResultType.fromValue(this.type);
        }

        public final VoiceCommand getCommandType() {
            VoiceCommand voiceCommandValue;

            String command = this.command;
            // A null or empty command returns null before the switch, since a switch on a null
            // String would throw NullPointerException.
            if(command==null || command.isEmpty()){
                return null;
            }
            // Any command that starts with IMAGE, such as IMAGE_ABC, maps to IMAGE_RECOGNITION
            // before the switch, so the switch needs no IMAGE cases. The prefix test is
            // case-sensitive.
            if (command.startsWith("IMAGE")) {
                return VoiceCommand.IMAGE_RECOGNITION;
            }
            // Exact, case-sensitive matches. Each listed name maps to the VoiceCommand of the same
            // name except START_RECORDING, which maps to RECORDING. Unlisted strings, including
            // lowercase ones such as photo, fall to the default and return null.
            switch (command) {
                case "NAVIGATION_OPEN":
                    voiceCommandValue = VoiceCommand.NAVIGATION_OPEN;
                    break;
                case "START_RECORDING":
                    voiceCommandValue = VoiceCommand.RECORDING;
                    break;
                case "TRANSLATION_OPEN":
                    voiceCommandValue = VoiceCommand.TRANSLATION_OPEN;
                    break;
                case "MEMORY_TEXT":
                    voiceCommandValue = VoiceCommand.MEMORY_TEXT;
                    break;
                case "POWER_OFF":
                    voiceCommandValue = VoiceCommand.POWER_OFF;
                    break;
                case "MUSIC_NEXT":
                    voiceCommandValue = VoiceCommand.MUSIC_NEXT;
                    break;
                case "MUSIC_PLAY":
                    voiceCommandValue = VoiceCommand.MUSIC_PLAY;
                    break;
                case "MUSIC_PREV":
                    voiceCommandValue = VoiceCommand.MUSIC_PREV;
                    break;
                case "MUSIC_STOP":
                    voiceCommandValue = VoiceCommand.MUSIC_STOP;
                    break;
                case "MEMORY_IMAGE":
                    voiceCommandValue = VoiceCommand.MEMORY_IMAGE;
                    break;
                case "EXIT":
                    voiceCommandValue = VoiceCommand.EXIT;
                    break;
                case "PHOTO":
                    voiceCommandValue = VoiceCommand.PHOTO;
                    break;
                case "VIDEO":
                    voiceCommandValue = VoiceCommand.VIDEO;
                    break;
                case "VOLUME_UP":
                    voiceCommandValue = VoiceCommand.VOLUME_UP;
                    break;
                case "VOLUME_DOWN":
                    voiceCommandValue = VoiceCommand.VOLUME_DOWN;
                    break;
                case "ZALVALIX_OPEN":
                    voiceCommandValue = VoiceCommand.ZALVALIX_OPEN;
                    break;
                default:
                    voiceCommandValue = null;
                    break;
            }
            return voiceCommandValue;
        }

        @Override
        public final String toString() {
            // The final sentence_id and closing brace are passed with the builder to
            // StateNames.appendCodeToBuilder, whose String result is returned.
            return StateNames.appendCodeToBuilder(new StringBuilder("AnswerBean{type='").append(type)
                    .append("', query_text='").append(query_text).append("', command='").append(command)
                    .append("', command_content=").append(command_content)
                    .append(", answer_text='").append(answer_text)
                    .append("', index=").append(index)
                    .append(", end=").append(end)
                    .append(", sentence_id="), sentence_id, '}');
        }
    }

    /**
     * Parameters attached to a command answer; every field is read-only here, and has_reminder is
     * exposed as isHasReminder.
     */
    public static class CommandContentBean {
        private String command;
        private String content;
        private String remind_time;
        private boolean has_reminder;
        private String description;
        private String tip;
        private String category;
        private String source_lang;
        private String target_lang;
        private String destination;

        public final String getCommand() {
            return this.command;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getRemind_time() {
            return this.remind_time;
        }

        public final boolean isHasReminder() {
            return this.has_reminder;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getTip() {
            return this.tip;
        }

        public final String getCategory() {
            return this.category;
        }

        public final String getSource_lang() {
            return this.source_lang;
        }

        public final String getTarget_lang() {
            return this.target_lang;
        }

        public final String getDestination() {
            return this.destination;
        }

        @Override
        public final String toString() {
            // Every string field is wrapped in single quotes, so a null one shows as 'null'.
            return new StringBuilder("CommandContentBean{command='").append(this.command).append("', content='").append(this.content).append("', remind_time='").append(this.remind_time).append("', has_reminder=").append(this.has_reminder).append(", description='").append(this.description).append("', tip='").append(this.tip).append("', category='").append(this.category).append("', source_lang='").append(this.source_lang).append("', target_lang='").append(this.target_lang).append("', destination='").append(this.destination).append("'}").toString();
        }
    }

    /**
     * Recognized query text with its sentence_id and end flag; all three fields are read-only in
     * this class.
     */
    public static class QueryBean {
        private int sentence_id;
        private String text;
        private boolean end;

        public final String getText() {
            return this.text;
        }

        public final boolean isEnd() {
            return this.end;
        }

        public final int getSentence_id() {
            return this.sentence_id;
        }
    }
}
