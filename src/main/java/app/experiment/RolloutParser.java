package app.experiment;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge3.CallbackHub;
import app.json.writer.JsonWriterBuilder;

/**
 * A utility class for parsing JSON rollout strings into {@link RolloutParameter} instances.
 * Expects JSON keys: rolloutId, parameterKey, parameterValue, variantId, templateVersion.
 */
public abstract class RolloutParser {

  /** Adapter hub with the rollout types registered. */
  public static final CallbackHub jsonAdapter;

  static {
    // Both the parser class and the parameter class are registered to the same adapter instance.
    JsonWriterBuilder builder = new JsonWriterBuilder();
    builder.add(RolloutParser.class, ParameterAdapter.instance);
    builder.add(RolloutParameter.class, ParameterAdapter.instance);
    jsonAdapter = new CallbackHub(builder, 14);
  }

  /**
   * Parses a JSON string containing rollout data and constructs a {@link RolloutParameter} object.
   *
   * @param rolloutJson A JSON string with required rollout fields.
   * @return A {@link RolloutParameter} instance initialized from the JSON string.
   * @throws JSONException If the JSON is malformed or required fields are missing.
   */
  public static RolloutParameter parseRollout(String rolloutJson) throws JSONException {
    JSONObject jsonObject = new JSONObject(rolloutJson);

    // Each getter throws JSONException when its key is absent, so one missing field fails the
    // whole parse; no field gets a default.
    String rolloutId = jsonObject.getString("rolloutId");
    String parameterKey = jsonObject.getString("parameterKey");
    String parameterValue = jsonObject.getString("parameterValue");
    String variantId = jsonObject.getString("variantId");
    long templateVersion = jsonObject.getLong("templateVersion");

    // Limit the value length to 256 characters
    if (parameterValue.length() > 256) {
      // Lengths count UTF-16 chars: a 300-char value keeps its first 256, while a 256-char value
      // is kept whole.
      parameterValue = parameterValue.substring(0, 256);
    }

    return new RolloutParameter(
        rolloutId,
        parameterKey,
        parameterValue,
        variantId,
        templateVersion
    );
  }
}
