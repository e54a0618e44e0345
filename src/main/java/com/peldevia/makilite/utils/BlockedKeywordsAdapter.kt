/*
 * Shows the blocked keyword strings in a RecyclerView and lets the user remove them. The adapter
 * works directly on the postBlockedKeywords list it is given, so addItem and row removals change
 * the caller's list. Each row holder remembers the word it was last bound to. A tap asks for
 * confirmation in a dialog coloured to match the theme, while a long press removes the word at
 * once. When a confirmed removal empties the list, the recycler is hidden and emptyLayout is shown
 * in its place.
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

class BlockedKeywordsAdapter(
    private val context: Context,
    val postBlockedKeywords: ArrayList<String>,
    val recyclerView: RecyclerView,
    val emptyLayout: LinearLayout
) :
    RecyclerView.Adapter<BlockedKeywordsAdapter.ViewHolderBookmark>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Self reference, set by the init block at the end of the class, that the inner holders use to
     * refresh the list.
     */
    private var adapter: BlockedKeywordsAdapter

    fun addItem(keyword: String) {
        postBlockedKeywords.add(keyword)
        // Redraws the whole list rather than one inserted row, and add does not check for
        // duplicates.
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return postBlockedKeywords.size
    }

    override fun onBindViewHolder(holder: ViewHolderBookmark, position: Int) {
        holder.bind(postBlockedKeywords[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBookmark {
        val view = layoutInflater.inflate(R.layout.keywords_layout, parent, false)
        return ViewHolderBookmark(view)
    }

    inner class ViewHolderBookmark(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {

        /**
         * Set in bind before the listeners are attached, so onClick and onLongClick act on the
         * word currently shown in this row.
         */
        private lateinit var word: String
        private val title: TextView
        private val firstLetter: TextView
        private val bookmarkHolder: RelativeLayout


        init {
            bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder)
            title = itemView.findViewById(R.id.name)
            firstLetter = itemView.findViewById(R.id.thumbnail)
        }

        fun bind(word: String) {
            this.word = word
            title.text = word
            // The first character becomes the thumbnail, so an empty keyword would make substring
            // throw StringIndexOutOfBoundsException.
            firstLetter.text = word.substring(0, 1)
            // Listeners are attached again on each bind, and the holder handles both kinds of
            // click using the word field set above.
            bookmarkHolder.setOnClickListener(this)
            bookmarkHolder.setOnLongClickListener(this)

        }

        override fun onClick(v: View) {

            val removeDialog = LovelyStandardDialog(context)
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            // The three theme checks read the same key, and a missing key gives "", which matches
            // none of the dark themes.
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
                // Runs only when OK is pressed, and remove drops the first equal string, so of two
                // duplicate keywords only one goes.
                postBlockedKeywords.remove(word)
                adapter.notifyDataSetChanged()
                // itemCount is the outer adapter's getItemCount, which is the list size after the
                // removal.
                if (itemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                }
                Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true)
                    .show()
            }
            // Cancel has no listener, so the list is left unchanged.
            removeDialog.setNegativeButton(R.string.cancel, null)
            removeDialog.show()
        }

        override fun onLongClick(v: View): Boolean {
            // Removes without asking, and returning true consumes the long press so that no click
            // dialog follows.
            postBlockedKeywords.remove(word)
            adapter.notifyDataSetChanged()
            Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            return true
        }
    }


    init {
        // Runs after the property initializers above and gives the holders their adapter
        // reference.
        this.adapter = this
    }

}
