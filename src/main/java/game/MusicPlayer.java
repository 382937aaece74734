package game;

import com.app.core.sound.SoundPlayer;

/**
 * 音乐播放器
 * 负责音乐的加载、播放、释放等功能。
 */
public class MusicPlayer implements Runnable {

    public static final int NO_TRACK = -1;
    public static final int NO_VALUE = -1;
    public static final int NO_INDEX = -1;
    public static final int STATE_PLAYING = 1;
    private GameCanvas owner;
    private int trackCount;
    public SoundPlayer []players;
    private int[] priorities;
    private int[] volumes;
    private volatile boolean stopped;
    private int pendingIndex;
    private int currentIndex;

    public static byte[] themeData = GameCanvas.readResource("/Theme.mid");

   public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            release(NO_TRACK);
        }
    }

    public boolean isEnabled() {
        owner.syncSettings(false);
        return !stopped && owner.musicOn;
    }

    /**
     * 设置音乐开关
     */
    public void setEnabled(boolean on) {
        if (isEnabled() != on) {
            cancel(NO_TRACK);
            owner.musicOn = on;
            owner.syncSettings(true);
        }
    }

    /**
     * 播放等待中的曲目
     */
    public synchronized void run() {
        int n;
        if (isEnabled() && (n = pendingIndex) >= 0) {
            if (currentIndex >= 0) {
                cancel(0);
            }
            currentIndex = n;
            pendingIndex = NO_INDEX;
            players[n].play(volumes[n]);
        }
    }

    /**
     * 加载音乐
     */
    public synchronized void load(int index, int resName, int volume, int priority) {
        if (!stopped) {
            owner.loadRawBytes(resName);
            // 所有曲目都使用 Theme.mid 的数据
            players[index] = players[index] = new SoundPlayer(themeData, 1);
            volumes[index] = volume != -1 ? volume : 0;
            priorities[index] = priority;
        }
    }

    /**
     * 释放音乐资源
     */
    public synchronized void release(int num) {
        if (num == NO_TRACK) {
            for (int i = 0; i < trackCount; i++) {
                release(i);
            }
            return;
        }

        if (currentIndex == num || pendingIndex == num) {
            cancel(0);
        }
        //做对象释放
        if (players[num] != null) {
            players[num].close();
        }
        players[num] = null;
    }

    /**
     * 请求播放音乐
     */
    public synchronized void requestTrack(int num, int index) {
        if (isEnabled() && players[index] != null
                && (pendingIndex < 0
                || priorities[pendingIndex] <= priorities[index])) {
            int tmp;
            SoundPlayer player;
            if ((tmp = currentIndex) >= 0 && (player = players[tmp]) != null
                    && player.getState() == 0
                    && priorities[index] < priorities[tmp]) {
                return;
            }
            pendingIndex = index;
        }
    }

    /**
     * 恢复曲目：NO_TRACK 即第一首，正在播放时不动；声音关闭时不请求
     */
    public synchronized void resumeTrack(int index) {
        if (!GameCanvas.soundEnabled) {
            return;
        }
        if (index == NO_TRACK) {
            index = 0;
        }
        if (currentIndex != index) {
            requestTrack(0, index);
        }
    }

    /**
     * 停止当前曲目
     */
    public synchronized void cancel(int num) {
        if (currentIndex >= 0 && players[currentIndex] != null) {
            players[currentIndex].stop();
        }
        //设置音乐播放的索引为无效值。
        pendingIndex = NO_INDEX;
        currentIndex = NO_INDEX;
    }

    /**
     * MusicPlayer构造函数
     */
    public MusicPlayer(GameCanvas owner, int trackCount) {
        this.owner = owner;
        pendingIndex = NO_INDEX;
        currentIndex = NO_INDEX;
        this.trackCount = trackCount;
        players = new SoundPlayer[trackCount];
        priorities = new int[trackCount];
        volumes = new int[trackCount];
        owner.musicPlayer = this;
    }
}
