/*
 * Shows a fixed list of help questions as expandable rows, each with a title, an answer and an
 * illustration sized to the screen width. onCreate computes one image size, fills items and
 * attaches HelpListAdapter to the ListView. The adapter draws each row from its HelpItem, and
 * ItemClickListener toggles isOpened together with the tapped row's details block. Because the
 * open state lives in the shared HelpItem objects, recycled rows redraw with the right state. The
 * last row is styled differently and opens an external FAQ page instead of expanding.
 */
package kk.baseui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import databinding.ItemHelpBinding
import inno.filelocker.R
import utils.AppUtils

class HelpActivity : BaseActivity() {

    /**
     * Shared by the adapter and the click listener, and ListView positions index straight into it.
     */
    private val items = ArrayList<HelpItem>()
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var adapter: HelpListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val mToolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(mToolbar)

        setActionBarIconGone(supportActionBar)

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.setText(getString(R.string.menu_help))
        val listView = findViewById<ListView>(R.id.list_view)
        listView.setOnItemClickListener(ItemClickListener())
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels

        // Images take nine tenths of the screen width using integer division, so a 1080 px screen
        // gives 1080 - 108 = 972.
        imageWidth = screenWidth - screenWidth / 10
        imageHeight = getScaledHeight(imageWidth)

        items.clear()
        items.add(HelpItem("How to remove ads?",
                "Click 'Go Premium' button in the menu screen, it will guide you to the payment method.", R.drawable.help_remove_ads,
                false))
        items.add(HelpItem("How to hide files?",
                "Click '+' button on the home screen where you will get options to add new albums and import photos and videos.", R.drawable.help_hide_image,
                false))

        items.add(HelpItem("Prevent loss of hidden files",
                "1. Cleaning apps may prompt to delete Vault files, Please proceed with caution.\n"
                        + "2. Do not pull out sdcard with hidden files.\n"
                        + "3. Do not uninstall Vault, uninstall may cause loss of files.",
                R.drawable.help_unhide_image, false))

        items.add(HelpItem("Checkout more FAQ", "", R.drawable.help_faq, false))

        adapter = HelpListAdapter()
        listView.adapter = adapter
    }

    /**
     * Decodes only the bounds of help_faq, since inJustDecodeBounds loads no pixels, and scales
     * its height to the given width. A 600x400 image at width 972 gives 400 / 600 * 972 = 648.
     * Every row's image uses this one ratio, whatever drawable it shows.
     */
    private fun getScaledHeight(width: Int): Int {
        val scaledHeight: Int
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        BitmapFactory.decodeResource(resources, R.drawable.help_faq, options)
        scaledHeight = (options.outHeight.toFloat() / options.outWidth * width).toInt()
        return scaledHeight
    }

    /**
     * isOpened is mutable so that a tap can record the expansion, and getView reads it each time
     * the row is drawn.
     */
    data class HelpItem(val title: String, val description: String, val resId: Int, var isOpened: Boolean)

    private inner class HelpListAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        private inner class ViewHolder(val binding: ItemHelpBinding)

        /**
         * A recycled row reuses the ViewHolder kept in its tag, and a new row is inflated with its
         * holder stored there. Every field is then set again from the item, because a recycled
         * view still carries the previous row's content.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            if (convertView == null)
            {
                holder = ViewHolder(ItemHelpBinding.inflate(layoutInflater, parent, false))
                view = holder.binding.root
                view.tag = holder
            }
            else
            {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val item = items[position]

            holder.binding.titleText.text = item.title
            holder.binding.descriptionText.text = item.description
            holder.binding.helpImage.layoutParams.width = imageWidth
            holder.binding.helpImage.layoutParams.height = imageHeight
            holder.binding.helpImage.setImageResource(item.resId)
            /**
             * Both branches set visibility and icon, so a recycled row never keeps another row's
             * expanded state.
             */
            if (item.isOpened)
            {
                holder.binding.detailsBlock.visibility = View.VISIBLE
                holder.binding.expandIcon.setImageResource(R.drawable.ic_remove_white_36px)
            }
            else
            {
                holder.binding.detailsBlock.visibility = View.GONE
                holder.binding.expandIcon.setImageResource(R.drawable.ic_add_18dp)
            }

            /**
             * The last row gets a grey title bar with white text, and the others get a white bar
             * with black text. Both branches set the colours so that recycled views do not keep
             * the wrong style.
             */
            if (position == items.size - 1)
            {
                holder.binding.titleBar.setBackgroundColor(Color.parseColor("#c2bcbc"))
                holder.binding.titleText.setTextColor(-0x1)
            }
            else
            {
                holder.binding.titleBar.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.binding.titleText.setTextColor(-0x1000000)
            }

            return view
        }
    }

    private inner class ItemClickListener : AdapterView.OnItemClickListener {

        /**
         * Tapping the last row calls shouldLoadAds(false) and then opens the FAQ page through a
         * VIEW intent. If no app can handle it, the exception is caught and a toast is shown
         * instead.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            if (position == items.size - 1)
            {
                try {
                    shouldLoadAds(false)
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse("http://www.appmaker.example/faq.php")))
                } catch (e: Exception) {
                    AppUtils.showToast(this@HelpActivity, R.string.error_no_activity)
                }

            }
            else
            {
                // Other rows toggle the stored flag and the tapped view's details block and icon
                // directly, so the change appears without notifying the adapter. The flag keeps the state
                // for when the row is drawn again.
                val item = adapter!!.getItem(position) as HelpItem
                val detailsBlock = view.findViewById<RelativeLayout>(R.id.details_block)
                val expandIcon = view.findViewById<ImageView>(R.id.expand_icon)
                if (item.isOpened)
                {
                    detailsBlock.visibility = View.GONE
                    expandIcon.setImageResource(R.drawable.ic_add_18dp)
                    item.isOpened = false
                }
                else
                {
                    detailsBlock.visibility = View.VISIBLE
                    expandIcon.setImageResource(R.drawable.ic_remove_white_36px)
                    item.isOpened = true
                }
            }
        }
    }

}
