/*
 * Process-wide sound manager reached through create() and instance(). Numbered players are built
 * by the installed SoundFactory and held in one table that serves both BGM and sound effects. The
 * number of the current BGM is tracked so that pause, restart, stop and volume changes act on it.
 * SePool streams are paused and resumed together with the BGM, and completion reports from the
 * players are passed to native code by the player's name.
 */
package net.priletec.sound;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 *
 * @brief サウンドを提供します。
 */
public class SoundPalette implements SoundListener {
    private static SoundPalette singleton;
    private SePool sePool;

    private Hashtable<Integer, SoundPlayer> bgms; ///< BGM 保持(midi, wav, mp3)
    /**
     * -1 means there is no current BGM; stop() resets to it, and restart() then returns false.
     */
    private int nowBgm;                           ///< 最後に再生したBGMの番号
    private int soundVolume = 70;                    ///< 音量(0-100)
    private SoundFactory creater = null;

    /**
     * @brief コンストラクタ
     * 再生クラスの作成はSingleton方式で行われます。
     */
    private SoundPalette(SePool sepool) {
        sePool = sepool;
        nowBgm = -1;
        bgms = new Hashtable<Integer, SoundPlayer>();
    }

    /**
     * 再生クラスの作成
     *
     * @param sepool 効果音プール
     * @return 再生クラス
     *
     * 再生クラスの作成はSingleton方式で行われます。
     */
    public static SoundPalette create(SePool sepool) {
        // Later calls return the existing instance and ignore their argument.
        if (singleton == null) {
            singleton = new SoundPalette(sepool);
        }
        return singleton;
    }

    /**
     * 再生クラスの解放
     */
    public static void destroy() {
        singleton.clear();
        singleton = null;
    }

    /**
     * 再生クラスのインスタンス取得
     *
     * @return 再生クラス
     */
    public static SoundPalette instance() {
        return singleton;
    }

    /**
     * MIDIサウンドの追加
     *
     * @param no <int> サウンドNo
     * @param filename <String> サウンド名
     */
    public boolean addBgmMidi(int no, String filename) {
        Log.d("SoundPalette", "called addBgmMidi no=" + no + " filename=" + filename);
        return loadData(no, filename, bgms, "audio/midi");
    }

    /**
     * WAVEサウンドの追加
     *
     * @param no <int> サウンドNo
     * @param filename <String> サウンド名
     */
    public boolean addBgmWav(int no, String filename) {
        return loadData(no, filename, bgms, "audio/x-wav");
    }

    /**
     * 全サウンドの削除
     */
    public void clear() {
        // Releases every player but keeps it in the table; nowBgm is unchanged.
        for (Enumeration<SoundPlayer> e = bgms.elements(); e.hasMoreElements(); ) {
            e.nextElement().release();
        }
    }

    /**
     * @brief サウンド再生クラス取得
     * @param no <int> サウンドNo
     * @return 登録済みの再生クラス(無ければnull)
     */
    SoundPlayer getPlayer(int no, Hashtable<Integer, SoundPlayer> data) {
        return data.get(no);
    }

    public void initJni() {
        nativeRegisterCallbacks();
    }

    /**
     * @brief サウンド再生中か
     * @param no <int> サウンドNo
     * @return [true] 再生中
     *         [false] 再生停止
     */
    public boolean isPlaying(int no) {
        SoundPlayer player = getPlayer(no, bgms);
        return player != null && player.isPlaying();
    }

    native public void nativeRegisterCallbacks();

    native public void nativeOnCompletedPlay(String name);

    /**
     * Returns false and leaves the existing player untouched when no factory is set or the factory
     * yields null; otherwise the player already under the same number is released and replaced.
     */
    boolean loadData(int no, String filename, Hashtable<Integer, SoundPlayer> data, String type) {
        SoundPlayer player = null;
        if (creater != null) {
            player = creater.create(filename, type);
            if (player != null) {
                // Completion reports from the player come back to onCompletedPlay.
                player.setListener(this);
            }
        }
        if (player == null) {
            return false;
        }

        SoundPlayer oldPlayer = data.get(no);
        if (oldPlayer != null) {
            oldPlayer.release();
        }
        data.put(no, player);
        return true;
    }

