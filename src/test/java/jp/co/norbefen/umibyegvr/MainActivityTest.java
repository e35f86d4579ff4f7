package jp.co.norbefen.umibyegvr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowSoundPoolStreams.class)
public class MainActivityTest {

    /** ShadowSoundPool records plays only; this one also records stop, pause and resume. */
    @Implements(SoundPool.class)
    public static class ShadowSoundPoolStreams extends ShadowSoundPool {
        static ShadowSoundPoolStreams pool;
        static final List<String> streamCalls = new ArrayList<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            pool = this;
            return super.load(context, resId, priority);
        }

        @Implementation
        protected void stop(int streamID) { streamCalls.add("stop " + streamID); }

        @Implementation
        protected void pause(int streamID) { streamCalls.add("pause " + streamID); }

        @Implementation
        protected void resume(int streamID) { streamCalls.add("resume " + streamID); }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // A device's decoder would know each track; here every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowSoundPoolStreams.streamCalls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What reached the engine's stand-in, without the handle. */
    private static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("umibyegvr-stub")) calls.add(item.msg.replaceFirst("\\(\\d+(, )?", "("));
        }
        return calls;
    }

    private static ShadowSoundPool.Playback lastPlay(int resId) {
        List<ShadowSoundPool.Playback> plays = ShadowSoundPoolStreams.pool.getResourcePlaybacks(resId);
        return plays.get(plays.size() - 1);
    }

    private String track(ShadowMediaPlayer player) {
        return activity.getResources().getResourceEntryName(Integer.parseInt(player.getSourceUri().getLastPathSegment()));
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private SurfaceView surfaceView() {
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The callback registered on the view's holder, called as the system would. */
    private SurfaceHolder.Callback surfaceCallback() {
        return shadowOf(surfaceView()).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    @Test
    public void startsResumedWithTheEngineRunning() {
        assertNotNull(surfaceView());
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1.0f, lp.screenBrightness, 0f);
        assertEquals(Arrays.asList("onCreate(assets)", "onStart()", "onResume()"), engineCalls());

        // The sound manager is handed to the bridge, with its SEs loaded.
        SakSVHub.FnPlaySE(0, 1f, 0f, 1f);
        assertTrue(ShadowSoundPoolStreams.pool.wasResourcePlayed(R.raw.se_sys_enter));
    }
}
