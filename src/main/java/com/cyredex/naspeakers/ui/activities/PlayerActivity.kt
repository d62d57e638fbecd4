/*
 * Plays one audio track, chosen by the launching intent, through a media session held by
 * PlaybackService, and offers downloading it, toggling it as a favourite and an adaptive banner
 * ad. onCreate reads the track, resolves whether a local copy exists under filesDir and asks
 * PlayerViewModel to record the track as read and current. onStart connects a MediaController and
 * replaces the session's item only when a different track is playing, saving the outgoing track's
 * position first. The url field, the stream address, stays the key for favourites and saved
 * positions even when a downloaded file is what plays. The fields fileExists and isFavourite drive
 * the action bar icons, which are rebuilt through invalidateOptionsMenu whenever either changes.
 */
package com.cyredex.naspeakers.ui.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowMetrics
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.cyredex.naspeakers.NASpeakers
import com.cyredex.naspeakers.R
import com.cyredex.naspeakers.data.models.TrackDataModel
import com.cyredex.naspeakers.databinding.ActivityPlayerBinding
import com.cyredex.naspeakers.player.PlaybackService
import com.cyredex.naspeakers.ui.tools.PlayerViewModel
import com.cyredex.naspeakers.utils.FileDownloader
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class PlayerActivity : AppCompatActivity() {

    private lateinit var controllerFuture: ListenableFuture<MediaController>
    private lateinit var controller: MediaController
    private lateinit var adView: AdView
    /**
     * Set in onCreate and again when a download completes; when true the download action is
     * disabled and the local file is played instead of the stream.
     */
    private var fileExists = false
    private var trackDataModel: TrackDataModel? = null
    /**
     * Stream address from the track, or empty when the intent carried no track; it keys
     * favourites, read state and saved positions in the view model.
     */
    private lateinit var url: String
    /**
     * Start position in milliseconds for a newly set item: first from the intent extra, then
     * replaced by whatever the view model's LiveData delivers for this url.
     */
    private var seekToPosition: Long = 0
    private var isFavourite: Boolean = false

    private val context: Context = this
    private lateinit var filePath: String
    /**
     * Starts already disposed, so the first downloadFile call proceeds; a live subscription blocks
     * further downloads.
     */
    private var disposable = Disposables.disposed()
    private val fileDownloader by lazy {
        FileDownloader(
            OkHttpClient.Builder().build()
        )
    }
    private lateinit var binding: ActivityPlayerBinding
    private lateinit var playerViewModel: PlayerViewModel

    /**
     * Global layout fires many times; this flag lets only the first pass load the banner.
     */
    private val initialLayoutComplete = AtomicBoolean(false)

    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val windowMetrics: WindowMetrics =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API level R the window bounds give the full width used as a fallback below.
                windowManager.currentWindowMetrics
            } else {
                val display = windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                val density = outMetrics.density

                // Pre-R path computes the width itself and returns straight from inside the if
                // expression, so the code after it runs only on API R and later.
                var adWidthPixels = binding.adViewContainer.width.toFloat()

                // If the ad hasn't been laid out, default to the full screen width.
                if (adWidthPixels == 0f) {
                    adWidthPixels = outMetrics.widthPixels.toFloat()
                }

                // Pixels are converted to dp, the unit the adaptive banner size expects; for
                // example 1080 px at density 2.75 gives 392 dp.
                val adWidth = (adWidthPixels / density).toInt()

                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            }

        val bounds = windowMetrics.bounds

        var adWidthPixels = binding.adViewContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = bounds.width().toFloat()
        }

        val density = resources.displayMetrics.density
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playerViewModel = ViewModelProvider(this)[PlayerViewModel::class.java]

        // Show a welcome dialog for first-time users
        val isFirstRun = getSharedPreferences("FIRST_RUN_PREF_FILE", MODE_PRIVATE)
            .getBoolean("SHARED_PREF_FIRST_RUN", true)
        // The flag defaults to true, and it is written false just below on every creation, so the
        // dialog appears only on the first creation after the preferences are empty.
        if (isFirstRun) {
            showWelcomeDialog()
        }
        getSharedPreferences("FIRST_RUN_PREF_FILE", MODE_PRIVATE).edit {
            putBoolean("SHARED_PREF_FIRST_RUN", false)
        }

        adView = AdView(this)
        binding.adViewContainer.addView(adView)

        log("Google Mobile Ads SDK Version: " + MobileAds.getVersion())

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener {
            // getAndSet returns the old value, so only the first layout pass, when the container
            // already has a width, loads the banner.
            if (!initialLayoutComplete.getAndSet(true)) {
                loadBanner()
            }
        }

        binding.progressBar.visibility = View.INVISIBLE

        // From UPSIDE_DOWN_CAKE the typed overload is used; before it the deprecated untyped call
        // is cast with as?, so a missing or different parcelable yields null and the fields below
        // fall back to empty strings.
        trackDataModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            intent.getParcelableExtra("parcelable_track_key", TrackDataModel::class.java)
        else
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("parcelable_track_key") as? TrackDataModel

        seekToPosition = intent.getLongExtra("SEEK_TO_POSITION_KEY", 0)
        val fromHistory: Boolean = intent.getBooleanExtra("FROM_HISTORY_KEY", false)

        url = trackDataModel?.url ?: ""

        // Returns the field's current value at once; the LiveData observer inside overwrites it
        // and rebuilds the menu when the stored value arrives.
        isFavourite = setIsFavourite()

        // Local copy lives directly in filesDir under the cleaned file name produced by
        // getFileName.
        filePath = applicationContext.filesDir.path + "/" + getFileName(url)

        fileExists = checkIfFileExists()

        if (fileExists) {
            // Only the model's url is swapped to the local path; the url field keeps the stream
            // address, so keys built from it stay the same for both sources.
            trackDataModel?.url = filePath
            log("downloaded filepath is $filePath")
        }


        binding.descriptionText.text = trackDataModel?.description ?: ""

        if (!fromHistory) {
            // Opening from history does not mark the track as read again; the current speaker is
            // updated in both cases.
            playerViewModel.updateIsRead(url)

        }

        playerViewModel.updateCurrentSpeaker(url)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = trackDataModel?.name ?: ""

    }

    private fun showWelcomeDialog() {
        AlertDialog.Builder(this, R.style.CustomAlertDialog)
            .setTitle("Welcome!")
            .setMessage("The content of this app is not the property of the app creator, this app merely provides a shortcut to content found on the web. Neither this app nor the speakers talk on behalf of NA. All opinions expressed are those of the individual speakers themselves.")
            .setNeutralButton("OK") { _, _ -> }
            .show()
    }

    private fun loadBanner() {
        // Set the ad unit ID and set the ad size for the ad view.
        // The ad size will scale based on the device's screen width.
        adView.adUnitId = getString(R.string.banner_speaker_id)
        adView.setAdSize(getAdSize())

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_player, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        // The item at index 0 shows a check and is disabled once the file exists, otherwise a
        // download icon; the item at index 1 reflects isFavourite.
        menu?.getItem(0)?.let { item ->
            if (fileExists) {
                item.icon = ContextCompat.getDrawable(this, R.drawable.ic_baseline_check_24)
                item.isEnabled = false
            } else {
                item.icon =
                    ContextCompat.getDrawable(this, R.drawable.ic_baseline_cloud_download_24)
            }
        }

        menu?.getItem(1)?.let { item ->
            if (isFavourite) {
                item.icon =
                    ContextCompat.getDrawable(this, R.drawable.ic_baseline_favorite_24_white)
            } else {
                item.icon =
                    ContextCompat.getDrawable(this, R.drawable.ic_baseline_favorite_border_24_white)
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_download -> {
                downloadFile()
                true
            }

            R.id.action_favourites -> {
                // The menu is rebuilt from isFavourite, which is flipped below and also updated by
                // the observer set up in setIsFavourite.
                invalidateOptionsMenu()
                if (isFavourite) {
                    removeFromFavourites(url)
                } else {
                    addToFavourites(url)
                }
                isFavourite = !isFavourite
                true
            }

            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }

            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onStart() {
        super.onStart()

        // Registers an observer whose value may arrive after the controller connects; play uses
        // whatever seekToPosition holds at that moment.
        setSeekPosition(url)

        val sessionToken = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        // A new controller is built on each start and released in onStop, so the listener below
        // runs once per visible period.
        controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()
        controllerFuture.addListener({
            controller = controllerFuture.get()

            // The session's current media ID is the address the item was built with, stream or
            // local path; with no item it is empty.
            val oldUrl: String = controller.currentMediaItem?.mediaId ?: ""
            log("oldUrl was $oldUrl and filename is ${getFileName(oldUrl)}")

            // Read before any replacement, so it is the outgoing track's position that gets saved.
            val oldPosition: Long = controller.currentPosition

            // Only a different track replaces the session's item. The outgoing item's position is
            // saved under its file name first. When the same track is reopened, it keeps playing
            // untouched and no listener is added, whether it plays from the stream (url) or from
            // the downloaded file (trackDataModel.url).
            if (oldUrl != url && oldUrl != trackDataModel?.url) {
                // Saved positions are keyed by file name, so a stream and its downloaded copy
                // share one entry; an empty oldUrl gives an empty name.
                updatePosition(getFileName(oldUrl), oldPosition)
                initController()
                log("position updated from $oldUrl at position $oldPosition")
            }

            binding.playerView.player = controller
            // Controls hide after 2500 ms without interaction and are shown once immediately.
            binding.playerView.controllerShowTimeoutMs = 2500
            binding.playerView.showController()
            binding.playerView.controllerAutoShow = true

        }, MoreExecutors.directExecutor())

    }

    override fun onResume() {
        super.onResume()
        log("onResume was called")
    }

    override fun onStop() {
        // Releases the controller if connected, or cancels the pending connection; the listener
        // added in initController goes with it.
        MediaController.releaseFuture(controllerFuture)
        super.onStop()
    }

    /**
     * Runs only when onStart replaces the session's item, so the listener and the play call apply
     * to a newly chosen track.
     */
    private fun initController() {
        controller.addListener(object : Player.Listener {
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                super.onMediaMetadataChanged(mediaMetadata)
                val oldPosition: Long = controller.currentPosition
                log("onMediaMetadataChanged=$mediaMetadata current url was $url and position was $oldPosition")
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                log("onIsPlayingChanged=$isPlaying")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                log("onPlaybackStateChanged=${getStateName(playbackState)}")
                // At the end of playback the saved position under this track's file name is reset
                // to 0, so reopening starts from the beginning.
                if (playbackState == Player.STATE_ENDED) {
                    updatePosition(getFileName(url), 0)
                    log("Playback ended for $url")
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                log("onPlayerError=${error.stackTraceToString()}")
            }

            override fun onPlayerErrorChanged(error: PlaybackException?) {
                super.onPlayerErrorChanged(error)
                log("onPlayerErrorChanged=${error?.stackTraceToString()}")
            }
        })
        log("start=${getStateName(controller.playbackState)}")
        log("COMMAND_PREPARE=${controller.isCommandAvailable(Player.COMMAND_PREPARE)}")
        log("COMMAND_SET_MEDIA_ITEM=${controller.isCommandAvailable(Player.COMMAND_SET_MEDIA_ITEM)}")
        log("COMMAND_PLAY_PAUSE=${controller.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)}")

        log("beforePlaying=${getStateName(controller.playbackState)}")

        // A downloaded track plays from the model's url, which onCreate replaced with the local
        // path.
        if (fileExists) {
            play(trackDataModel?.url ?: "")
        } else {
            play(url)
        }

        // Publishes the playing track in a shared static so other code can read it after this
        // activity stops.
        NASpeakers.currentTrackDataModel = trackDataModel
    }

    private fun play(url: String) {
        log("play($url) from seek position=$seekToPosition")
        log("before=${getStateName(controller.playbackState)}")
        // Only the address is set, as the media ID; the item carries no URI or metadata here.
        val mediaItem = MediaItem.Builder()
            .setMediaId(url)
            .build()
        // Sets the item at the given millisecond offset, then prepares and starts it; prepare is
        // needed to leave STATE_IDLE.
        controller.setMediaItem(mediaItem, seekToPosition)
        controller.prepare()
        controller.play()
        log("after=${getStateName(controller.playbackState)}")
    }

    /**
     * Unknown state values return null, which the string templates print as "null".
     */
    private fun getStateName(state: Int): String? {
        return when (state) {
            Player.STATE_IDLE -> "STATE_IDLE"      // This is the initial state, the state when the player is stopped, and when playback failed. The player will hold only limited resources in this state. prepare needs to be called to transition it to another state.
            Player.STATE_BUFFERING -> "STATE_BUFFERING" // The player is not able to immediately play from the current position. This state typically occurs when more data needs to be loaded.
            Player.STATE_READY -> "STATE_READY"     // The player is able to immediately play from the current position. The player will be playing if getPlayWhenReady is true, and paused otherwise.
            Player.STATE_ENDED -> "STATE_ENDED"     // The player has finished playing the media.
            else -> null
        }
    }

    private fun addToFavourites(url: String) {
        playerViewModel.addToFavourites(url)
        Toast.makeText(
            context,
            "${trackDataModel?.name} added to favourites",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun removeFromFavourites(url: String) {
        playerViewModel.removeFromFavourites(url)
        Toast.makeText(
            context,
            "${trackDataModel?.name} removed from favourites",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun setIsFavourite(): Boolean {
        // Observes for the activity's lifetime, so every change of the stored favourite flag
        // updates the field and the menu.
        playerViewModel.getIsFavourite(url).observe(this@PlayerActivity) {
            isFavourite = it
            invalidateOptionsMenu()
        }

        return isFavourite
    }

    /**
     * Takes the last path segment, turns %20 into spaces, drops %27 and %26, then removes all
     * spaces; for example ".../My%20Talk%27s.mp3" becomes "MyTalks.mp3".
     */
    private fun getFileName(url: String): String {
        return url
            .substringAfterLast('/')
            .replace("%20", " ")
            .replace("%27", "")
            .replace("%26", "")
            .replace(" ", "")
    }

    private fun checkIfFileExists(): Boolean {
        val file = File(filePath)
        return file.exists()
    }

    private fun downloadFile() {
        // A download still running is left to finish; a second one would write the same file.
        if (!disposable.isDisposed) return
        val file = File(filePath)

        // Progress values are throttled to the first in each 2 second window and converted to a
        // Flowable keeping the latest, the download runs on the io scheduler and callbacks arrive
        // on the main thread.
        disposable =
            fileDownloader.download(url, file)
                .throttleFirst(2, TimeUnit.SECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { progress ->
                        binding.progressBar.visibility = View.VISIBLE
                        // The bar is made visible on each progress value, because onCreate leaves
                        // it invisible until a download reports progress.
                        binding.progressBar.progress = progress
                    },
                    { error ->
                        Toast.makeText(
                            this@PlayerActivity,
                            error.localizedMessage,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Failure leaves fileExists unchanged, so the download action stays
                        // enabled.
                        Log.d("DownloadFile_LOG", error.localizedMessage ?: "")
                    },
                    {
                        // Completion re-checks the disk instead of assuming success, then hides
                        // the bar and rebuilds the menu to show the check icon.
                        fileExists = checkIfFileExists()
                        binding.progressBar.visibility = View.INVISIBLE
                        invalidateOptionsMenu()
                    }
                )
    }

    private fun log(message: String) {
        // Logs every message at error level under one fixed tag.
        Log.e("=====[PlayerActivity]=====", message)
    }

    private fun updatePosition(filename: String, position: Long) {
        // Positions are stored by file name rather than full url; see getFileName.
        playerViewModel.updatePosition(filename, position)
    }

    private fun setSeekPosition(mUrl: String) {
        // Looked up by the full url, while updatePosition stores by file name; the view model is
        // given both forms.
        playerViewModel.getSeekPosition(mUrl)
            .observe(this@PlayerActivity) {
                seekToPosition = it
            }

    }
}
