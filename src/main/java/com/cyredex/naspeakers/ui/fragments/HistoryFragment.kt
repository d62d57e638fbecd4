/*
 * Shows the listening history as a searchable list and opens a chosen track in the player,
 * sometimes after an interstitial ad. getData asks SpeakerViewModel to fetch, then takes the "hs"
 * entry of each emitted map and builds a new HistoryDownloadsRecyclerViewAdapter, which the search
 * box filters. The options menu opens a sort and filter dialog, clears the history or opens
 * settings. The dialog keeps its choices in SharedPreferences and then re-runs getData. Each
 * getData call also requests a new interstitial ad, which a list click may show before the player
 * starts.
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
import com.cyredex.naspeakers.databinding.FragmentHistoryBinding
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import com.cyredex.naspeakers.ui.tools.HistoryDownloadsRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.OnSpeakerActionListener
import com.cyredex.naspeakers.ui.tools.RecyclerViewClickListener
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import java.util.ArrayList
import kotlin.random.Random

/**
 * Acts as both the row-click listener and the favourites/history action listener for the adapter
 * it creates, so row actions come back here and go to the view model.
 */
class HistoryFragment : Fragment(), RecyclerViewClickListener, OnSpeakerActionListener {

    private var _binding: FragmentHistoryBinding? = null
    /**
     * Throws if used outside the span from onCreateView to onDestroyView, because _binding is null
     * outside it.
     */
    private val binding get() = _binding!!
    private lateinit var speakerViewModel: SpeakerViewModel
    private lateinit var sharedPref: SharedPreferences
    /**
     * Null until an ad loads, after a failed load, and after an ad has been shown; the click
     * handler starts the player directly while it is null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set in onCreateMenu, so it exists only after the menu has been inflated.
     */
    private lateinit var searchView: SearchView
    // recyclerview adapter vars
    var speakerRecyclerViewAdapter: HistoryDownloadsRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sort and filter choices are read from and written to this file, so the dialog depends on
        // this assignment having run.
        activity?.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)?.also {
            this.sharedPref = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment, and it must be assigned before onViewCreated,
        // because getData uses it.
        speakerViewModel = ViewModelProvider(this)[SpeakerViewModel::class.java]
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getData()

        // Search view menu
        val menuHost: MenuHost = requireActivity()
        // The provider is bound to viewLifecycleOwner with RESUMED, so the menu is added only
        // while the view is resumed and is removed with the view.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Add menu items here
                menuInflater.inflate(R.menu.menu_history, menu)

                val searchItem = menu.findItem(R.id.action_search)
                searchView = searchItem.actionView as SearchView
                searchView.queryHint = "Enter text here"
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    // Each change of text goes to the current adapter's filter; before the first
                    // list emission the adapter is null, so the text is ignored.
                    override fun onQueryTextChange(newText: String): Boolean {
                        speakerRecyclerViewAdapter?.filter?.filter(newText)
                        return false
                    }

                })
            }

            // Returning true marks the item as handled; false lets other menu handlers receive it.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Handle the menu selection
                return when (menuItem.itemId) {
                    R.id.action_filter -> {
                        showFilterDialog()
                        true
                    }
                    R.id.action_clear_history -> {
                        clearHistory()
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

    /**
     * getData also runs in onViewCreated, so the first display fetches twice; this call refreshes
     * the list whenever the fragment returns to the front.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so that the view hierarchy is not held after the view is gone.
        _binding = null
    }

    /**
     * Asks for confirmation first, because clearing cannot be undone; only "Yes" changes data.
     */
    private fun clearHistory() {
        val alertDialog = AlertDialog.Builder(context, R.style.CustomAlertDialog)
        alertDialog.setTitle("Are you sure?")
        alertDialog.setMessage("You cannot undo this operation")
        alertDialog.setPositiveButton("Yes") { _, _ ->
            speakerViewModel.clearHistory()
            // Fetches again so that the list shows the history after clearing.
            getData()
        }
        alertDialog.setNegativeButton("No") { _, _ ->
            // do nothing
        }
        alertDialog.create().show()
    }

    /**
     * Triggers a fetch, then registers an observer on the speakers LiveData for the view's
     * lifetime. Each emission rebuilds the adapter and the layout manager, so any search filter
     * typed earlier is not applied to the new adapter.
     */
    private fun getData() {
        speakerViewModel.fetchSpeakers()
        speakerViewModel.speakers.observe(viewLifecycleOwner) {
            // A map without an "hs" entry yields an empty list, which shows nothing rather than
            // failing.
            val speakersList = (it["hs"] ?: ArrayList()) as ArrayList<Speaker>
            // The value 2 is passed to the adapter unchanged, and this fragment is given as both
            // the click listener and the action listener.
            speakerRecyclerViewAdapter = HistoryDownloadsRecyclerViewAdapter(speakersList, 2, this, this)
            binding.recyclerViewHistory.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = speakerRecyclerViewAdapter
            }
        }
        // Starts a new ad load on every refresh, which replaces any ad already loaded once the
        // callback fires.
        loadAd()
    }

    /**
     * Shows the saved sort order and checkbox choices. "Apply" saves what is on screen, "Reset to
     * default" saves the default values, and "Cancel" saves nothing.
     */
    private fun showFilterDialog() {

        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val dialogLayout = layoutInflater.inflate(R.layout.sort_filter_dialog, null)
        val sortSpinner = dialogLayout.findViewById<Spinner>(R.id.sort_spinner)
        val checkBox15 = dialogLayout.findViewById<CheckBox>(R.id.checkbox15)
        val checkBox1530 = dialogLayout.findViewById<CheckBox>(R.id.checkbox1530)
        val checkBox3045 = dialogLayout.findViewById<CheckBox>(R.id.checkbox3045)
        val checkBox4560 = dialogLayout.findViewById<CheckBox>(R.id.checkbox4560)
        val checkBox60 = dialogLayout.findViewById<CheckBox>(R.id.checkbox60)

        // With nothing saved, the dialog shows "Name A - Z" and all boxes unchecked.
        val sortBy = sharedPref.getString("sortBy", "Name A - Z")
        val savedCheck15 = sharedPref.getBoolean("check15", false)
        val savedCheck1530 = sharedPref.getBoolean("check1530", false)
        val savedCheck3045 = sharedPref.getBoolean("check3045", false)
        val savedCheck4560 = sharedPref.getBoolean("check4560", false)
        val savedCheck60 = sharedPref.getBoolean("check60", false)

        val sortArray = requireContext().resources.getStringArray(R.array.sort_array)
        val sortAdapter = ArrayAdapter(requireContext(), R.layout.spinner_item_dark, sortArray)
        sortAdapter.setDropDownViewResource(R.layout.spinner_item_dark)
        sortSpinner.adapter = sortAdapter

        // The stored value is the text of the spinner item, so these strings and their positions
        // must match R.array.sort_array. For example, "Duration Long - Short" selects position 3,
        // and any text not listed falls back to 0.
        val sortBySpinnerPos = when (sortBy) {
            "Name A - Z" -> 0
            "Name Z - A" -> 1
            "Duration Short - Long" -> 2
            "Duration Long - Short" -> 3
            "Date Added New - Old" -> 4
            "Date Added Old - New" -> 5
            "Year Recorded New - Old" -> 6
            "Year Recorded Old - New" -> 7
            else -> 0
        }
        sortSpinner.setSelection(sortBySpinnerPos)

        checkBox15.isChecked = savedCheck15
        checkBox1530.isChecked = savedCheck1530
        checkBox3045.isChecked = savedCheck3045
        checkBox4560.isChecked = savedCheck4560
        checkBox60.isChecked = savedCheck60

        dialogBuilder.setView(dialogLayout)
            .setPositiveButton("Apply") { _, _ ->

                val editor = sharedPref.edit()
                // Stores the item's text, not its position, so the next open maps it back through
                // the when above.
                editor.putString("sortBy", sortSpinner.selectedItem.toString())
                editor.putBoolean("check15", checkBox15.isChecked)
                editor.putBoolean("check1530", checkBox1530.isChecked)
                editor.putBoolean("check3045", checkBox3045.isChecked)
                editor.putBoolean("check4560", checkBox4560.isChecked)
                editor.putBoolean("check60", checkBox60.isChecked)
                editor.apply()
                getData()
            }
            .setNeutralButton("Reset to default") { _, _ ->
                sortSpinner.setSelection(0)
                checkBox15.isChecked = false
                checkBox1530.isChecked = false
                checkBox3045.isChecked = false
                checkBox4560.isChecked = false
                checkBox60.isChecked = false

                val editor = sharedPref.edit()
                editor.putString("sortBy", "Name A - Z") // default sortBy value
                editor.putBoolean("check15", false)
                editor.putBoolean("check1530", false)
                editor.putBoolean("check3045", false)
                editor.putBoolean("check4560", false)
                editor.putBoolean("check60", false)
                editor.apply()
                getData()
            }
            .setNegativeButton("Cancel") { _, _ ->
                // do nothing
            }
            .setTitle("Filters")
            .show()
    }

    /**
     * Returns 0 to 49 inclusive, since the upper bound is exclusive.
     */
    private fun randomNumber(): Int {
        return Random.nextInt(0, 50)
    }

    /**
     * The ad unit comes from a string resource, and the result arrives later through the callback,
     * which only sets or clears mInterstitialAd.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            requireContext(),
            getString(R.string.interstitial_list_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // Clearing the field makes the next click skip the ad.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    log("Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * Builds the player intent first, so that each ad outcome launches the same track, seek
     * position and history flag.
     */
    override fun onRecyclerViewItemClick(
        view: View,
        trackDataModel: TrackDataModel,
        seekToPosition: Long?
    ) {
        val onAdValue = randomNumber()
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("parcelable_track_key", trackDataModel)
        // The seek position may be null and is stored as given.
        intent.putExtra("SEEK_TO_POSITION_KEY", seekToPosition)
        intent.putExtra("FROM_HISTORY_KEY", true)

        // Ten of the fifty possible values (0, 5, …, 45) are divisible by 5, so about one click in
        // five tries to show an ad, and only if one is loaded.
        if (onAdValue % 5 == 0) {

            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())
                // The cast throws if the fragment is hosted by any activity other than
                // MainActivity; audio is paused while the ad covers the screen.
                val mainActivity = (activity as MainActivity)
                mainActivity.pauseAudio()

                // The player starts only when the ad is dismissed or fails to show, and audio
                // resumes in both cases.
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        log("Ad was dismissed.")
                        startActivity(intent)
                        mainActivity.playAudio()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        log("Ad failed to show.")
                        startActivity(intent)
                        mainActivity.playAudio()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        log("Ad showed fullscreen content.")
                        // Dropping the reference stops the same ad from being shown twice; a new
                        // one loads on the next getData.
                        mInterstitialAd = null
                    }
                }

            } else {
                startActivity(intent)
            }
        } else {
            startActivity(intent)
        }
    }

    /**
     * Every message, including success messages, is logged at error level under one fixed tag.
     */
    private fun log(text: String) {
        Log.e("=====[HistoryFragment]=====", text)
    }

    /**
     * Forwards only the URL; whether the list updates afterwards depends on the view model's
     * LiveData.
     */
    override fun onAddToFavourites(url: String) {
        speakerViewModel.addToFavourites(url)
    }

    override fun onRemoveFromFavourites(url: String) {
        speakerViewModel.removeFromFavourites(url)
    }

    /**
     * Does not call getData, so the row disappears only if the view model emits a new map.
     */
    override fun onRemoveFromHistory(url: String) {
        speakerViewModel.removeFromHistory(url)
    }
}
