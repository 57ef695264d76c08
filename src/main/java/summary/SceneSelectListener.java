/*
 * Single-method callback taking a scene string; SummaryDialog keeps one in its listener field.
 */
package summary;

public interface SceneSelectListener {
    void onSceneSelected(String scene);
}
