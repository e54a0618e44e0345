/*
 * Lists BlockedPage entries in a RecyclerView, each row showing a one-letter thumbnail, a title
 * and a link. A tap removes the entry after a confirmation dialog, and a long press removes it
 * without asking. Each holder remembers the BlockedPage it was bound to, so both actions remove
 * that object and then refresh the whole list through the adapter reference set in init. When a
 * confirmed removal leaves no items, the RecyclerView is hidden and emptyLayout is shown.
 */
package com.peldevia.makilite.utils

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.peldevia.makilite.R
import com.peldevia.makilite.lovely.LovelyStandardDialog

import es.dmoral.toasty.Toasty

/**
 * Adds and removes happen in place on blockedPages, so any other holder of that same list
 * sees every change.
 */
class BlockedPagesAdapter(
    private val context: Context,
    val blockedPages: ArrayList<BlockedPage>,
    val recyclerView: RecyclerView,
    val emptyLayout: LinearLayout
) :
    RecyclerView.Adapter<BlockedPagesAdapter.ViewHolderBookmark>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Assigned to this in the init block at the end of the class, and used by the inner holders to
     * call notifyDataSetChanged.
     */
    private var adapter: BlockedPagesAdapter

    /**
     * Appends at the end and redraws every row, without checking whether an equal page is already
     * listed.
     */
    fun addItem(page: BlockedPage) {
        blockedPages.add(page)
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return blockedPages.size
    }

    override fun onBindViewHolder(holder: ViewHolderBookmark, position: Int) {
        holder.bind(blockedPages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBookmark {
        val view = layoutInflater.inflate(R.layout.blockedpages_layout, parent, false)
        return ViewHolderBookmark(view)
    }

    inner class ViewHolderBookmark(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        /**
         * Replaced on every bind, so the click handlers always act on the entry this row currently
         * shows.
         */
        private lateinit var blockedPage: BlockedPage
        private val title: TextView
        private val link: TextView
        private val firstLetter: TextView
        private val bookmarkHolder: RelativeLayout


        init {
            bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder)
            title = itemView.findViewById(R.id.name)
            link = itemView.findViewById(R.id.link)
            firstLetter = itemView.findViewById(R.id.thumbnail)
        }

        fun bind(blockedPage: BlockedPage) {
            this.blockedPage = blockedPage
            // Takes the first character of the title, so an empty title would make substring throw
            // StringIndexOutOfBoundsException.
            firstLetter.text = blockedPage.title.substring(0, 1)
            title.text = blockedPage.title
            link.text = blockedPage.link
            // The holder is its own click and long-click listener, and these are attached again
            // each time the row is reused.
            bookmarkHolder.setOnClickListener(this)
            bookmarkHolder.setOnLongClickListener(this)

        }

        override fun onClick(v: View) {

            val removeDialog = LovelyStandardDialog(context)
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            // All three checks read themes_preference, and a missing key gives "", which leaves
            // the light colours unless night mode applies.
            val darkTheme = preferences.getString("themes_preference", "") == "darktheme"
            val bluegreyTheme = preferences.getString("themes_preference", "") == "bluegreydark"
            val redDarkTheme = preferences.getString("themes_preference", "") == "mreddark"
            val nightMode = preferences.getBoolean("auto_night", false)

            // Dark dialog colours for dark themes or automatic night mode
            if (darkTheme || bluegreyTheme || redDarkTheme || (nightMode && ThemeUtils.isNightTime(context))) {
                removeDialog.setBackgroundColorRes(R.color.drawer_back)
                removeDialog.setTopColorRes(R.color.drawer_back)
                removeDialog.setButtonsColorRes(R.color.colorPrimary)
            } else {
                removeDialog.setBackgroundColorRes(R.color.white)
                removeDialog.setTopColorRes(R.color.white)
                removeDialog.setButtonsColorRes(R.color.black)
            }

            removeDialog.setTitle(context.resources.getString(R.string.remove_keyword))
            removeDialog.setMessage(context.resources.getString(R.string.remove_keyword_summary))

            removeDialog.setPositiveButton(R.string.ok) {
                // remove compares using BlockedPage's equals and drops only the first match, and
                // returns false with no change if the page was already removed.
                blockedPages.remove(blockedPage)
                adapter.notifyDataSetChanged()
                // itemCount comes from the outer adapter, so this is the size of blockedPages
                // after the removal.
                if (itemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                }
                Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true)
                    .show()
            }
            // Cancel has no listener, so blockedPages is left as it was.
            removeDialog.setNegativeButton(R.string.cancel, null)
            removeDialog.show()
        }

        override fun onLongClick(v: View): Boolean {
            // Removes at once, and returning true consumes the long press so the confirmation
            // dialog does not open as well.
            blockedPages.remove(blockedPage)
            adapter.notifyDataSetChanged()
            Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            return true
        }
    }


    init {
        // As the last init step, this runs after layoutInflater is set and gives the holders their
        // adapter reference.
        this.adapter = this
    }

}
