package app.media2

// The value listener of a video panel (app.player.VideoPanel) that R8 merged into
// app.media2.TaggedDelegate: it shows the panel's value, formatted as a stabilize value, in the
// label of the panel's overlay. The panel, its overlay controller and the listener interface are
// not in the first commit, and nothing in the app registers this listener, so this file is left
// out of the build (build/excluded.txt).
import app.player.BaseVideoPanel
import app.player.VideoPanel
import com.dravelio.glasses.home.media.stabilize.StabilizeFormatter

internal class TaggedDelegateVideoPanel(@JvmField val target: Any?) {
    fun onValueChanged() {
        val panel: BaseVideoPanel = target as VideoPanel
        val text = StabilizeFormatter.format(panel.value)
        val controller = panel.overlayController
        // The label is updated only if the overlay controller, its binding and the label all
        // exist. Otherwise the value change is ignored.
        if (controller != null) {
            val binding = controller.binding
            if (binding != null) {
                binding.label?.setText(text)
            }
        }
    }
}
