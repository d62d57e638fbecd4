/*
 * Binds Speaker records into card rows showing title, description, duration, a read-state
 * background and a favourite toggle, and passes row taps to listener and favourite and delete
 * actions to actionListener. In type 2 and type 3 lists the delete button takes the row out of
 * filteredSpeakers at once and shows an undo Snackbar. The listener action for the type runs only
 * when that Snackbar is dismissed without undo. The fields speaker, recentlyDeletedItemPosition
 * and wasUndone carry state from the delete click to undoDelete and the dismiss callback.
 * getFilter swaps filteredSpeakers for the speakers whose names match a query.
 */
package com.cyredex.naspeakers.ui.tools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.db.Speaker
import com.cyredex.naspeakers.data.db.SpeakerDao
import com.cyredex.naspeakers.data.db.SpeakerDatabase
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.databinding.RecyclerviewSpeakerHistoryDownloadsBinding
import java.util.Locale

/**
 * type selects the delete behaviour: 2 ends in onRemoveFromHistory and 3 ends in onDeleteFile, and
 * the dismiss callback also maps 1 to onRemoveFromFavourites.
 */
class HistoryDownloadsRecyclerViewAdapter(private val speakers: ArrayList<Speaker>, private val type: Int? = null,
                                          private val listener: RecyclerViewClickListener,
                                          private val actionListener: OnSpeakerActionListener
): RecyclerView.Adapter<HistoryDownloadsRecyclerViewAdapter.SpeakersViewHolder>(), Filterable {
    /**
     * Starts as the same list object as speakers, so removals and undo inserts also change
     * speakers until a non-empty filter swaps in a new list.
     */
    var filteredSpeakers: ArrayList<Speaker> = speakers

    // Undo delete
    private var recentlyDeletedItem: String? = null
    private var recentlyDeletedItemPosition: Int = 0
    private var wasUndone: Boolean = false
    private lateinit var speaker: Speaker
    private lateinit var db: SpeakerDao
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before any onBindViewHolder call that
     * uses them.
     */
    private lateinit var context: Context

    override fun getItemCount(): Int {
        return filteredSpeakers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakersViewHolder {
        context = parent.context
        val binding = RecyclerviewSpeakerHistoryDownloadsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        db = SpeakerDatabase.getInstance(context).getSpeakerDao()
        return SpeakersViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SpeakersViewHolder, position: Int) {
        // Every read below indexes filteredSpeakers, the list whose size getItemCount reports.
        val adapterPosition = holder.absoluteAdapterPosition

        // Null fields fall back to 0 or an empty string, so a partial Speaker still binds.
        val trackId = filteredSpeakers[adapterPosition].id ?: 0
        val trackTitle = filteredSpeakers[adapterPosition].name ?: ""
        val trackDescription = filteredSpeakers[adapterPosition].description ?: ""
        val trackPath = filteredSpeakers[adapterPosition].url ?: ""
        val seekToPosition = filteredSpeakers[adapterPosition].position ?: 0
        // This is a var so the favourite click listeners can update it; model below keeps the
        // value from bind time.
        var isFavourite = filteredSpeakers[adapterPosition].isFavourite == true
        val isRead = filteredSpeakers[adapterPosition].isRead == true

        val colorIsRead = ContextCompat.getColor(context, R.color.speaker_is_read_color)
        val colorRegular = ContextCompat.getColor(context, R.color.surface_main)
        val model = TrackDataModel(trackId.toLong(), trackTitle, trackDescription, trackPath, isFavourite)

        // Show the favourite state.
        if (isFavourite) {
            holder.binding.favouritesListUnchecked.visibility = View.INVISIBLE
            holder.binding.favouritesListChecked.visibility = View.VISIBLE
        } else {
            holder.binding.favouritesListChecked.visibility = View.INVISIBLE
            holder.binding.favouritesListUnchecked.visibility = View.VISIBLE
        }

        holder.binding.speakerTitle.text = trackTitle
        holder.binding.speakerSubTitle.text = trackDescription
        holder.binding.speakerDuration.text = filteredSpeakers[adapterPosition].trackDuration

        // Passes the Speaker's saved playback position, not the adapter index.
        holder.binding.root.setOnClickListener {
            // Tints the card as read as soon as it is tapped, without waiting for a rebind.
            holder.binding.speakerCardView.setCardBackgroundColor(colorIsRead)
            Log.d("LOG_HistoryDownloadsRecyclerViewAdapter", "onTrackClicked: ${model.name}")
            listener.onRecyclerViewItemClick(holder.binding.root, model, seekToPosition.toLong())
        }

        // Both branches set a colour because a recycled view would otherwise keep the previous
        // row's background.
        if (isRead) {
            holder.binding.speakerCardView.setCardBackgroundColor(colorIsRead)
        } else {
            holder.binding.speakerCardView.setCardBackgroundColor(colorRegular)
        }

        //------------------ Favourite actions ----------------------------------------------------
        holder.binding.favouritesListUnchecked.setOnClickListener {
            holder.binding.favouritesListUnchecked.visibility = View.INVISIBLE
            holder.binding.favouritesListChecked.visibility = View.VISIBLE
            addToFavourites(trackPath)
            isFavourite = true
            Toast.makeText(context, "$trackTitle added to favourites", Toast.LENGTH_SHORT).show()
        }

        holder.binding.favouritesListChecked.setOnClickListener {
            holder.binding.favouritesListChecked.visibility = View.INVISIBLE
            holder.binding.favouritesListUnchecked.visibility = View.VISIBLE
            removeFromFavourites(trackPath)
            isFavourite = false
            Toast.makeText(context, "$trackTitle removed from favourites", Toast.LENGTH_SHORT).show()
        }

        //------------------ History actions ------------------------------------------------------
        if (type == 2) {
            // The delete listener is attached only for types 2 and 3.
            holder.binding.historyDeleteButton.setOnClickListener { view ->
                speaker = filteredSpeakers[adapterPosition]
                filteredSpeakers.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
                // Rebinds the rows that shifted up. For example, deleting index 1 of five rows
                // leaves four, and indices 1 to 3 now hold different speakers.
                notifyItemRangeChanged(adapterPosition, filteredSpeakers.size)

                // Records what undoDelete needs to put the row back where it was.
                recentlyDeletedItem = trackPath
                recentlyDeletedItemPosition = adapterPosition

                // The history entry itself is removed later, in the Snackbar dismiss callback, and
                // only if undo was not pressed.
                showSnackBar(view, trackPath, "$trackTitle removed from history")
            }
        }

        // ------------------- Downloads actions ---------------------------------------------------
        if (type == 3) {
            holder.binding.historyDeleteButton.setOnClickListener { view ->
                speaker = filteredSpeakers[adapterPosition]
                filteredSpeakers.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
                notifyItemRangeChanged(adapterPosition, filteredSpeakers.size)

                recentlyDeletedItem = trackPath
                recentlyDeletedItemPosition = adapterPosition

                // As with history, deleteFile runs only once the Snackbar is dismissed without
                // undo.
                showSnackBar(view, trackPath, "$trackTitle was deleted")
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private fun addToFavourites(url: String) {
        actionListener.onAddToFavourites(url)
    }

    private fun removeFromFavourites(url: String) {
        actionListener.onRemoveFromFavourites(url)
    }

    private fun removeFromHistory(url: String) {
        actionListener.onRemoveFromHistory(url)
    }

    private fun deleteFile(url: String) {
        actionListener.onDeleteFile(url)
    }

    // Initializing the Snackbar and adding behavior to the buttons inside it.
    private fun showSnackBar(view: View, url: String, message: String) {
        // LENGTH_LONG gives the user a few seconds to press undo before the deferred action runs.
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

        snackbar
            .setAction(context.getString(R.string.undo_text)) {
                // Snackbar runs the action click before it dismisses itself, so wasUndone is
                // already true when onDismissed checks it.
                undoDelete()
            }
            .setTextColor(Color.WHITE)
            .setBackgroundTint(Color.BLACK)
            .setActionTextColor(ContextCompat.getColor(context, R.color.lightBlue))

        val callback: Snackbar.Callback = object : Snackbar.Callback() {
            // When the Snackbar is dismissed, remove the item from the database.
            // This is invoked regardless of the event.
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                if (!wasUndone) {
                    // Remove the item from favourites in the database.
                    if (type == 1) {
                        removeFromFavourites(url)
                    }
                    // Remove the item from history in the database.
                    if (type == 2) {
                        removeFromHistory(url)
                    }
                    // Remove the file from the device's storage
                    if (type == 3) {
                        deleteFile(url)
                    }
                }
                // Reset so the next Snackbar starts with undo not yet pressed.
                wasUndone = false
            }
        }
        snackbar.addCallback(callback)
        snackbar.show()
    }

    // Restore the deleted item and update the current RecyclerView.
    // Set wasUndone to true in order to prevent the item from being removed from the DB.
    private fun undoDelete() {
        wasUndone = true
        // Puts the saved speaker back at its old index. Like the delete, this also changes
        // speakers while the two names refer to the same list.
        filteredSpeakers.add(recentlyDeletedItemPosition, speaker)
        notifyItemInserted(recentlyDeletedItemPosition)
        // Rebinds the rows from the restored index to the end, because they all shifted down by
        // one.
        notifyItemRangeChanged(recentlyDeletedItemPosition, filteredSpeakers.size)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty query returns the full speakers list itself rather than a copy.
                val charString = constraint.toString()
                // Runs on a worker thread, so the result reaches filteredSpeakers only in
                // publishResults, on the UI thread.
                val filtered = if (charString.isEmpty()) speakers else {
                    val filteredList = ArrayList<Speaker>()
                    // Matches are case-insensitive substrings: with "jo", a speaker named "John"
                    // matches, and speakers with a null name never match.
                    speakers.filter {
                        (it.name?.lowercase(Locale.ROOT)?.contains(charString.lowercase(Locale.ROOT)) == true)
                    }.forEach {
                        filteredList.add(it)
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Swaps in the filtered list and redraws every row, because the rows that changed
                // are not tracked.
                filteredSpeakers = results?.values as ArrayList<Speaker>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds the row binding so onBindViewHolder can reach every view in the row.
     */
    inner class SpeakersViewHolder(val binding: RecyclerviewSpeakerHistoryDownloadsBinding) : RecyclerView.ViewHolder(binding.root)
}
