/*
 * Shows the speakers stored under the "ss" key of a fragment-scoped view model in a RecyclerView,
 * with a toolbar search box, a sort and filter dialog whose choices live in SharedPreferences, and
 * an interstitial ad that may be shown before the player opens. getData runs from onViewCreated,
 * onResume and after the dialog's Apply or Reset. Each run shows the progress bar, asks the view
 * model to fetch, observes its speakers, rebuilds the adapter on each emission and then loads a
 * fresh ad. An item click builds a player intent and, on roughly one click in five when an ad is
 * ready, shows the ad first with the host activity's audio paused. Favourite actions go straight
 * to the view model.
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
import com.cyredex.naspeakers.databinding.FragmentSingleSpeakersBinding
import com.cyredex.naspeakers.ui.activities.MainActivity
import com.cyredex.naspeakers.ui.activities.PlayerActivity
import com.cyredex.naspeakers.ui.activities.SettingsActivity
import com.cyredex.naspeakers.ui.tools.OnSpeakerActionListener
import com.cyredex.naspeakers.ui.tools.RecyclerViewClickListener
import com.cyredex.naspeakers.ui.tools.SpeakerRecyclerViewAdapter
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import kotlin.random.Random

/**
 * Acts as both the item click listener and the favourite action listener, and passes itself to the
 * adapter in both roles.
 */
class SingleSpeakersFragment : Fragment(), RecyclerViewClickListener, OnSpeakerActionListener {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws on the !! in the getter.
     */
    private var _binding: FragmentSingleSpeakersBinding? = null
    private val binding get() = _binding!!

    /**
     * Created in onCreateView with this fragment as owner, before getData first needs it in
     * onViewCreated.
     */
    private lateinit var speakerViewModel: SpeakerViewModel

    /**
     * Replaced with a new adapter on every speakers emission; the search box filters through it,
     * so text typed before the first data arrives is ignored.
     */
    var speakerRecyclerViewAdapter: SpeakerRecyclerViewAdapter? = null

    private lateinit var searchView: SearchView
    /**
     * Assigned in onCreate only when the fragment has an activity; if it was never assigned,
     * showFilterDialog throws when it reads it.
     */
    private lateinit var sharedPref: SharedPreferences

