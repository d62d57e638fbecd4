/*
 * Hosts the app's settings screen. The activity loads a layout, puts a preference fragment into
 * its settings container, and makes the toolbar up arrow act as back navigation. The fragment
 * loads its preferences from XML and attaches a click handler to each one by key. Actions that
 * delete things (files, favourites, history) first ask for confirmation and then call a
 * SettingsViewModel shared across the activity. The other handlers open the browser, the store
 * page, the share sheet or the ad consent privacy form.
 */
package com.cyredex.naspeakers.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.cyredex.naspeakers.BuildConfig
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.ui.tools.SettingsViewModel
import com.cyredex.naspeakers.utils.GoogleMobileAdsConsentManager
import java.io.File

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.settings_activity)
        // Only add the fragment on first creation; after recreation the fragment manager restores
        // it itself, and replacing again would create a fresh instance needlessly.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports android.R.id.home; sending it through the back dispatcher makes it
        // behave like system back, and returning true consumes the event.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Assigned in onCreatePreferences before any click handler can fire; reading it earlier
         * would throw an uninitialized-property exception.
         */
        private lateinit var settingsViewModel: SettingsViewModel

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // Set up a ConsentManager
            val consentManager = GoogleMobileAdsConsentManager.getInstance(activity?.applicationContext!!)
            // Initialize view models
            val activity: FragmentActivity = requireActivity()
            // Scoping the provider to the activity makes this fragment get the same view model
            // instance the activity holds across configuration changes.
            settingsViewModel = ViewModelProvider(activity).get(SettingsViewModel::class.java)

            // Set up preferences
            val preferenceDelete: Preference? = findPreference("prefDelete")
            // Each listener returns true to mark the click as handled.
            preferenceDelete?.setOnPreferenceClickListener {
                showWarningDialog { deleteFiles() }
                true
            }

            val prefRefreshSpeakerList: Preference? = findPreference("prefRefreshSpeakerList")

            prefRefreshSpeakerList?.setOnPreferenceClickListener {
                // The completion callback switches to the UI thread before showing the toast, so
                // it works whichever thread the view model calls it from.
                settingsViewModel.refreshSpeakersManually {
                    // Once refresh is complete
                    requireActivity().runOnUiThread {
                        // Notify the user of success
                        Toast.makeText(
                            requireContext(),
                            "Speaker list refreshed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                true
            }

            findPreference<Preference>("prefDeleteFavs")?.setOnPreferenceClickListener {
                showWarningDialog {
                    clearFavourites()
                }
                true

            }

            findPreference<Preference>("prefDeleteHistory")?.setOnPreferenceClickListener {
                showWarningDialog {
                    clearHistory()
                }
                true
            }

            findPreference<Preference>("prefPrivacyPolicy")?.setOnPreferenceClickListener {
                // Open Privacy policy link in browser
                val privacyPolicyURL = Uri.parse(getString(R.string.privacy_policy_url))
                val intent = Intent(Intent.ACTION_VIEW, privacyPolicyURL)
                startActivity(intent)
                true
            }

            findPreference<Preference>("prefUpdatePrivacy")?.setOnPreferenceClickListener {
                // The callback receives a form error or null; only a non-null error is reported to
                // the user.
                consentManager.showPrivacyOptionsForm(requireActivity()) { formError ->
                    if (formError != null) {
                        Toast.makeText(requireActivity(), formError.message, Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }

            findPreference<Preference>("prefRate")?.setOnPreferenceClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyredex.naspeakers")))
                true
            }

            // The version summary is set once, when the preferences are created, from the build's
            // version name.
            findPreference<Preference>("prefVersion")?.summary = BuildConfig.VERSION_NAME

            findPreference<Preference>("prefShare")?.setOnPreferenceClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.cyredex.naspeakers")
                // Wrapping in a chooser shows the app picker on every share instead of reusing a
                // remembered default.
                startActivity(Intent.createChooser(intent, "Share via"))
                true
            }
        }

        private fun clearFavourites() {
            settingsViewModel.clearFavourites()

        }

        private fun clearHistory() {
            settingsViewModel.clearHistory()
        }

        private fun deleteFiles() {
            // Hands the app's internal files directory to the view model, which decides what under
            // it gets deleted.
            val path: String = activity?.application?.filesDir?.path ?: ""
            settingsViewModel.deleteFiles(File(path))
        }

        /**
         * Builds a yes/no confirmation; onPositive runs only when Yes is pressed, and No just
         * dismisses the dialog.
         */
        private fun showWarningDialog(onPositive: () -> Unit) {
            AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                .setTitle("Are you sure?")
                .setMessage("You cannot undo this operation")
                .setPositiveButton("Yes") { _, _ -> onPositive() }
                .setNegativeButton("No") { _, _ -> }
                .show()
        }
    }
}
