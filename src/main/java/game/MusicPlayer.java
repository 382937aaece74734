package game;

import com.app.core.sound.SoundPlayer;

/**
 * Music player.
 * Loads, plays and releases the music.
 */
public class MusicPlayer implements Runnable {

    /**
     * All three markers are -1, so any negative index means no track.
     */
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

    /**
     * Loaded once when the class is initialised and shared by every player created in load.
     */
    public static byte[] themeData = GameCanvas.readResource("/Theme.mid");

   /**
    * Calling stop again has no effect. After it, load does nothing and isEnabled is false.
    */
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
     * Turns the music on or off.
     */
    public void setEnabled(boolean on) {
        // Acts only on a real change. Playback stops before musicOn is flipped and saved.
        if (isEnabled() != on) {
            cancel(NO_TRACK);
            owner.musicOn = on;
            owner.syncSettings(true);
        }
    }

    /**
     * Plays the pending track.
     */
    public synchronized void run() {
        int n;
        // The pending index is copied into n first, because cancel below resets pendingIndex to
        // NO_INDEX.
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
     * Loads a track.
     */
    public synchronized void load(int index, int resName, int volume, int priority) {
        if (!stopped) {
            owner.loadRawBytes(resName);
            // every track uses the data of Theme.mid
            players[index] = new SoundPlayer(themeData, 1);
            // A volume of -1 is stored as 0.
            volumes[index] = volume != -1 ? volume : 0;
            priorities[index] = priority;
        }
    }

    /**
     * Releases the music resources.
     */
    public synchronized void release(int num) {
        // NO_TRACK releases every slot from 0 to trackCount-1.
        if (num == NO_TRACK) {
            for (int i = 0; i < trackCount; i++) {
                release(i);
            }
            return;
        }

        // Playback is stopped first, so neither index refers to a closed player.
        if (currentIndex == num || pendingIndex == num) {
            cancel(0);
        }
        // releases the player object
        if (players[num] != null) {
            players[num].close();
        }
        players[num] = null;
    }

    /**
     * Requests a track to be played.
     */
    public synchronized void requestTrack(int num, int index) {
        // A new request replaces a pending one only when its priority is at least as high; a tie
        // goes to the newer request.
        if (isEnabled() && players[index] != null
                && (pendingIndex < 0
                || priorities[pendingIndex] <= priorities[index])) {
            int tmp;
            SoundPlayer player;
            // The request is dropped when the current player reports state 0 and its priority is
            // higher.
            if ((tmp = currentIndex) >= 0 && (player = players[tmp]) != null
                    && player.getState() == 0
                    && priorities[index] < priorities[tmp]) {
                return;
            }
            pendingIndex = index;
        }
    }

    /**
     * Resumes a track: NO_TRACK is the first one; a track already playing is left alone; nothing is requested while sound is off.
     */
    public synchronized void resumeTrack(int index) {
        // This checks GameCanvas.soundEnabled, while requestTrack separately checks musicOn.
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
     * Stops the current track.
     */
    public synchronized void cancel(int num) {
        // Only the current player is stopped; a pending track is simply forgotten.
        if (currentIndex >= 0 && players[currentIndex] != null) {
            players[currentIndex].stop();
        }
        // sets the track indices to none.
        pendingIndex = NO_INDEX;
        currentIndex = NO_INDEX;
    }

    /**
     * MusicPlayer constructor.
     */
    public MusicPlayer(GameCanvas owner, int trackCount) {
        this.owner = owner;
        pendingIndex = NO_INDEX;
        currentIndex = NO_INDEX;
        this.trackCount = trackCount;
        // Valid track indices run from 0 to trackCount-1.
        players = new SoundPlayer[trackCount];
        priorities = new int[trackCount];
        volumes = new int[trackCount];
        owner.musicPlayer = this;
    }
}
