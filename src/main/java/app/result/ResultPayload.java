package app.result;

/**
 * The result that app.text2.ResultCallback hands over with its flow manager. No caller reads a
 * member of it.
 */
public final class ResultPayload {
}