    /**
     * Holds a loaded ad, or null before loading finishes, after a load failure, and once an ad has
     * been shown.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
            ?.let {
                sharedPref = it
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        speakerViewModel = ViewModelProvider(this)[SpeakerViewModel::class.java]

        _binding = FragmentSingleSpeakersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onResume calls getData too, so on first display the data is requested twice.
        getData()

        val menuHost = requireActivity() as MenuHost
        // Tied to the view lifecycle at RESUMED, so the menu items exist only while the view is
        // resumed and the provider is removed when the view is destroyed.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_speaker, menu)

                val search = menu.findItem(R.id.action_search)
                searchView = search.actionView as SearchView
                searchView.queryHint = "Enter text here"
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Submit is not handled because filtering already happens on each text
                        // change.
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Filters the current adapter on each keystroke; returning false leaves
                        // the SearchView's default handling in place.
                        speakerRecyclerViewAdapter?.filter?.filter(newText)
                        return false
                    }
                })
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.action_filter -> {
                        showFilterDialog()
                        true
                    }
                    R.id.action_settings -> {
                        // Handle settings selection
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

    private fun getData() {

        // The list stays hidden behind the progress bar until the observer below receives data.
        binding.progressBar.visibility = View.VISIBLE
        binding.recyclerViewSs.visibility = View.GONE

        speakerViewModel.fetchSpeakers()
        // A missing "ss" entry gives an empty list, so the RecyclerView shows nothing instead of
        // failing.
        speakerViewModel.speakers.observe(viewLifecycleOwner) { data ->
            speakerRecyclerViewAdapter = SpeakerRecyclerViewAdapter(
                (data["ss"] ?: ArrayList()) as ArrayList<Speaker>,
                0,
                this,
                this
            )
            with(binding.recyclerViewSs) {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = speakerRecyclerViewAdapter
                visibility = View.VISIBLE
            }
            binding.progressBar.visibility = View.GONE
        }
        // Requests a new ad on every getData, so mInterstitialAd is replaced whenever the new load
        // completes.
        loadAd()
    }

    private fun showFilterDialog() {
        val dialog = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val view = layoutInflater.inflate(R.layout.sort_filter_dialog, null)
        val spinner = view.findViewById<Spinner>(R.id.sort_spinner)
        val checkbox15 = view.findViewById<CheckBox>(R.id.checkbox15)
        val checkbox1530 = view.findViewById<CheckBox>(R.id.checkbox1530)
        val checkbox3045 = view.findViewById<CheckBox>(R.id.checkbox3045)
        val checkbox4560 = view.findViewById<CheckBox>(R.id.checkbox4560)
        val checkbox60 = view.findViewById<CheckBox>(R.id.checkbox60)

        // With no stored values the dialog opens on "Name A - Z" with every duration box
        // unchecked.
        val sortBy = sharedPref.getString("sortBy", "Name A - Z")
        val check15 = sharedPref.getBoolean("check15", false)
        val check1530 = sharedPref.getBoolean("check1530", false)
        val check3045 = sharedPref.getBoolean("check3045", false)
        val check4560 = sharedPref.getBoolean("check4560", false)
        val check60 = sharedPref.getBoolean("check60", false)

        // Populate the Spinner with data
        val items = requireContext().resources.getStringArray(R.array.sort_array)
        val arrayAdapter =
            ArrayAdapter(requireContext(), R.layout.spinner_item_dark, items)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_dark)
        spinner.adapter = arrayAdapter

        // Converts the stored label into a spinner position from 0 to 7; an unknown label falls
        // back to position 0.
        when (sortBy) {
            "Name A - Z" -> spinner.setSelection(0)
            "Name Z - A" -> spinner.setSelection(1)
            "Duration Short - Long" -> spinner.setSelection(2)
            "Duration Long - Short" -> spinner.setSelection(3)
            "Date Added New - Old" -> spinner.setSelection(4)
            "Date Added Old - New" -> spinner.setSelection(5)
            "Year Recorded New - Old" -> spinner.setSelection(6)
            "Year Recorded Old - New" -> spinner.setSelection(7)
            else -> spinner.setSelection(0)
        }

        checkbox15.isChecked = check15
        checkbox1530.isChecked = check1530
        checkbox3045.isChecked = check3045
        checkbox4560.isChecked = check4560
        checkbox60.isChecked = check60

        dialog.setView(view)
            .setPositiveButton("Apply") { _, _ ->
                val editor = sharedPref.edit()
                // Saves the selected item's text, so the when block above can read back only
                // labels that match its cases exactly.
                editor.putString("sortBy", spinner.selectedItem.toString())
                editor.putBoolean("check15", checkbox15.isChecked)
                editor.putBoolean("check1530", checkbox1530.isChecked)
                editor.putBoolean("check3045", checkbox3045.isChecked)
                editor.putBoolean("check4560", checkbox4560.isChecked)
                editor.putBoolean("check60", checkbox60.isChecked)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the getData that follows already sees the new values.
                editor.apply()
                getData()
            }
            .setNeutralButton("Reset to default") { _, _ ->
                spinner.setSelection(0)
                checkbox15.isChecked = false
                checkbox1530.isChecked = false
                checkbox3045.isChecked = false
                checkbox4560.isChecked = false
                checkbox60.isChecked = false
                val editor = sharedPref.edit()
                editor.putString("sortBy", "Name A - Z")
                editor.putBoolean("check15", false)
                editor.putBoolean("check1530", false)
                editor.putBoolean("check3045", false)
                editor.putBoolean("check4560", false)
                editor.putBoolean("check60", false)
                editor.apply()
                getData()
            }
            .setNegativeButton("Cancel") { _, _ ->
                // Do nothing
            }
        dialog.setTitle("Filters")
            .show()
    }

    /**
     * Returns a value from 0 to 49, because the upper bound is exclusive.
     */
    private fun randomNumber() = Random.nextInt(0, 50)

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        // The ad unit id comes from a string resource; the result arrives later through the
        // callback.
        InterstitialAd.load(
            requireContext(),
            getString(R.string.interstitial_list_id),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(adError.toString())
                    // Cleared so the click path falls back to opening the player directly.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    log("Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
    }

    override fun onRecyclerViewItemClick(
        view: View,
        trackDataModel: TrackDataModel,
        seekToPosition: Long?
    ) {
        // Ten of the fifty possible values (0, 5, ... 45) pass the modulo test below, so about 20%
        // of clicks try to show an ad.
        val number = randomNumber()
        val playerActivityIntent = Intent(context, PlayerActivity::class.java)
            .apply {
                putExtra("parcelable_track_key", trackDataModel)
                // The seek position is passed through unchanged, including when it is null.
                putExtra("SEEK_TO_POSITION_KEY", seekToPosition)
            }

        if (number % 5 == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(requireActivity())
                // The cast requires the host to be MainActivity; audio is paused while the ad
                // covers the screen.
                val mainActivity = activity as MainActivity
                mainActivity.pauseAudio()
                // The dismiss path and the failed-to-show path both open the player and resume
                // audio, so the click still reaches the player when the ad cannot be shown.
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        log("Ad was dismissed.")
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
                        // Clearing the field stops the same ad from being shown twice; the next ad
                        // comes from the next loadAd.
                        mInterstitialAd = null
                    }
                }
            } else {
                // No ad is ready, so the player opens at once.
                startActivity(playerActivityIntent)
            }
        } else {
            startActivity(playerActivityIntent)
        }
    }

    override fun onAddToFavourites(url: String) {
        // Favourite changes are keyed by the track url and passed to the view model.
        speakerViewModel.addToFavourites(url)
    }

    override fun onRemoveFromFavourites(url: String) {
        speakerViewModel.removeFromFavourites(url)
    }

    private fun log(message: String) {
        // Logs at error level under a fixed tag.
        Log.e("=====[SingleSpeakersFragment]=====", message)
    }
}
