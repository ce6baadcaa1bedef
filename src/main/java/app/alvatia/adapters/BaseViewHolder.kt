/*
 * Base for view holders that fill their own views from an adapter position.
 */
package app.alvatia.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBind(position: Int)
}
