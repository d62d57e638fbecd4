/*
 * Shows a searchable list of speakers taken from the view model's "bt" group, with a sort and
 * filter dialog whose choices persist in shared preferences, and opens the player for a tapped
 * track, sometimes after an interstitial ad. On view creation and on every resume, getData asks
 * the view model to fetch, rebuilds the RecyclerView adapter from each emitted map and starts
 * loading an ad. The options menu supplies a search box that feeds its text to the adapter's
 * filter, plus filter and settings actions. The dialog's Apply and Reset buttons write preferences
 * and then call getData again. Favourite actions from the list go straight to the view model by
 * URL.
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
import com.cyredex.naspeakers.databinding.FragmentBasicTextBinding
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import com.cyredex.naspeakers.ui.tools.OnSpeakerActionListener
import com.cyredex.naspeakers.ui.tools.RecyclerViewClickListener
import com.cyredex.naspeakers.ui.tools.SpeakerRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel

import kotlin.random.Random

class BasicTextFragment : Fragment(), RecyclerViewClickListener, OnSpeakerActionListener {

    private lateinit var speakerViewModel: SpeakerViewModel
    private lateinit var sharedPref: SharedPreferences
    private lateinit var searchView: SearchView
    /**
     * Stays null until the first emission arrives in getData, so the search listener reaches it
     * only through safe calls.
     */
    private var speakerRecyclerViewAdapter: SpeakerRecyclerViewAdapter? = null

    /**
     * Holds an ad only between a successful load and its being shown; null means the click path
     * opens the player directly.
     */
    private var mInterstitialAd: InterstitialAd? = null

    private var _binding: FragmentBasicTextBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no activity yet, sharedPref stays uninitialized, and showFilterDialog, which
        // reads it, requires it to have been set here.
        activity?.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)?.let {
            sharedPref = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        speakerViewModel = ViewModelProvider(this)[SpeakerViewModel::class.java]

        _binding = FragmentBasicTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData()
        val menuHost: MenuHost = requireActivity()
        // Tied to the view lifecycle and RESUMED state, so the menu is added when the view
        // resumes, dropped when it pauses and removed when the view is destroyed.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_speaker, menu)

                val searchItem = menu.findItem(R.id.action_search)
                // Reassigned each time the menu is created, so it always refers to the current
                // menu's action view.
                searchView = searchItem.actionView as SearchView
                searchView.queryHint = "Enter text here"
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Each keystroke re-filters the current adapter; before data arrives the
                        // adapter is null and the text is ignored.
                        speakerRecyclerViewAdapter?.filter?.filter(newText)
                        return false
                    }
                })
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.action_filter -> {
                        showFilterDialog()
                        true
                    }
                    R.id.action_settings -> {
                        val settingsIntent = Intent(requireContext(), SettingsActivity::class.java)
                        startActivity(settingsIntent)
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        // Refetches the data and reloads an ad each time the fragment resumes; on first display
        // this follows the call in onViewCreated.
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not kept alive by the
        // fragment.
        _binding = null
    }

    private fun getData() {
        speakerViewModel.fetchSpeakers()
        // Bound to the view lifecycle, and every emission replaces the adapter and layout manager
        // with new ones built from the "bt" entry.
        speakerViewModel.speakers.observe(viewLifecycleOwner) { categorizedSpeakers ->
            val speakers = categorizedSpeakers["bt"]
            // A missing "bt" key yields an empty list, so the RecyclerView shows nothing rather
            // than failing.
            speakerRecyclerViewAdapter = SpeakerRecyclerViewAdapter((speakers ?: ArrayList<Speaker>()) as ArrayList<Speaker>, 0, this, this)
            binding.recyclerViewBt.layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerViewBt.adapter = speakerRecyclerViewAdapter
        }
        loadAd()
    }

    private fun showFilterDialog() {
        val alertDialogBuilder =
            AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        // Inflated without a parent because the dialog supplies its own container for the view.
        val dialogView = layoutInflater.inflate(R.layout.sort_filter_dialog, null)

        val sortSpinner = dialogView.findViewById<Spinner>(R.id.sort_spinner)
        val checkBox15 = dialogView.findViewById<CheckBox>(R.id.checkbox15)
        val checkBox1530 = dialogView.findViewById<CheckBox>(R.id.checkbox1530)
        val checkBox3045 = dialogView.findViewById<CheckBox>(R.id.checkbox3045)
        val checkBox4560 = dialogView.findViewById<CheckBox>(R.id.checkbox4560)
        val checkBox60 = dialogView.findViewById<CheckBox>(R.id.checkbox60)

        // Falls back to "Name A - Z" both when the key is absent and when a stored null comes
        // back.
        val savedSortBy = sharedPref.getString("sortBy", "Name A - Z") ?: "Name A - Z"

        val sortCheckBox15 = sharedPref.getBoolean("check15", false)
        val sortCheckBox1530 = sharedPref.getBoolean("check1530", false)
        val sortCheckBox3045 = sharedPref.getBoolean("check3045", false)
        val sortCheckBox4560 = sharedPref.getBoolean("check4560", false)
        val sortCheckBox60 = sharedPref.getBoolean("check60", false)

        val sortArray = requireContext().resources.getStringArray(R.array.sort_array)

        val arrayAdapter =
            ArrayAdapter(
                requireContext(),
                R.layout.spinner_item_dark,
                sortArray
            )
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_dark)
        sortSpinner.adapter = arrayAdapter

        // Maps the stored label back to a spinner index; the labels must match sort_array text,
        // and anything unknown selects 0. For example, "Duration Long - Short" gives 3.
        val sortPos = when (savedSortBy) {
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
        sortSpinner.setSelection(sortPos)
        // The five checkboxes start from their saved flags, each defaulting to false when never
        // saved.
        checkBox15.isChecked = sortCheckBox15
        checkBox1530.isChecked = sortCheckBox1530
        checkBox3045.isChecked = sortCheckBox3045
        checkBox4560.isChecked = sortCheckBox4560
        checkBox60.isChecked = sortCheckBox60
        alertDialogBuilder.setView(dialogView)
            .setPositiveButton("Apply") { _, _ ->
                with(sharedPref.edit()) {
                    // Stores the selected label text rather than its index, which is why the when
                    // block above matches on strings.
                    putString("sortBy", sortSpinner.selectedItem.toString())
                    putBoolean("check15", checkBox15.isChecked)
                    putBoolean("check1530", checkBox1530.isChecked)
                    putBoolean("check3045", checkBox3045.isChecked)
                    putBoolean("check4560", checkBox4560.isChecked)
                    putBoolean("check60", checkBox60.isChecked)
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so getData below already sees the new values.
                    apply()
                }
                getData()
            }
            .setNeutralButton("Reset to default") { _, _ ->
                sortSpinner.setSelection(0)
                // Clears the dialog's controls, then stores the same defaults that the reads above
                // fall back to.
                checkBox15.isChecked = false
                checkBox1530.isChecked = false
                checkBox3045.isChecked = false
                checkBox4560.isChecked = false
                checkBox60.isChecked = false
                with(sharedPref.edit()) {
                    putString("sortBy", "Name A - Z")
                    putBoolean("check15", false)
                    putBoolean("check1530", false)
                    putBoolean("check3045", false)
                    putBoolean("check4560", false)
                    putBoolean("check60", false)
                    apply()
                }
                // Refetches after resetting, in the same way Apply does.
                getData()
            }
            .setNegativeButton("Cancel") { _, _ ->
            }
            .setTitle("Filters")
            .show()
    }

    private fun randomNumber(): Int {
        // Returns 0 to 49, since the upper bound is exclusive.
        return Random.nextInt(0, 50)
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        // Loads asynchronously; the callback sets mInterstitialAd to the ad on success and to null
        // on failure, leaving no stale ad behind.
        InterstitialAd.load(requireContext(), getString(R.string.interstitial_list_id), adRequest, object : InterstitialAdLoadCallback() {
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

    override fun onRecyclerViewItemClick(view: View, trackDataModel: TrackDataModel, seekToPosition: Long?) {
        // Of the 50 possible values, the ten multiples of five (0, 5, …, 45) pass the check below.
        val num = randomNumber()
        val playerActivityIntent = Intent(context, PlayerActivity::class.java)
        playerActivityIntent.apply {
            putExtra("parcelable_track_key", trackDataModel)
            putExtra("SEEK_TO_POSITION_KEY", seekToPosition)
        }
        // Roughly one click in five shows a loaded interstitial before opening the player
        if (num % 5 == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this.requireActivity())
                // The cast requires the fragment to be hosted by MainActivity, whose audio is
                // paused while the ad covers the screen.
                val mainActivity = activity as MainActivity
                mainActivity.pauseAudio()
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        log("Ad was dismissed.")
                        // Whether the ad is dismissed or fails to show, the player opens and the
                        // host's audio resumes.
                        startActivity(playerActivityIntent)
                        mainActivity.playAudio()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        log("Ad failed to show.")
                        startActivity(playerActivityIntent)
                        mainActivity.playAudio()
                    }
                    override fun onAdShowedFullScreenContent() {
                        log("Ad showed fullscreen content.")
                        // A shown ad is cleared so it cannot be shown twice; a new one comes only
                        // from a later loadAd call.
                        mInterstitialAd = null
                    }
                }
            } else {
                // If no ad has loaded, the click still opens the player straight away.
                startActivity(playerActivityIntent)
            }
        } else {
            startActivity(playerActivityIntent)
        }
    }
    
    override fun onAddToFavourites(url: String) {
        // Passes the track URL to the view model, which handles the favourite change.
        speakerViewModel.addToFavourites(url)
    }
    
    override fun onRemoveFromFavourites(url: String) {
        speakerViewModel.removeFromFavourites(url)
    }

    private fun log(string: String) {
        // Writes every message at error level under one fixed tag, including messages that are not
        // errors.
        Log.e("=====[BasicTextFragment]=====", string)
    }

}
