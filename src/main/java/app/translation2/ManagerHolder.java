/*
 * Immutable wrapper around one GlassesTranslationManager reference.
 */
package app.translation2;

public final class ManagerHolder {
    public final GlassesTranslationManager manager;

    public ManagerHolder(GlassesTranslationManager glassesTranslationManager) {
        this.manager = glassesTranslationManager;
    }
}
