/*
 * Hosts a native game engine: it shows a splash screen until the engine is built and hands it
 * input, lifecycle events and file paths. On a fresh start, onCreate's coroutine first runs
 * initializeGame, which loads an interstitial ad while it extracts the game data from assets when
 * needed. It then builds GameCoreJNI over the extracted file, registers itself for the engine's
 * commands and adds a GameGLView. When the view reports its surface ready, pocketInitialize passes
 * the native side the resource, save and data paths. Engine commands come back through onCommand,
 * which can exit, change and store the screen orientation, show a license dialog or open a URL.
 */
package net.priletec.newdotquest

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import java.io.File

import net.nend.android.NendAdInterstitial
import net.priletec.gamelib.CommandListener
import net.priletec.gamelib.GameCommand
import net.priletec.gamelib.GameCoreJNI
import net.priletec.gamelib.GameGLView
import net.priletec.gamelib.GameViewListener
import net.priletec.sound.SoundPalette

open class NewDotQuestActivity : AppCompatActivity(), CommandListener, GameViewListener {

    companion object {
        init {
            // Loading the library when the class is first used makes the external pocketInitialize
            // resolvable before any instance calls it.
            System.loadLibrary("newdotquest")
        }
    }

    /**
     * Lazy because the activity's context is not usable while the object is being constructed.
     */
    private val resFilePath by lazy { filesDir }
    private val gameDataName by lazy { getString(R.string.game_data) }

    /**
     * gameView and gameCore stay null until the coroutine in onCreate finishes, and gameReady
     * turns true only at that point.
     */
    private var gameView: GameGLView? = null
    var gameCore: GameCoreJNI? = null
    var gameReady = false

    external fun pocketInitialize(
            packageName: String,
            respath: String,
            savepath: String,
            gamedatapath: String,
            touchScreen: Int)

    /**
     * Runs on the main dispatcher of lifecycleScope, so the progress panel is shown and hidden on
     * the UI thread. Only the ad load and extraction move to IO. Extraction is awaited before the
     * ad, so the game data exists when this returns. The ad may take up to 10 seconds.
     */
    private suspend fun initializeGame() {
        findViewById<View>(R.id.progressPanel).visibility = View.VISIBLE

        withContext(Dispatchers.IO) {
            val adResult = async {
                loadAd()
            }

            async {
                // Extract the assets again when this build's resource version marker or the game data is missing.
                val resVersion = resources.getInteger(R.integer.resVer)
                // The marker is a file named after the integer, for example "3" when resVer is 3,
                // so a build with a new resVer finds no marker and extracts again.
                if (File(filesDir, resVersion.toString()).exists().not() ||
                    File(filesDir, gameDataName).exists().not()) {
                    extractAssets()
                }
            }.await()

            adResult.await()
        }.onSuccess {
            NendAdInterstitial.showAd(this)
        }

        findViewById<View>(R.id.progressPanel).visibility = View.GONE
    }

    private suspend fun loadAd() = runCatching {
        // A timeout throws inside runCatching, so it becomes a failed Result rather than ending
        // the caller.
        withTimeout(10000) {
            suspendCancellableCoroutine<Unit> { continuation ->
                NendAdInterstitial.loadAd(
                    applicationContext,
                    getString(R.string.nend_ad_interstitial_api_key),
                    resources.getInteger(R.integer.nend_ad_interstitial_spot_id)
                )
                // The listener is removed on the first completion, or when the wait is cancelled, so
                // that a later callback cannot resume the continuation again. Status codes not listed
                // below leave the wait pending until the timeout.
                NendAdInterstitial.setListener(object: NendAdInterstitial.OnCompletionListener {
                    override fun onCompletion(nendAdInterstitialStatusCode: NendAdInterstitial.NendAdInterstitialStatusCode?) {
                        NendAdInterstitial.setListener(null)
                        when (nendAdInterstitialStatusCode) {
                            NendAdInterstitial.NendAdInterstitialStatusCode.SUCCESS ->
                                continuation.resume(Unit)
                            NendAdInterstitial.NendAdInterstitialStatusCode.INVALID_RESPONSE_TYPE,
                            NendAdInterstitial.NendAdInterstitialStatusCode.FAILED_AD_REQUEST,
                            NendAdInterstitial.NendAdInterstitialStatusCode.FAILED_AD_DOWNLOAD ->
                                continuation.resumeWithException(IllegalStateException())
                            else -> {
                            }
                        }
                    }
                })
                continuation.invokeOnCancellation { NendAdInterstitial.setListener(null) }
            }
        }
    }

    /**
     * Each entry in filesDir is deleted first, the old version marker included, so only the
     * current marker can remain. File.delete does not remove a non-empty directory. If listFiles
     * returns null, nothing is deleted.
     */
    private fun extractAssets() {
        filesDir.listFiles()?.forEach {
            it.delete()
        }
        listOf(gameDataName).forEach {
            assets.open(it).use { input ->
                openFileOutput(it, MODE_PRIVATE).use { output ->
                    input.copyTo(output)
                }
            }
        }
        // Put the resource version file to check the version at next startup.
        openFileOutput(resources.getInteger(R.integer.resVer).toString(), MODE_PRIVATE).use {
            // Only the file's existence is checked, so the single byte written is never read back.
            it.write(1)
        }
    }

