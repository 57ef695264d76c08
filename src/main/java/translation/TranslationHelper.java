/*
 * Formats translation status packets and sends them to the glasses using the languages held in
 * languageConfig.
 */
package translation;

import android.text.TextUtils;

import app.glasses.command.CommandSender;
import app.glasses.MainTranslator;
import app.avi.util.CommonHelpers;

import com.dravelio.glasses.conn.protos.TranslateStatus;

public final class TranslationHelper {

    public LanguageConfig languageConfig;
    public MainTranslator translator;

    /**
     * Keeps the part before the first hyphen, upper-cased. For example, "zh-HK" becomes "ZH" and
     * "fr" becomes "FR"; null or empty input gives an empty string.
     */
    public static String toBaseLanguage(String str_id) {
        if (TextUtils.isEmpty(str_id)) {
            return "";
        }
        if (str_id.contains("-")) {
            return str_id.split("-")[0].toUpperCase();
        } else {
            return str_id.toUpperCase();
        }
    }

    /**
     * Start and Prepare both read languageConfig, so it must be set before either state is sent;
     * other states only log it.
     */
    public final void sendTranslateState(TranslateStatus.TranslateState translateState) {
        CommonHelpers.logInfo("TranslationHelper, sendOWTranslateState, languageConfig = " + this.languageConfig);
        com.google.protobuf.GeneratedMessage message = null;
        if (translateState != TranslateStatus.TranslateState.TranslateStart) {
            if (translateState != TranslateStatus.TranslateState.TranslatePrepare) {
                message = TranslateStatus.newBuilder().setStatus(translateState).build();
            } else {
                // For Prepare with a target language set, both language fields are sent as
                // explicit empty strings; otherwise only the status is set.
                if (TextUtils.isEmpty(this.languageConfig.targetLanguage)) {
                    message = TranslateStatus.newBuilder().setStatus(translateState).build();
                } else {
                    TranslateStatus.Builder status = TranslateStatus.newBuilder().setStatus(translateState);
                    TranslateStatus.Builder originalLanguage = status.setOriginalLanguage("");
                    message = originalLanguage.setTranslatedLanguage("").build();
                }
            }
        } else {
            // Start carries base codes, so with original "en-US" and target "zh-HK" the packet
            // holds "EN" and "ZH".
            TranslateStatus.Builder status2 = TranslateStatus.newBuilder().setStatus(translateState);
            TranslateStatus.Builder originalLanguage2 =
                    status2.setOriginalLanguage(toBaseLanguage(this.languageConfig.originalLanguage));
            message = originalLanguage2
                    .setTranslatedLanguage(toBaseLanguage(this.languageConfig.targetLanguage)).build();
        }
        CommonHelpers.logInfo("TranslationHelper, sendOWTranslateState, status = " + message);
        CommandSender instance = CommandSender.getInstance();
        // The status payload is wrapped with the pair 6, 15 before it is sent without priority or
        // callback.
        byte[] bytes = packet.PacketBuilder.build(6, 15, message.toByteArray());
        instance.getClass();
        CommandSender.sendNormal(bytes);
    }
}
