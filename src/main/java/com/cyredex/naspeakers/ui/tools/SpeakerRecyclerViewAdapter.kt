package com.cyredex.naspeakers.ui.tools

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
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
import com.cyredex.naspeakers.databinding.RecyclerviewSpeakerBinding
import java.util.Locale

//class to handle RecyclerView items
class SpeakerRecyclerViewAdapter(
    private val speakers: ArrayList<Speaker>, //list to populate
    private val type: Int? = null, //if 1 then favourites, if 2 then history,
    //if 3 then files; removed items are dropped from the matching list
    //once the undo snackbar is dismissed
    private val listener: RecyclerViewClickListener,
    private val actionListener: OnSpeakerActionListener) :
    RecyclerView.Adapter<SpeakerRecyclerViewAdapter.SpeakersViewHolder>(),
    Filterable {

    private lateinit var context: Context
    private lateinit var db: SpeakerDao
    private lateinit var speaker: Speaker
    private var recentlyDeletedItemPosition = 0
    private var recentlyDeletedItem: String? = null
    private var wasUndone = false

    var filteredSpeakers = speakers

    override fun getItemCount(): Int {
        return filteredSpeakers.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int) : SpeakersViewHolder {

        // context and db are lateinit, so binding depends on this having run first for some row.
        context = parent.context
        val binding =
            RecyclerviewSpeakerBinding.inflate(LayoutInflater
                .from(parent.context), parent, false)
        db = SpeakerDatabase.getInstance(context).getSpeakerDao()
        return SpeakersViewHolder(binding)
    }
    //bind the properties or data to each viewHolder/row in the RecyclerView
    override fun onBindViewHolder(
        holder: SpeakersViewHolder,
        position: Int) {

        // pos is captured by the click lambdas below, so it stays the row index from bind time
        // until this row is rebound.
        val pos = holder.absoluteAdapterPosition

        val id: Int = filteredSpeakers[pos].id ?: 0
        val title: String = filteredSpeakers[pos].name ?: ""
        val subTitle: String = filteredSpeakers[pos].description ?: ""
        val url: String = filteredSpeakers[pos].url ?: ""
        // The speaker's saved playback position, which the row click passes on as a Long.
        val seekToPosition: Int = filteredSpeakers[pos].position ?: 0

        var isFavourite = filteredSpeakers[pos].isFavourite == true
        val isRead = filteredSpeakers[pos].isRead == true
        val isNew = filteredSpeakers[pos].isNew == true
        val redShade = ContextCompat.getColor(context, R.color.speaker_is_read_color)
        val card = ContextCompat.getColor(context, R.color.surface_main)

        // track copies isFavourite at bind time; the toggles further down change only the local
        // variable, not track.
        val track = TrackDataModel(id.toLong(), title, subTitle, url, isFavourite)

        //show the appropriate icon based on whether this speaker
        //is in users Favourites
        if (isFavourite) {
            holder.binding.favouritesListUnchecked.visibility = INVISIBLE
            holder.binding.favouritesListChecked.visibility = VISIBLE
        }
        else {
            holder.binding.favouritesListChecked.visibility = INVISIBLE
            holder.binding.favouritesListUnchecked.visibility = VISIBLE
        }

        if (isNew) {
            holder.binding.isNewIcon.visibility = VISIBLE
        }
        else {
            holder.binding.isNewIcon.visibility = GONE
        }

        holder.binding.speakerTitle.text = title
        holder.binding.speakerSubTitle.text = subTitle
        holder.binding.speakerDuration.text = filteredSpeakers[
                holder.absoluteAdapterPosition].trackDuration

        //listens for a row of the RecyclerView being clicked
        holder.binding.root.setOnClickListener {
            //colour the row to show the user has seen this item
            holder.binding.speakerCardView
                .setCardBackgroundColor(redShade)
            Log.d("SpeakerRecyclerViewAdapter_LOG", "onTrackClicked: ${track.name}")
            //pass the selected track to the click listener
            listener.onRecyclerViewItemClick(holder.binding.root,
                track, seekToPosition.toLong())
        }
        // Both branches set a colour, so a recycled row never keeps the previous speaker's shade.
        if (isRead) {
            holder.binding.speakerCardView.setCardBackgroundColor(redShade)
        }
        else {
            holder.binding.speakerCardView.setCardBackgroundColor(card)
        }

        //User clicked item NOT in favourites so add it
        holder.binding.favouritesListUnchecked.setOnClickListener {
            holder.binding.favouritesListUnchecked.visibility = INVISIBLE
            holder.binding.favouritesListChecked.visibility = VISIBLE
            addToFavourites(url)
            isFavourite = true
            Toast.makeText(context, "$title added to favourites", Toast.LENGTH_SHORT).show()
        }

        //clicking on the checkBox of items in favourites removes them
        //from favourites
        holder.binding.favouritesListChecked.setOnClickListener { view ->
            //remove that item AND store that speaker and its position at moment
            //of deletion just in case user changes his mind and wants to
            //keep it; it is only removed from favourites once the
            //snackbar is dismissed without undo
            if (type == 1) {
                // Kept so undoDelete can reinsert the same speaker at recentlyDeletedItemPosition.
                speaker = filteredSpeakers[pos]
                //move the selected speaker out of view from favourites list
                filteredSpeakers.removeAt(pos)
                //notify the filteredSpeakers list that an item has been
                // removed
                notifyItemRemoved(pos)
                // Rebinding the rows after pos refreshes the indices their lambdas captured, which
                // shifted down by one after the removal.
                notifyItemRangeChanged(
                    pos,
                    filteredSpeakers.size)
                recentlyDeletedItem = url
                recentlyDeletedItemPosition = pos
                showSnackBar(
                    view,
                    recentlyDeletedItem!!,
                    "$title removed from favourites")
            }
            holder.binding.favouritesListChecked.visibility = INVISIBLE
            holder.binding.favouritesListUnchecked.visibility = VISIBLE
            //remove track from favourites
            if (type != 1) {
                removeFromFavourites(url)
                isFavourite = false
                Toast.makeText(context,
                    "$title removed from favourites",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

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

    private fun showSnackBar(view: View,
                             url: String,
                             message: String) {
        val snackbar = Snackbar.make(view,
            message,
            Snackbar.LENGTH_LONG)

        snackbar.setAction(context.getString(R.string.undo_text)) {
            undoDelete()
        }
        snackbar.setTextColor(Color.WHITE)
        snackbar.setBackgroundTint(Color.BLACK)
        snackbar.setActionTextColor(
            ContextCompat.getColor(context, R.color.lightBlue))
        // The action listener is told about the removal only here; undo sets wasUndone before the
        // dismiss, so an undone removal is never sent.
        snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(
                    transientBottomBar: Snackbar?, event: Int) {

                    super.onDismissed(transientBottomBar, event)
                    //wasUndone lets us know if user hit the Snackbar to undo
                    //the removal of an item
                    if (!wasUndone) {
                        if (type==1) {
                            removeFromFavourites(url)
                        }
                        else if (type == 2){
                            removeFromHistory(url)
                        }
                        else if (type == 3){
                            deleteFile(url)
                        }
                    }
                    wasUndone = false
                }
            }
        )
        snackbar.show()
    }

    private fun undoDelete() {
        wasUndone = true
        // Reinserting at the stored index puts the row back where it was, provided the list has
        // not changed since the removal.
        filteredSpeakers.add(
            recentlyDeletedItemPosition,
            speaker)
        notifyItemInserted(recentlyDeletedItemPosition)
        notifyItemRangeChanged(
            recentlyDeletedItemPosition,
            filteredSpeakers.size)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                // Runs on a worker thread, so the result reaches filteredSpeakers only in
                // publishResults, on the UI thread. With no query, filteredSpeakers becomes the
                // same list object as speakers, so later removals from it also remove from speakers.
                val filterResults = FilterResults()
                if (charString.isEmpty()) {
                    filterResults.values = speakers
                }
                else {
                    val speakersFilterList = ArrayList<Speaker>()
                    for(speaker in speakers) {
                        // Lowercasing both sides with Locale.ROOT makes the match case-insensitive
                        // and independent of the device language; a speaker with a null name never
                        // matches.
                        val containsName = speaker.name?.lowercase(Locale.ROOT)
                            ?.contains(charString
                                .lowercase(Locale.ROOT))
                        if (containsName == true) {
                            //lists which items contain users filter
                            speakersFilterList.add(speaker)
                        }
                    }
                    filterResults.values = speakersFilterList
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The cast relies on performFiltering always storing an ArrayList<Speaker> in
                // values.
                filteredSpeakers = results?.values as ArrayList<Speaker>
                // Every row is redrawn because the filtered list can differ from the old one
                // anywhere.
                notifyDataSetChanged()
            }
        }
    }

    //declare and instantiate the properties the Adapter will be populating
    inner class SpeakersViewHolder(val binding: RecyclerviewSpeakerBinding): RecyclerView.ViewHolder(binding.root)
}
