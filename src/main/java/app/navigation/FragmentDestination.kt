/*
 * A navigation destination that also carries a class name, filled from XML attributes when
 * inflated and included in its string form, equality and hash code, so two destinations differing
 * only by class name stay distinct.
 */
package app.navigation

import android.content.Context
import android.util.AttributeSet

import navigation.Destination
import navigation.DestinationNavigator

class FragmentDestination(navigator: DestinationNavigator) : Destination(navigator) {
    var className: String? = null

    override fun toString(): String = super.toString() + " class=" + (className ?: "null")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Base destination fields must also match before the class names are compared.
        if (other == null || other !is FragmentDestination || !super.equals(other)) return false
        return className == other.className
    }

    override fun hashCode(): Int = 31 * super.hashCode() + (className?.hashCode() ?: 0)

    override fun onInflate(context: Context, attrs: AttributeSet) {
        super.onInflate(context, attrs)
        val attributes = context.getResources().obtainAttributes(attrs, StyleableAttrs.fragmentDestination)
        // Index 0 is the only attribute read; when it is absent, className keeps its earlier
        // value, which may be null.
        attributes.getString(0)?.let { className = it }
        attributes.recycle()
    }
}
