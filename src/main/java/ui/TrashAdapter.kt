/*
 * Binds trashed items to grid tiles or list rows, the layout chosen once by the constructor flag,
 * and loads each thumbnail with Glide from the item's locked file, showing a file icon until it
 * loads. Taps pass the item and its row view to the listener set afterwards.
 */
package ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import core.TrashItem
import inno.filelocker.R
import java.io.File
import valtavio.commonutils.StorageUtils

/** The trash as a grid of tiles or a list of rows; a tap goes to the click listener. */
class TrashAdapter(private val context: Context, items: ArrayList<TrashItem>, private val grid: Boolean) :
    RecyclerView.Adapter<TrashAdapter.Holder>() {

    /**
     * A copy, so later changes to the caller's list do not reach the adapter.
     */
    private var items: List<TrashItem> = ArrayList(items)
    private var clickListener: ((TrashItem, View) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.trash_thumbnail)
        val name: TextView = view.findViewById(R.id.trash_name)
        val selection: ImageView = view.findViewById(R.id.imageViewOptionSelection)
        val details: ImageView = view.findViewById(R.id.btnDetails)
    }

    fun isGrid(): Boolean = grid

    fun updateItems(items: ArrayList<TrashItem>) {
        // Swaps in a fresh copy without notifying the view; the caller triggers the redraw.
        this.items = ArrayList(items)
    }

    fun setOnItemClickListener(listener: (TrashItem, View) -> Unit) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(if (grid) R.layout.trash_grid_item else R.layout.trash_list_item, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // For an item path photos/a.jpg the file is <root>/.valtavio/photos/a.jpg, the root being
        // found from that same path.
        val file = File(StorageUtils.findStorageRootByName(item.getPath()) + "/.valtavio/" + item.getPath())
        Glide.with(context).load(file).centerCrop().placeholder(R.drawable.ic_file).into(holder.thumbnail)
        // A selected item shows both the selection marker and the details button; an unselected
        // one hides both.
        val state = if (item.isSelected()) View.VISIBLE else View.GONE
        holder.selection.visibility = state
        holder.details.visibility = state
        // Set on every bind, so a tap reports the item now at this position; with no listener set,
        // taps do nothing.
        holder.itemView.setOnClickListener { clickListener?.invoke(item, it) }
    }
}
