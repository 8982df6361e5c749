/*
 * Gives RecyclerView holders shortcuts to the item view's context, resources and colors, and looks
 * up drawables by name among the application package's drawable resources.
 */
package ru.briberia.android.ui.base

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.briberia.android.BribeRiaApp

/**
 * Base abstract viewHolder
 */

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Taken once from the item view at construction.
     */
    val context: Context = itemView.context
    
    val resources: Resources
        get() = context.resources

    /**
     * An unknown id ends in NullPointerException, never null.
     */
    fun <T : View?> findViewById(resId: Int): T {
        return itemView.findViewById<T>(resId)
            ?: throw NullPointerException("Can't find view by id")
    }

    fun getColor(color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    /**
     * Returns resource id by resource name
     * @param name - resource name
     * @return resource id
     */

    fun getResourceIdByName(name: String): Int {
        // getIdentifier returns 0 when no drawable has this name.
        return resources.getIdentifier(
            name,
            "drawable",
            BribeRiaApp.app().packageName
        )
    }

    /**
     * The !! turns a null lookup into NullPointerException, so callers get a Drawable or an
     * exception.
     */
    fun getDrawable(name: String): Drawable {
        return ContextCompat.getDrawable(
            context, resources.getIdentifier(
                name,
                "drawable",
                BribeRiaApp.app().packageName
            )
        )!!
    }

}
