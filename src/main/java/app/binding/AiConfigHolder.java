/*
 * Holds the single shared AiConfigHelper, created once with localConfigured set to false.
 */
package app.binding;

public abstract class AiConfigHolder {

    public static final AiConfigHelper instance;

    static {
        AiConfigHelper aIConfigHelper = new AiConfigHelper();

        aIConfigHelper.localConfigured = false;
        instance = aIConfigHelper;
    }
}
