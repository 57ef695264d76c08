/*
 * Builds an ActivityRecord from a JSONObject using a MediaFileHelper; malformed input surfaces as
 * JSONException.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.dravelio.glasses.home.media.utils.MediaFileHelper;

public interface RecordParser {
    ActivityRecord parse(MediaFileHelper helper, JSONObject jsonObject) throws JSONException;
}
