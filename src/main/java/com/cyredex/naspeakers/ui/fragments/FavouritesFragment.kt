/*
 * Shows the user's favourite speakers in a searchable list, with a sort and duration filter
 * dialog, a clear-all action and interstitial ads shown before playback. getData asks
 * SpeakerViewModel to fetch speakers, observes its speakers LiveData, and builds a new adapter
 * from the "fv" entry on each emission. It also starts loading an ad on every call. Filter choices
 * are kept in SharedPreferences opened in onCreate, and getData runs again after Apply, Reset or
 * Clear. Item clicks build a PlayerActivity intent; on some clicks a loaded ad plays first, and
 * MainActivity's audio is paused until the ad closes or fails.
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
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.db.Speaker
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.databinding.FragmentFavouritesBinding
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import com.cyredex.naspeakers.ui.tools.OnSpeakerActionListener
import com.cyredex.naspeakers.ui.tools.RecyclerViewClickListener
import com.cyredex.naspeakers.ui.tools.SpeakerRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import kotlin.random.Random

class FavouritesFragment : Fragment(), RecyclerViewClickListener, OnSpeakerActionListener {

    private var _binding: FragmentFavouritesBinding? = null
    /**
     * Non-null view of _binding. It is only valid between onCreateView and onDestroyView, and it
     * throws if read outside that window, for example from a late callback.
     */
    private val binding get() = _binding!!

    // Ad
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned only when the fragment has an activity in onCreate. showFilterDialog reads it, so
     * it must be set before the filter menu item can be used.
     */
    private lateinit var sharedPref: SharedPreferences

    //SearchView
    private lateinit var searchView: SearchView

    private lateinit var speakerViewModel: SpeakerViewModel
    /**
     * Null until the first LiveData emission and replaced on every later one. Search text typed
     * before the first emission is therefore dropped by the safe call.
     */
    private var speakerRecyclerViewAdapter: SpeakerRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preferences that hold the sort label and the five duration checkbox flags written by
        // showFilterDialog.
        activity?.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)?.let { sharedPref = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View {
        // Scoped to this fragment, so the same ViewModel instance survives configuration changes
        // of this fragment.
        speakerViewModel = ViewModelProvider(this)[SpeakerViewModel::class.java]
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentFavouritesBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs once the view and viewLifecycleOwner exist, which the observe call in getData
        // needs.
        getData()

        // Set menu provider and attach to menu host
        val menuHost: MenuHost = requireActivity()
        // Tied to viewLifecycleOwner and RESUMED, so the menu shows only while the fragment is
        // resumed and is removed when the view is destroyed.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_favourites, menu)

                // SearchView configuration
                val searchItem = menu.findItem(R.id.action_search)
                // Kept in a field each time the menu is created, so it always points to the
                // SearchView of the current menu.
                searchView = searchItem.actionView as SearchView
                searchView.queryHint = "Enter text here"

                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                    // Returning false leaves submit handling to SearchView's default behaviour.
                    // Filtering already happens as the text changes.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Filters on every keystroke. An empty string is passed on as well, so
                        // clearing the box goes through the adapter's filter with no text.
                        speakerRecyclerViewAdapter?.filter?.filter(newText)
                        return false
                    }

                })
            }

            // Returns true only for the three handled item ids, which lets other menu providers
            // handle the rest.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when(menuItem.itemId) {
                    R.id.action_filter -> {
                        showFilterDialog()
                        true
                    }
                    R.id.action_delete_all_favourites -> {
                        removeAllFavourites()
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
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun removeAllFavourites() {
        // Asks for confirmation first, because clearing every favourite cannot be undone.
        val dialog = AlertDialog.Builder(context, R.style.CustomAlertDialog)
        dialog.setTitle("Are you sure?")
        dialog.setMessage("You cannot undo this operation")
        // Clears through the view model, then calls getData so the list is fetched again.
        dialog.setPositiveButton("Yes") { _, _ ->
            speakerViewModel.clearFavourites()
            getData()
        }
        dialog.setNegativeButton("No") { _, _ ->  }

        // Create and show dialog
        val alertDialog = dialog.create()
        alertDialog.show()
    }

    private fun getData() {
        speakerViewModel.fetchSpeakers()
        speakerViewModel.speakers.observe(viewLifecycleOwner) {
            // A missing "fv" key yields an empty list, so the list shows no rows instead of
            // failing. The cast is unchecked, so the map value must really be an
            // ArrayList<Speaker>.
            val favouritesList: ArrayList<Speaker> = (it["fv"] ?: ArrayList()) as ArrayList<Speaker>
            // A new adapter is built on each emission, which also drops any search filter applied
            // to the old one.
            speakerRecyclerViewAdapter =
                SpeakerRecyclerViewAdapter(favouritesList, 1, this, this)
            val recyclerView: RecyclerView = binding.recyclerViewFavourites
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = speakerRecyclerViewAdapter
        }

        // Starts a fresh ad request on every getData call: view creation, resume, Apply, Reset and
        // Clear.
        loadAd()

    }

    private fun showFilterDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        // load a custom layout from layout/sort_filter_dialog
        val view = layoutInflater.inflate(R.layout.sort_filter_dialog, null)

        val sortSpinner: Spinner = view.findViewById(R.id.sort_spinner)
        val checkbox15: CheckBox = view.findViewById(R.id.checkbox15)
        val checkbox1530: CheckBox = view.findViewById(R.id.checkbox1530)
        val checkbox3045: CheckBox = view.findViewById(R.id.checkbox3045)
        val checkbox4560: CheckBox = view.findViewById(R.id.checkbox4560)
        val checkbox60: CheckBox = view.findViewById(R.id.checkbox60)

        // These fallbacks match the values written by "Reset to default", so never saving and
        // resetting give the same dialog state.
        val savedSortBy = sharedPref.getString("sortBy", "Name A - Z")
        val savedCheck15 = sharedPref.getBoolean("check15", false)
        val savedCheck1530 = sharedPref.getBoolean("check1530", false)
        val savedCheck3045 = sharedPref.getBoolean("check3045", false)
        val savedCheck4560 = sharedPref.getBoolean("check4560", false)
        val savedCheck60 = sharedPref.getBoolean("check60", false)

        // initialise Sort Spinners
        val sortByArray = requireContext().resources.getStringArray(R.array.sort_array)
        val sortAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item_dark, sortByArray)
        sortAdapter.setDropDownViewResource(R.layout.spinner_item_dark)
        sortSpinner.adapter = sortAdapter
        // Turns the saved label back into a spinner position. For example, "Duration Long - Short"
        // gives 3, and any unknown or missing label gives 0. These positions must match the order
        // of R.array.sort_array, because Apply saves the selected label text, not its index.
        val selectedValue = when(savedSortBy) {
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
        sortSpinner.setSelection(selectedValue)

        checkbox15.isChecked = savedCheck15
        checkbox1530.isChecked = savedCheck1530
        checkbox3045.isChecked = savedCheck3045
        checkbox4560.isChecked = savedCheck4560
        checkbox60.isChecked = savedCheck60

        builder.setView(view)
            .setPositiveButton("Apply") { _, _ ->
                with(sharedPref.edit()) {
                    // Stores the label string itself. Renaming an entry in sort_array without
                    // updating the mapping above makes the saved value fall back to position 0.
                    val sortSpinnerValue = sortSpinner.selectedItem.toString()
                    putString("sortBy", sortSpinnerValue)
                    putBoolean("check15", checkbox15.isChecked)
                    putBoolean("check1530", checkbox1530.isChecked)
                    putBoolean("check3045", checkbox3045.isChecked)
                    putBoolean("check4560", checkbox4560.isChecked)
                    putBoolean("check60", checkbox60.isChecked)
                    // apply() writes asynchronously, but the in-memory preferences update at once,
                    // so code that reads them right after sees the new values.
                    apply()
                }
                // Refetches so the list reflects the choices just saved.
                getData()
            }
            .setNegativeButton("Cancel") { _, _ ->  }
            .setNeutralButton("Reset to default") { _, _ ->
                sortSpinner.setSelection(0)
                checkbox15.isChecked = false
                checkbox1530.isChecked = false
                checkbox3045.isChecked = false
                checkbox4560.isChecked = false
                checkbox60.isChecked = false

                with(sharedPref.edit()) {
                    putString("sortBy", "Name A - Z")
                    putBoolean("check15", false)
                    putBoolean("check1530", false)
                    putBoolean("check3045", false)
                    putBoolean("check4560", false)
                    putBoolean("check60", false)
                    apply()
                }

                getData()
            }
            .setTitle("Filters")
            .show()

    }

    private fun randomNumber(): Int {
        // Returns 0 through 49; the upper bound is exclusive.
        return Random.nextInt(0, 50)
    }

    // Load ad
    private fun loadAd() {
        // A default request with no extra targeting.
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            requireContext(),
            this.getString(R.string.interstitial_list_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // Clearing the field on failure makes the next click fall back to launching the
                // player directly.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    log("Ad was loaded.")
                    // Kept until it is shown. onAdShowedFullScreenContent then clears it, so each
                    // loaded ad plays at most once.
                    mInterstitialAd = interstitialAd
                }
            }
        )
    }

    /**
     * seekToPosition may be null and is passed to the player unchanged as a nullable Long extra.
     */
    override fun onRecyclerViewItemClick(view: View, trackDataModel: TrackDataModel, seekToPosition: Long?) {
        // Random factor to display ad
        val adFactor = randomNumber()

        val playIntent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("parcelable_track_key", trackDataModel)
            putExtra("SEEK_TO_POSITION_KEY", seekToPosition)
        }

        // Show interstitial ads
        if(adFactor % 5 == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())

                // The cast assumes the fragment is hosted by MainActivity; any other host throws
                // ClassCastException here.
                val mainActivity = activity as MainActivity

                // Audio is paused while the ad is on screen and resumed in both the dismiss and
                // the failure callbacks below.
                mainActivity.pauseAudio()

                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        log("Ad was dismissed.")
                        // The player opens only after the ad is closed, so the ad is not hidden
                        // behind it.
                        startActivity(playIntent)
                        mainActivity.playAudio()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        log("Ad failed to show.")
                        // A failed show still launches the player and restores audio, so the click
                        // is never lost.
                        startActivity(playIntent)
                        mainActivity.playAudio()
                    }
                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        log("Ad showed fullscreen content.")
                        mInterstitialAd = null
                    }
                }
            } else {
                // If only the ad was null it starts the new intent normally
                startActivity(playIntent)
            }
        } else {
            // Start new recyclerView item with no ads
            startActivity(playIntent)
        }
    }

    override fun onAddToFavourites(url: String) {
        // Only forwards the URL. Any change to the list reaches the screen only through the view
        // model's LiveData.
        speakerViewModel.addToFavourites(url)
    }

    override fun onRemoveFromFavourites(url: String) {
        speakerViewModel.removeFromFavourites(url)
    }

    private fun log(message: String) {
        // Every message, including success notices, is logged at error level under one fixed tag.
        Log.e("=====[FavouritesFragment]=====", message)
    }
}