    @Override
    public void onCompletedPlay(SoundPlayer player) {
        // For pool effects this runs as soon as play is issued.
        nativeOnCompletedPlay(player.getName());
    }

    @Override
    public void onLoadError() {
    }

    /**
     * @brief 一時停止
     * BGMサウンドを一時停止します。
     */
    public boolean pause() {
        Log.d("SoundPalette", "called pause");
        // Pauses all active SoundPool streams even when there is no current BGM and false is
        // returned.
        sePool.pool.autoPause();
        SoundPlayer player;
        player = getPlayer(nowBgm, bgms);
        if (player == null) {
            return false;
        }
        player.pause();
        return true;
    }

    /**
     * @brief BGMを再生します。再生中のBGMは中断されます。
     */
    public boolean playBgm(int no) {
        Log.d("SoundPalette", "called playBgm no=" + no);
        SoundPlayer player;
        // Replaying the current number skips the stop, so the same player gets play() again while
        // it runs.
        if (no != nowBgm) {
            player = getPlayer(nowBgm, bgms);
        } else {
            player = null;
        }
        if (player != null) {
            player.stop();
        }
        nowBgm = no;
        player = getPlayer(nowBgm, bgms);
        if (player == null) {
            return false;
        }
        // BGM always loops; for a FilePlayer this also suppresses completion reports.
        player.setLooping2(-1);
        player.setVolume(soundVolume);
        player.play();
        return true;
    }

    /**
     * @brief サウンド再生
     * SEサウンドが再生されます。
     */
    public boolean playSe(int no) {
        SoundPlayer player;
        // Effects are looked up in the same table as BGM, so an effect must first be registered
        // under a number with addBgmWav or addBgmMidi.
        player = getPlayer(no, bgms);
        if (player == null) {
            return false;
        }
        player.setVolume(soundVolume);
        player.play();
        return true;
    }

    /**
     * @brief BGMの解放
     * @param no <int> サウンドNo
     */
    public void removeBGM(int no) {
        SoundPlayer player = bgms.get(no);
        if (player != null) {
            player.release();
            bgms.remove(no);
        }
    }

    /**
     * @brief 再開します。
     * BGMを再開します。pause()で一時停止したサウンドを再生します。
     */
    public boolean restart() {
        // SoundPool streams resume even when no BGM is current.
        sePool.pool.autoResume();
        if (nowBgm == -1) {
            return false;
        }
        SoundPlayer player = getPlayer(nowBgm, bgms);
        if (player == null) {
            return false;
        }
        player.setVolume(soundVolume);
        // A FilePlayer that was paused or stopped resumes where it halted; a released one is
        // reopened from the start.
        player.play();

        return true;
    }

    public void setCreater(SoundFactory creater) {
        this.creater = creater;
    }

    /**
     * @brief 音量の設定
     * @param volume <int> 音量(0-100)
     */
    public void setSoundVolume(int volume) {
        // Applies at once to the current BGM; the stored value is used by later playBgm, playSe
        // and restart calls.
        SoundPlayer player = getPlayer(nowBgm, bgms);
        if (player != null) {
            player.setVolume(volume);
        }
        soundVolume = volume;
    }

    public void stepRun() {
        // Gives each registered player a tick; a TalkPlayer registered here uses it to stop its
        // looping stream.
        for (Map.Entry<Integer, SoundPlayer> e : bgms.entrySet()) {
            SoundPlayer player = e.getValue();
            player.update();
        }
    }

    /**
     * BGM停止
     */
    public boolean stop() {
        Log.d("SoundPalette", "called stop");
        SoundPlayer player;
        player = getPlayer(nowBgm, bgms);
        if (player == null) {
            return false;
        }
        player.stop();
        // Clearing nowBgm makes restart() return false until playBgm runs again.
        nowBgm = -1;
        return true;
    }


}