    /**
     * Open so that a subclass can supply its own layout or window setup. The layout must contain
     * progressPanel and frameLayout1, which later code looks up.
     */
    open fun setupWindow() {
        setContentView(R.layout.activity_new_dot_quest)

        // Draw behind the system bars and hide them until they are swiped in.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * Maps keys to onPadEvent(action, pad): 0 is press and 1 is release. Back and B send 2, the
     * D-pad sends 12 to 15 (up, right, down, left), center, Enter and A send 1, Y and Menu send 0,
     * L1 and "1" send 6, and R1 and "3" send 7. A mapped key is consumed even for other actions.
     * Until gameCore exists, every key gets the default handling, so Back can still close the
     * activity.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean
    {
        if (gameCore == null)
            return super.dispatchKeyEvent(event)

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {

            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 2)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 2)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 12)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 12)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 13)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 13)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 14)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 14)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 15)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 15)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 1)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 1)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 1)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 1)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 2)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 2)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_Y || event.keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 0)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 0)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L1 || event.keyCode == KeyEvent.KEYCODE_1) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 6)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 6)
            }
        }
        else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_R1 || event.keyCode == KeyEvent.KEYCODE_3) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                gameCore!!.onPadEvent(0, 7)
            }
            else if (event.action == KeyEvent.ACTION_UP) {
                gameCore!!.onPadEvent(1, 7)
            }
        }
        else {
            return super.dispatchKeyEvent(event)
        }

        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate. The keep-on-screen condition is checked repeatedly and
        // holds the splash until the coroutine below sets gameReady.
        val loadingContinuation = installSplashScreen()
        super.onCreate(savedInstanceState)

        loadingContinuation.setKeepOnScreenCondition {
            !gameReady
        }

        // Only a stored landscape or portrait value is honoured. The default -1, or any other
        // value, gives an unspecified orientation.
        PreferenceManager.getDefaultSharedPreferences(this).getInt("SP_KEY_ORIENTATION", -1)
            .let {
                when (it) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ->
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ->
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else ->
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
            .also {
                requestedOrientation = it
            }

        setupWindow()

        lifecycleScope.launch {
            // On recreation, such as after a rotation, the ad and extraction steps are skipped,
            // but a new engine and view are still built for the new activity.
            if (savedInstanceState == null) {
                initializeGame()
            }
            gameCore = GameCoreJNI(
                this@NewDotQuestActivity,
                File(resFilePath, gameDataName).path
            )
            gameCore!!.setCommandListener(this@NewDotQuestActivity)
            createGameView()
            gameReady = true
        }
    }

    /**
     * gameCore must already be assigned, because the view receives it here. Calling this twice
     * adds a second view to the layout.
     */
    fun createGameView() {
        gameView = GameGLView(this).apply {
            setGameCore(gameCore)
            setGameViewListener(this@NewDotQuestActivity)
            isFocusableInTouchMode = true
        }

        findViewById<GFlameLayout>(R.id.frameLayout1).also { frameLayout ->
            frameLayout.addView(gameView)
            // Keys that dispatchKeyEvent leaves to the default handling reach the focused view.
            gameView!!.requestFocus()
            // The layout keeps the view so that fitGameView can size it inside itself.
            frameLayout.gameView = gameView
            frameLayout.fitGameView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Called once the GL surface exists, so the native side starts only after extraction and view
     * creation. The save directory lives in app-specific external storage and is created if it is
     * missing.
     */
    override fun onSurfaceReady() {
        val extFile = File(getExternalFilesDir(null), "save")
        if (extFile.exists().not()) {
            extFile.mkdirs()
        }

        val frFile = File(resFilePath, gameDataName)

        val touchScreen = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
        // The resource and save paths get a trailing "/", and the data path is passed as a full
        // file path. Touch support is sent as 1 or 0.
        pocketInitialize(
            packageName,
            resFilePath.path + "/",
            extFile.path + "/",
            frFile.path,
            if (touchScreen) 1 else 0
        )
    }

    override fun onPause() {
        super.onPause()

        // Both properties stay null until the launch in onCreate completes. Before that, pause
        // and resume do nothing.
        gameCore?.pause()
        gameView?.pauseRendering()

        SoundPalette.instance()?.pause()

        // The flag added in onResume keeps the screen on only while the activity is in the
        // foreground.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        gameCore?.resume()
        gameView?.resumeRendering()

        SoundPalette.instance()?.restart()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Commands are matched by name, and unknown names are ignored. The result is false for every
     * command, handled or not.
     */
    override fun onCommand(command: GameCommand): Boolean {
        when {
            command.name == "exitGame" -> {
                // Kills the whole process instead of finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            // Both orientation commands apply the change now and store it, so the next onCreate
            // restores the same choice.
            command.name == "OrientationAuto" -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("SP_KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .apply()
            }
            // Locks the orientation the device is in at that moment, for example landscape when it
            // is held sideways.
            command.name == "OrientationFix" -> {
                val sp = PreferenceManager.getDefaultSharedPreferences(this).edit()

                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    sp.putInt("SP_KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    sp.putInt("SP_KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
                sp.apply()
            }
            command.name == "license" -> {
                // runOnUiThread runs at once on the UI thread and otherwise posts the block there,
                // so dialogs and activity starts work whichever thread sends the command.
                runOnUiThread {
                    AlertDialog.Builder(this)
                        .setTitle("LICENSE")
                        .setMessage(getString(R.string.ftgles_license_text))
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            command.name == "gotoURL" -> {
                // The first argument must be a String, or the cast throws before anything is
                // posted.
                val url = command.args[0] as String
                runOnUiThread {
                    val webpage = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    startActivity(intent)
                }
            }
            // HomeIn is accepted with no action, which has the same effect as an unknown name.
            command.name == "HomeIn" -> {
            }
        }

        return false
    }
}
