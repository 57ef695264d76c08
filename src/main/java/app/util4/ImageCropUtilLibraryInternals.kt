package app.util4

import android.view.View
import androidx.navigation.NavController
import app.navigation.MiscMapper

/**
 * Library code that R8 merged into ImageCropUtil: androidx.navigation's findNavController(View)
 * (walk up the parents to the first view holding a NavController). androidx.navigation serves it
 * as Navigation.findNavController; nothing in the app calls this copy, so this file stays out of
 * the build (build/excluded.txt).
 */
fun findNavController(view: View): NavController {
    val parentMapper = MiscMapper(23)
    val parents = generateSequence<Any>(view) { parentMapper.invoke(it) }
    val controllerMapper = MiscMapper(24)
    val controllers = parents.map { controllerMapper.invoke(it) }.filterNotNull()
    val iterator = controllers.iterator()
    // The first controller found wins; none at all throws.
    return (if (!iterator.hasNext()) null else iterator.next() as NavController?)
        ?: throw IllegalStateException("View $view does not have a NavController set")
}
