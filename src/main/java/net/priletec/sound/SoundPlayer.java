package net.priletec.sound;

/**
 * Common interface for MediaPlayer-based FilePlayer and SoundPool-based PoolPlayer.
 */
interface SoundPlayer {

    public String getName();
    
    /**
     * @brief データの更新
     */
    public void update();
    
    /**
     * @brief データを解放します。
     */
    public void release();
    
    /**
     * @brief 再生
     */
    public void play();

    /**
     * @brief リスナの登録
     */
    public void setListener(SoundListener listener);
    
    /**
     * @brief ループ回数設定
     * @param count <int> ループ回数 -1は無限ループ
     */
    public void setLooping2(int count);

    
    /**
     * Volume is 0-100; for FilePlayer it sets the shared volume of all FilePlayers.
     */
    public void setVolume(int vol);

    
    /**
     * @brief 再生中か
     * @return true 再生中
     */
    public boolean isPlaying();

    /**
     * @brief 一時停止します。
     * 現在位置を保ったまま一時停止します。
     */
    public void pause();

    /**
     * @brief 再生を停止します。
     */
    public void stop();

}
