package message

/**
 * The fields of a message under construction, by field number. A merge copies the other builder's
 * fields over this one's, so its values win; a copy starts from the same fields.
 */
class MessageBuilder {
    private val fields = LinkedHashMap<Int, Any?>()

    fun copy(): MessageBuilder {
        val copy = MessageBuilder()
        copy.fields.putAll(fields)
        return copy
    }

    fun merge(other: MessageBuilder): MessageBuilder {
        fields.putAll(other.fields)
        return this
    }
}
