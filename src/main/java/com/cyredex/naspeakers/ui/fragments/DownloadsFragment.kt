/*
 * Shows the downloaded speakers as a searchable list, lets the user choose a sort order and
 * duration filters, and opens the player for a tapped track. getData asks SpeakerViewModel to
 * fetch, then observes its speakers map and builds a new adapter from the "dl" entry on each
 * emission. The filter dialog stores the sort label and checkbox states in SharedPreferences and
 * calls getData again after saving. Each getData also starts loading an interstitial ad, which a
 * row click may show before PlayerActivity starts, pausing MainActivity audio while it is on
 * screen.
 */
package com.cyredex.naspeakers.ui.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.db.Speaker
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.databinding.FragmentDownloadsBinding
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import com.cyredex.naspeakers.ui.tools.HistoryDownloadsRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.OnSpeakerActionListener
import com.cyredex.naspeakers.ui.tools.RecyclerViewClickListener
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import kotlin.random.Random

/**
 * Passed to the adapter twice, once as click listener and once as speaker-action listener, so row
 * taps and favourite or delete actions both come back here.
 */
class DownloadsFragment : Fragment(), RecyclerViewClickListener, OnSpeakerActionListener {

    /**
     * Assigned in onCreate only when an activity is attached; showFilterDialog reads it without a
     * check, so the dialog depends on onCreate having found one.
     */
    private lateinit var sharedPref: SharedPreferences
    /**
     * Non-null view of _binding, usable only between onCreateView and onDestroyView; outside that
     * window the !! throws NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Replaced on every emission of the speakers data, so search filtering always targets the
     * latest list; null until the first emission.
     */
    private var speakerRecyclerViewAdapter: HistoryDownloadsRecyclerViewAdapter? = null
    private var _binding: FragmentDownloadsBinding? = null
    /**
     * Holds a loaded ad until it goes full screen or fails to load, so each loaded ad is shown at
     * most once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var speakerViewModel: SpeakerViewModel
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)?.let {
            sharedPref = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment, so the view model outlives configuration changes but not the
        // fragment itself.
        speakerViewModel = ViewModelProvider(this).get(SpeakerViewModel::class.java)
        _binding = FragmentDownloadsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData()

        // Set up menu using MenuProvider
        val menuHost: MenuHost = requireActivity()
        // Bound to viewLifecycleOwner at RESUMED, so the items appear only while the view is
        // resumed and are removed when the view is destroyed, which keeps a recreated view from
        // adding a second copy.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

                // Add the menu items to the menu
                menuInflater.inflate(R.menu.menu_speaker, menu)

                // Get the search view and set the filter functionality
                val searchItem = menu.findItem(R.id.action_search)
                searchView = searchItem.actionView as SearchView
                searchView.queryHint = "Enter text here"
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Every keystroke goes to the adapter's filter; before the first data
                        // emission the adapter is null and the text is ignored.
                        speakerRecyclerViewAdapter?.filter?.filter(newText)
                        // Returning false leaves the SearchView's default handling in place.
                        return false
                    }
                })
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // True marks the item as handled here; false passes it on to other menu handlers.
                return when (menuItem.itemId) {
                    R.id.action_filter -> {
                        showFilterDialog()
                        true
                    }
                    R.id.action_settings -> {
                        val intent = Intent(requireContext(), SettingsActivity::class.java)
                        startActivity(intent)
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        // Refetches each time the fragment resumes, so returning from the player or settings shows
        // the current downloads; on first display this runs right after the call in onViewCreated.
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment, which can outlive its view, does not keep the
        // destroyed view hierarchy alive.
        _binding = null
    }

    // Load an interstitial ad to show before starting PlayerActivity
    private fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Loading is asynchronous and the result arrives through the callback, so a click made
        // before it finishes finds no ad and goes straight to the player.
        InterstitialAd.load(requireContext(), getString(R.string.interstitial_list_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(adError.toString())
                    mInterstitialAd = null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    log("Ad was loaded.")
                }
            })
    }

    private fun getData() {
        speakerViewModel.fetchSpeakers()
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        speakerViewModel.speakers.observe(viewLifecycleOwner) { speakerMap ->
            val speakers = speakerMap["dl"] ?: emptyList()
            speakerRecyclerViewAdapter = HistoryDownloadsRecyclerViewAdapter(
                speakers as? ArrayList<Speaker> ?: ArrayList(speakers),
                3,
                this,
                this
            )

            binding.recyclerViewDownloads.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = speakerRecyclerViewAdapter
            }
        }

        loadAd()
    }

    // Function to generate a random number between 0 (inclusive) and 50 (exclusive)
    private fun randomNumber(): Int {
        // The upper bound is exclusive, so results run from 0 to 49.
        return Random.nextInt(0, 50)
    }

    // Sort and filter
    private fun showFilterDialog() {
        // Create the AlertDialog builder
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)

        // Inflate the layout
        val dialogLayout = layoutInflater.inflate(R.layout.sort_filter_dialog, null)

        val spinner = dialogLayout.findViewById<Spinner>(R.id.sort_spinner)
        val checkbox15 = dialogLayout.findViewById<CheckBox>(R.id.checkbox15)
        val checkbox1530 = dialogLayout.findViewById<CheckBox>(R.id.checkbox1530)
        val checkbox3045 = dialogLayout.findViewById<CheckBox>(R.id.checkbox3045)
        val checkbox4560 = dialogLayout.findViewById<CheckBox>(R.id.checkbox4560)
        val checkbox60 = dialogLayout.findViewById<CheckBox>(R.id.checkbox60)

        // Restore saved sorting and filtering preferences
        val savedSort = sharedPref.getString("sortBy", "Name A - Z")
        val savedCheck15 = sharedPref.getBoolean("check15", false)
        val savedCheck1530 = sharedPref.getBoolean("check1530", false)
        val savedCheck3045 = sharedPref.getBoolean("check3045", false)
        val savedCheck4560 = sharedPref.getBoolean("check4560", false)
        val savedCheck60 = sharedPref.getBoolean("check60", false)

        // Populate the Sort spinner with the options from the array resource
        val sortArray = requireContext().resources.getStringArray(R.array.sort_array)
        val sortAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_dark, sortArray)
        sortAdapter.setDropDownViewResource(R.layout.spinner_item_dark)
        spinner.adapter = sortAdapter

        // Turns the saved label back into a spinner index, which relies on R.array.sort_array
        // listing the labels in this same order, because Apply saves the spinner's selected text.
        // For example "Duration Long - Short" restores index 3, while a missing or unknown label
        // falls back to 0.
        val selectedSort = when (savedSort) {
            "Name A - Z" -> 0
            "Name Z - A" -> 1
            "Duration Short - Long" -> 2
            "Duration Long - Short" -> 3
            "Date Added New - Old" -> 4
            "Date Added Old - New" -> 5
            "Year Recorded New - Old" -> 6
            "Year Recorded Old - New" -> 7
            else -> 0  // Default to "Name A - Z"
        }
        spinner.setSelection(selectedSort)
        checkbox15.isChecked = savedCheck15
        checkbox1530.isChecked = savedCheck1530
        checkbox3045.isChecked = savedCheck3045
        checkbox4560.isChecked = savedCheck4560
        checkbox60.isChecked = savedCheck60

        // Set the custom layout to the dialog view and add dialog buttons callback
        builder.setView(dialogLayout)
            // Apply button callback
            .setPositiveButton("Apply") { _, _ ->
                val editor = sharedPref.edit()
                // Stores the label text rather than the index, which is the form the when block
                // above reads back.
                editor.putString("sortBy", spinner.selectedItem.toString())
                editor.putBoolean("check15", checkbox15.isChecked)
                editor.putBoolean("check1530", checkbox1530.isChecked)
                editor.putBoolean("check3045", checkbox3045.isChecked)
                editor.putBoolean("check4560", checkbox4560.isChecked)
                editor.putBoolean("check60", checkbox60.isChecked)
                // apply writes to disk in the background but updates the in-memory values at once,
                // so the getData call right after sees the new choices.
                editor.apply()
                getData() // Refresh data based on user choices
            }
            // Neutral button callback
            .setNeutralButton("Reset to default") { _, _ ->
                spinner.setSelection(0)
                checkbox15.isChecked = false
                checkbox1530.isChecked = false
                checkbox3045.isChecked = false
                checkbox4560.isChecked = false
                checkbox60.isChecked = false

                // Reset saved preferences to defaults
                val editor = sharedPref.edit()
                editor.putString("sortBy", "Name A - Z")
                editor.putBoolean("check15", false)
                editor.putBoolean("check1530", false)
                editor.putBoolean("check3045", false)
                editor.putBoolean("check4560", false)
                editor.putBoolean("check60", false)
                editor.apply()
                getData() // Refresh data with default sorting and filtering options
            }
            // Cancel button callback
            .setNegativeButton("Cancel") { _, _ ->
                // dialog cancellation handler
            }

            // Set the title and show the AlertDialog
            .setTitle("Filters")
            .show()
    }

    // This function handles click events on RecyclerView items
    override fun onRecyclerViewItemClick(view: View, trackDataModel: TrackDataModel, seekToPosition: Long?) {
        val randomNumber = randomNumber()
        // Intent to navigate to PlayerActivity
        val playerActivityIntent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("parcelable_track_key", trackDataModel)
            putExtra("SEEK_TO_POSITION_KEY", seekToPosition)
        }

        // Ten of the fifty possible values (0, 5, 10 up to 45) pass the modulo test, so a loaded
        // ad shows on about one click in five: 35 shows the ad, while 12 opens the player
        // directly.
        if (randomNumber % 5 == 0 && mInterstitialAd != null) {
            mInterstitialAd?.show(requireActivity())
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException here.
            val mainActivity: MainActivity = activity as MainActivity
            mainActivity.pauseAudio() // Pause background audio while the ad shows
            // The player is started only from the failure or dismiss callbacks, so the user
            // reaches PlayerActivity after the ad closes, and background audio restarts at that
            // same point.
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Clearing the reference stops the same ad from being shown again; a fresh one
                    // is requested on the next getData.
                    mInterstitialAd = null
                    log("Ad showed fullscreen content.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    log("Ad failed to show.")
                    startActivity(playerActivityIntent)
                    mainActivity.playAudio()
                }

                override fun onAdDismissedFullScreenContent() {
                    log("Ad was dismissed.")
                    startActivity(playerActivityIntent)
                    mainActivity.playAudio()
                }
            }
        } else {
            startActivity(playerActivityIntent)
        }
    }

    private fun log(message: String) {
        // Every message, including success messages, is logged at error level under this tag.
        Log.e("=====[DownloadsFragment]=====", message)
    }

    /**
     * Favourite and delete actions forward the url unchanged to the view model; the fragment does
     * not change the adapter itself.
     */
    override fun onAddToFavourites(url: String) {
        speakerViewModel.addToFavourites(url)
    }

    override fun onRemoveFromFavourites(url: String) {
        speakerViewModel.removeFromFavourites(url)
    }

    override fun onDeleteFile(url: String) {
        speakerViewModel.deleteFile(url)
    }

}
