/*
 * Hosts the app's bottom-navigation screens and a "now playing" card that controls playback in
 * PlaybackService through a Media3 MediaController. onCreate gathers ad consent and starts the
 * Mobile Ads SDK, wires the nav controller to the action bar and bottom bar, and adds one to a
 * launch counter in shared preferences. onStart reads the current track from NASpeakers and, when
 * there is one, shows the card and connects a controller, which onStop releases. pauseAudio and
 * playAudio are public so that other code can pause playback and later resume it only if this
 * activity was the one that paused it.
 */
package com.cyredex.naspeakers.ui.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.cyredex.naspeakers.NASpeakers
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.databinding.ActivityMainBinding
import com.cyredex.naspeakers.player.PlaybackService
import com.cyredex.naspeakers.ui.tools.SpeakerViewModel
import com.cyredex.naspeakers.utils.GoogleMobileAdsConsentManager
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    private lateinit var navController: NavController
    private lateinit var speakerViewModel: SpeakerViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var trackDataModel: TrackDataModel? = null

    /**
     * Set only when pauseAudio actually stopped audio that was playing, so playAudio resumes just
     * that playback and leaves a track the user paused alone.
     */
    private var replayAudioAfterPause = false

    private lateinit var controllerFuture: ListenableFuture<MediaController>
    /**
     * Assigned only inside the future's listener, so it stays uninitialized until the controller
     * has connected.
     */
    private lateinit var controller: MediaController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        speakerViewModel = ViewModelProvider(this)[SpeakerViewModel::class.java]
        firebaseAnalytics = Firebase.analytics

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
        // The callback can run after onCreate returns, and it may start the SDK a second time;
        // initializeMobileAdsSdk's flag turns that repeat into a logged no-op.
        googleMobileAdsConsentManager.gatherConsent(this) { consentError ->
            if (consentError != null) {
                // Consent not obtained in current session.
                log("${consentError.errorCode}: ${consentError.message}")
            }

            if (googleMobileAdsConsentManager.canRequestAds) initializeMobileAdsSdk()
        }

        // Checked right away as well, so consent already granted in an earlier session starts the
        // SDK without waiting for the gather callback.
        if (googleMobileAdsConsentManager.canRequestAds) {
            initializeMobileAdsSdk()
        }

        // The request configuration is set on every create, whether or not ads may be requested
        // yet.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("1B011FDF6S09Q2")).build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as a top level destination.
        val appBarConfiguration = AppBarConfiguration.Builder(
                R.id.navigation_speakers, R.id.navigation_favourites, R.id.navigation_downloads, R.id.navigation_history
            )
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // The speakers destination shows the logo layout instead of a title, and every other
        // destination shows its own label.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.navigation_speakers) {
                supportActionBar?.setDisplayShowTitleEnabled(false)
                val customView = layoutInflater.inflate(R.layout.toolbar_logo, null)
                // A fresh logo view is inflated on each change, so the previous custom view is
                // detached from its parent before the new one is set.
                supportActionBar?.customView?.parent?.let {
                    if (it is ViewGroup) {
                        it.removeView(supportActionBar?.customView)
                    }
                }
                supportActionBar?.setDisplayShowCustomEnabled(true)
                supportActionBar?.setCustomView(customView)
            } else {
                supportActionBar?.setDisplayShowTitleEnabled(true)
                supportActionBar?.setDisplayShowCustomEnabled(false)
                supportActionBar?.title = destination.label
            }
        }

        // The field is still null on every create, so the card always starts hidden here and
        // onStart decides whether it shows.
        if (trackDataModel == null)
            binding.nowPlayingCard.visibility = View.GONE

        // Increment launch counter
        val launchNumber = getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE)
            .getInt("LAUNCH_TIMES_SINCE_UPDATE", 0) + 1

        getSharedPreferences("com.cyredex.aaspeakersfree.prefs", Context.MODE_PRIVATE).edit {
            putInt("LAUNCH_TIMES_SINCE_UPDATE", launchNumber)
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-read on each start, so the card reflects a track that was started or cleared while
        // this activity was stopped.
        trackDataModel = NASpeakers.currentTrackDataModel
        if (trackDataModel != null) {
            binding.nowPlayingCard.visibility = View.VISIBLE
            setNowPlayingData(trackDataModel)
        } else
            binding.nowPlayingCard.visibility = View.GONE
    }

    override fun onStop() {
        // The controller built in onStart is released here, and the card's controls let go of it.
        if (::controllerFuture.isInitialized) MediaController.releaseFuture(controllerFuture)
        binding.exoController.player = null
        super.onStop()
    }

    private fun setNowPlayingData(trackDataModel: TrackDataModel?) {
        // Each onStart with a current track builds a new controller, released again in onStop, and
        // rebinds the card's listeners.
        val sessionToken = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()
        controllerFuture.addListener(
            {
                // The listener runs only once the future has completed, so get() returns at once,
                // or throws if the connection failed.
                controller = controllerFuture.get()
                binding.exoController.player = controller
            },
            MoreExecutors.directExecutor()
        )
        binding.nowPlayingNameText.text = trackDataModel?.name ?: ""
        binding.nowPlayingCard.setOnClickListener {
            val intent = Intent(this, PlayerActivity::class.java)
            // PlayerActivity receives the same track under this key.
            intent.putExtra("parcelable_track_key", trackDataModel)
            startActivity(intent)
        }
        binding.nowPlayingCloseButton.setOnClickListener {
            // Playback is halted through the controller before the service is asked to stop.
            binding.exoController.player?.playWhenReady = false
            val stopServiceIntent = Intent(this, PlaybackService::class.java).apply {
                action = "STOP_SERVICE"
            }
            startService(stopServiceIntent)
            binding.nowPlayingCard.visibility = View.GONE
            // Clearing the shared track keeps the next onStart from showing the card again.
            NASpeakers.currentTrackDataModel = null

            // Position is read after playWhenReady is cleared so the saved value matches where
            // playback stopped. With no connected controller there is no position to save here;
            // the service saves it when it is destroyed.
            val currentPosition = binding.exoController.player?.currentPosition ?: return@setOnClickListener

            // The position is stored under the name getFileName builds from the track URL; a null
            // URL becomes "", which yields the name "".
            speakerViewModel.updatePositionFromFileName(getFileName(trackDataModel?.url ?: ""), currentPosition)
        }
    }

    fun pauseAudio() {
        // Only audio that is playing at the moment is paused; otherwise the flag stays as it was.
        if (binding.exoController.player?.isPlaying == true) {
            binding.exoController.player?.playWhenReady = false
            replayAudioAfterPause = true
        }
    }

    fun playAudio() {
        if (replayAudioAfterPause) {
            // Nothing happens if the controller has not connected, but the flag is still cleared.
            binding.exoController.player?.playWhenReady = true
            replayAudioAfterPause = false
        }
    }

    /**
     * Worked example: "a/b/My%20Song%27s.mp3" keeps "My%20Song%27s.mp3", which becomes "My
     * Song%27s.mp3", then "My Songs.mp3", then "MySongs.mp3". An empty URL or one ending in "/"
     * gives "", because split always returns at least one element.
     */
    private fun getFileName(url: String): String {
        // Split by "/" and get the last part
        val parts = url.split("/")
        var lastPart = parts[parts.size - 1]

        // Decode "%20" to a space, drop "%27" and "%26", then strip all spaces
        lastPart = lastPart.replace("%20", " ")
        lastPart = lastPart.replace("%27", "")
        lastPart = lastPart.replace("%26", "")
        lastPart = lastPart.replace(" ", "")

        return lastPart
    }

    /**
     * getAndSet reads and sets the flag in one step, so only the first of the calls from onCreate
     * and the consent callback reaches MobileAds.initialize.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            log("MobileAds already initialised")
            return
        }

        MobileAds.initialize(this) {}
    }

    private fun log(message: String) {
        // Every message is logged at error level under this fixed tag.
        Log.e("=====[MainActivity]=====", message)
    }
}
