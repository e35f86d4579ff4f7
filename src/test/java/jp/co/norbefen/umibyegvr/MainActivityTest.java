/*
 * Robolectric tests that drive MainActivity through its lifecycle and call the static SakSVHub
 * bridge, then check what reached the audio classes and the native engine. Sound is observed
 * through a SoundPool shadow that also records stream calls, and through every ShadowMediaPlayer
 * captured as it is created. Engine calls are read back from log lines tagged "umibyegvr-stub",
 * with the leading handle argument removed. Each test starts from an activity already set up to
 * the resumed state, with the stream-call record emptied. The shadow's pool and stream-call list
 * are static, so they carry over between tests unless a test or launch() resets them.
 */
package jp.co.norbefen.umibyegvr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Replaces SoundPool's shadow for every test here, so the activity's sound manager loads and plays
 * through ShadowSoundPoolStreams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowSoundPoolStreams.class)
public class MainActivityTest {

    /** ShadowSoundPool records plays only; this one also records stop, pause and resume, of one stream or of all. */
    @Implements(SoundPool.class)
    public static class ShadowSoundPoolStreams extends ShadowSoundPool {
        /**
         * Set by load(), so it is the last pool that loaded a sound. Helpers such as lastPlay()
         * read it, so they see the current activity's pool only after that activity has loaded its
         * SEs.
         */
        static ShadowSoundPoolStreams pool;
        /**
         * Static, so it keeps entries from earlier tests until launch() clears it.
         */
        static final List<String> streamCalls = new ArrayList<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Recorded before delegating, so the instance is known even if the superclass load
            // does something unexpected.
            pool = this;
            return super.load(context, resId, priority);
        }

        @Implementation
        protected void stop(int streamID) { streamCalls.add("stop " + streamID); }

        @Implementation
        protected void pause(int streamID) { streamCalls.add("pause " + streamID); }

        @Implementation
        protected void resume(int streamID) { streamCalls.add("resume " + streamID); }

        @Implementation
        protected void autoPause() { streamCalls.add("autoPause"); }

        @Implementation
        protected void autoResume() { streamCalls.add("autoResume"); }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // A device's decoder would know each track; here every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        // Every player the activity creates is added, including ones made later by resume, so the
        // newest player is always last in the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared after setup(), so any stop, pause or autoPause made while starting up is not
        // counted and each test sees only its own calls.
        ShadowSoundPoolStreams.streamCalls.clear();
        activity = controller.get();
    }

    /** What reached the engine's stand-in, without the handle. */
    private static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The regex drops the first number after "(" and an optional ", " after it. For
            // example "onKeyEvent(7, 21, 0)" becomes "onKeyEvent(21, 0)" and "onResume(7)" becomes
            // "onResume()".
            if (item.tag.equals("umibyegvr-stub")) calls.add(item.msg.replaceFirst("\\(\\d+(, )?", "("));
        }
        return calls;
    }

    /** What reached the engine after the start's onCreate, onStart and onResume. */
    private static List<String> engineCallsAfterStart() {
        List<String> calls = engineCalls();
        // Returns a view that skips the first three entries, and throws if there are fewer than
        // three.
        return calls.subList(3, calls.size());
    }

    private static ShadowSoundPool.Playback lastPlay(int resId) {
        List<ShadowSoundPool.Playback> plays = ShadowSoundPoolStreams.pool.getResourcePlaybacks(resId);
        // Throws if the resource was never played on the current pool.
        return plays.get(plays.size() - 1);
    }

    private String track(ShadowMediaPlayer player) {
        return activity.getResources().getResourceEntryName(player.getSourceResId());
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private SurfaceView surfaceView() {
        // The surface view is taken to be the first child of the content frame; the cast fails if
        // the activity puts something else there.
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The callback registered on the view's holder, called as the system would. */
    private SurfaceHolder.Callback surfaceCallback() {
        return shadowOf(surfaceView()).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    /** How many update threads, of this test's activity and earlier ones, are running. */
    private static int updateThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Counts frames rather than threads, so a thread with two MainActivity.run frames
                // would count twice.
                if (frame.getClassName().equals(MainActivity.class.getName()) && frame.getMethodName().equals("run")) count++;
            }
        }
        return count;
    }

    @Test
    public void startsResumedWithTheEngineRunning() {
        assertNotNull(surfaceView());
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A brightness of 1.0 means full brightness, set on the window itself.
        assertEquals(1.0f, lp.screenBrightness, 0f);
        assertEquals(Arrays.asList("onCreate(assets)", "onStart()", "onResume()"), engineCalls());

        // The sound manager is handed to the bridge, with its SEs loaded.
        SakSVHub.FnPlaySE(0, 1f, 0f, 1f);
        // SE number 0 plays se_sys_enter, which proves the pool was loaded and reached through the
        // bridge.
        assertTrue(ShadowSoundPoolStreams.pool.wasResourcePlayed(R.raw.se_sys_enter));
    }

    @Test
    public void pauseReleasesTheSoundAndResumeRestartsIt() {
        SakSVHub.FnPlayBGM(8);
        ShadowMediaPlayer before = lastPlayer();
        before.setCurrentPosition(5000);
        SakSVHub.FnPlaySE(20, 1f, 0f, 1f);
        // Pausing must release the BGM player (END state) and block SE playback until resume.
        controller.pause();
        assertEquals(State.END, before.getState());
        ShadowSoundPoolStreams.pool.clearPlayed();
        SakSVHub.FnPlaySE(0, 1f, 0f, 1f);
        assertFalse(ShadowSoundPoolStreams.pool.wasResourcePlayed(R.raw.se_sys_enter));

        controller.resume();
        assertEquals("umis_op", track(lastPlayer()));
        assertEquals(State.STARTED, lastPlayer().getState());
        // The new player starts at position 0, not at the 5000 it had reached, so resume restarts
        // the track from the beginning.
        assertEquals(0, lastPlayer().getCurrentPositionRaw());
        SakSVHub.FnPlaySE(0, 1f, 0f, 1f);
        assertTrue(ShadowSoundPoolStreams.pool.wasResourcePlayed(R.raw.se_sys_enter));
        // The looping SE was paused with the rest and resumes, and can still be stopped.
        SakSVHub.FnPlaySE(0x1000 | 20, 1f, 0f, 1f);
        // Pause and resume go through autoPause/autoResume on the whole pool. Mode 0x1000 then
        // stops the looping SE's stream, id 1.
        assertEquals(Arrays.asList("autoPause", "autoResume", "stop 1"), ShadowSoundPoolStreams.streamCalls);
        controller.pause().stop();
        assertEquals(Arrays.asList("onCreate(assets)", "onStart()", "onResume()", "onPause()", "onResume()", "onPause()", "onStop()"), engineCalls());
    }

    @Test
    public void destroyReleasesTheSurfaceFirstAndThenSkipsTheEngine() throws InterruptedException {
        SurfaceHolder holder = surfaceView().getHolder();
        surfaceCallback().surfaceCreated(holder);
        int threads = updateThreads();
        controller.pause().stop().destroy();
        // Polls for up to 100 × 20 ms = 2 s, because the update thread ends asynchronously after
        // destroy.
        for (int i = 0; i < 100 && updateThreads() == threads; i++) Thread.sleep(20);
        assertEquals(threads - 1, updateThreads());
        List<String> calls = engineCalls();
        // The surface is released to the engine before the engine is destroyed.
        assertEquals(Arrays.asList("onSurfaceDestroyed()", "onDestroy()"), calls.subList(calls.size() - 2, calls.size()));

        // After destroy, keys are not consumed, touches are still reported as consumed, and
        // surface callbacks are ignored. engineCalls() must stay unchanged.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0)));
        surfaceCallback().surfaceChanged(holder, 0, 1, 1);
        surfaceCallback().surfaceDestroyed(holder);
        assertEquals(calls, engineCalls());
    }

    @Test
    public void releasingBackEndsTheGameThroughTheUpdateThreadWhileResumed() throws InterruptedException {
        controller.pause();
        // While paused, a released Back key must not end the activity within 100 ms.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Thread.sleep(100);
        assertFalse(activity.isFinishing());
        controller.resume();
        // After resume, the finish request arrives through the update thread, polled here for up
        // to 2 s.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(20);
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void surfaceCallbacksReachTheEngine() {
        // The fake holder has no Surface; this one hands the engine a real one.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() { return surface; }
        };
        surfaceCallback().surfaceCreated(holder);
        surfaceCallback().surfaceChanged(holder, 0, 640, 480);
        surfaceCallback().surfaceDestroyed(holder);
        // The 640×480 size is not part of the logged entry; only the presence of a surface is.
        assertEquals(Arrays.asList("onSurfaceCreated(surface)", "onSurfaceChanged(surface)", "onSurfaceDestroyed()"), engineCallsAfterStart());
    }

    @Test
    public void volumeKeysSetTheMusicVolumeAndOtherKeysReachTheEngine() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // The down and up of one press together raise the volume by a single step, from 5 to 6,
        // and neither reaches the engine.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
        // An ACTION_MULTIPLE event with repeat count 2 is not forwarded. Only the plain down
        // (action 0) and up (action 1) of DPAD_LEFT, key code 21, reach the engine.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_LEFT, 2));
        assertEquals(Arrays.asList("onKeyEvent(21, 0)", "onKeyEvent(21, 1)"), engineCallsAfterStart());
    }

    @Test
    public void touchesReachTheEngineUnmaskedInScreenCoordinates() {
        // POINTER_DOWN (5) with pointer index 1 in bits 8 and up gives 5 | 256 = 261.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100f, 200f, 0);
        // This moves getX/getY to 90, 180. The engine still receives 100, 200, the raw screen
        // position, and the full 261 rather than the masked 5.
        event.offsetLocation(-10f, -20f);
        assertTrue(activity.dispatchTouchEvent(event));
        assertEquals(Arrays.asList("onTouchEvent(261, 100.0, 200.0)"), engineCallsAfterStart());
    }

    @Test
    public void bgmPlaysItsTrackAndLoopsBackToItsLoopPosition() {
        SakSVHub.FnSetSoundPar(17, 0, 0.6f);
        SakSVHub.FnPlayBGM(8);
        ShadowMediaPlayer op = lastPlayer();
        assertEquals("umis_op", track(op));
        assertEquals(AudioManager.STREAM_MUSIC, op.getTheAudioStreamType());
        // The asserted 0.3 is half of the 0.6 set through parameter 17.
        assertEquals(0.3f, op.getLeftVolume(), 1e-6f);
        assertEquals(0.3f, op.getRightVolume(), 1e-6f);
        assertEquals(State.STARTED, op.getState());

        op.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        // Completion seeks back to 20686 ms, the loop position of track 8, and playback continues.
        assertEquals(20686, op.getCurrentPositionRaw());
        assertEquals(State.STARTED, op.getState());

        SakSVHub.FnPlayBGM(10);
        assertEquals(State.END, op.getState());
        assertEquals("umis_go", track(lastPlayer()));
        // Track 10 gets no completion listener, so it does not loop. The previous player is
        // released before the new one starts.
        assertNull(lastPlayer().getOnCompletionListener());

        SakSVHub.FnPlayBGM(-1);
        // BGM -1 stops and releases the current player.
        assertEquals(State.END, lastPlayer().getState());
        int created = players.size();
        controller.pause().resume();
        // No player is created on resume once the BGM has been stopped.
        assertEquals(created, players.size());
    }

    @Test
    public void seVolumePanRateAndLoopFollowTheTables() throws IllegalAccessException {
        SakSVHub.FnPlaySE(11, 1f, 0.5f, 2f);
        // Playback fields are soundId, left, right, priority, loop and rate. Pan 0.5 halves the
        // left side (0.3 down to 0.15), and rate 2 gives 3.
        assertEquals(new ShadowSoundPool.Playback(lastPlay(R.raw.se_splash_sm).soundId, 0.15f, 0.3f, 50, 0, 3f), lastPlay(R.raw.se_splash_sm));
        SakSVHub.FnPlaySE(11, 1f, -0.5f, 1f);
        assertEquals(0.3f, lastPlay(R.raw.se_splash_sm).leftVolume, 1e-6f);
        assertEquals(0.15f, lastPlay(R.raw.se_splash_sm).rightVolume, 1e-6f);
        // Volume 10 comes out at 1 and pan 2 silences the left side, so out-of-range inputs are
        // limited.
        SakSVHub.FnPlaySE(0, 10f, 2f, 1f);
        assertEquals(0f, lastPlay(R.raw.se_sys_enter).leftVolume, 0f);
        assertEquals(1f, lastPlay(R.raw.se_sys_enter).rightVolume, 0f);

        // A looping SE: restarting it stops its stream; modes 1 to 3 stop, pause and resume it.
        SakSVHub.FnPlaySE(20, 1f, 0f, 1f);
        // A loop value of -1 makes the SE loop until stopped.
        assertEquals(-1, lastPlay(R.raw.se_piyo).loop);
        SakSVHub.FnPlaySE(20, 1f, 0f, 1f);
        SakSVHub.FnPlaySE(0x2000 | 20, 1f, 0f, 1f);
        SakSVHub.FnPlaySE(0x3000 | 20, 1f, 0f, 1f);
        SakSVHub.FnPlaySE(0x1000 | 20, 1f, 0f, 1f);
        // The last pause records nothing, because the stream was already stopped by mode 0x1000.
        // So there are four entries, not five.
        SakSVHub.FnPlaySE(0x2000 | 20, 1f, 0f, 1f);
        assertEquals(Arrays.asList("stop 1", "pause 1", "resume 1", "stop 1"), ShadowSoundPoolStreams.streamCalls);

        ShadowSoundPoolStreams.pool.clearPlayed();
        SakSVHub.FnPlaySE(57, 1f, 0f, 1f);
        // Reflection over every R.raw field confirms SE 57 plays no sound at all.
        for (Field raw : R.raw.class.getFields()) {
            assertFalse(ShadowSoundPoolStreams.pool.wasResourcePlayed(raw.getInt(null)));
        }
    }

    @Test
    public void soundParametersSetTheMasterAndFadeVolumes() {
        SakSVHub.FnPlayBGM(0);
        SakSVHub.FnSetSoundPar(16, 0, 0.8f);
        assertEquals(0.8f, lastPlayer().getLeftVolume(), 1e-6f);
        SakSVHub.FnSetSoundPar(17, 0, 0.5f);
        // Parameter 17 scales parameter 16: 0.8 × 0.5 = 0.4.
        assertEquals(0.4f, lastPlayer().getLeftVolume(), 1e-6f);
        SakSVHub.FnSetSoundPar(32, 0, 1f);
        SakSVHub.FnSetSoundPar(18, 0, 0.1f);
        // Neither parameter 32 nor 18 changes the BGM volume or the next SE's volume.
        assertEquals(0.4f, lastPlayer().getLeftVolume(), 1e-6f);
        SakSVHub.FnPlaySE(0, 1f, 0f, 1f);
        assertEquals(1f, lastPlay(R.raw.se_sys_enter).rightVolume, 0f);

        SakSVHub.FnSetSoundPar(17, 0, 4f);
        // Results are limited to the range 0 to 1: 0.8 × 4 gives 1, and a negative master gives 0.
        assertEquals(1f, lastPlayer().getLeftVolume(), 0f);
        SakSVHub.FnSetSoundPar(16, 0, -1f);
        assertEquals(0f, lastPlayer().getLeftVolume(), 0f);
    }

    @Test
    public void languageCodesFollowTheLocale() {
        int[] codes = new int[4];
        Locale[] locales = { Locale.JAPAN, Locale.UK, Locale.US, Locale.GERMANY };
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            // The default locale is read on each call, so each code follows the locale set just
            // before it.
            codes[i] = SakSVHub.FnGetLocalLng();
        }
        assertArrayEquals(new int[] { 0, 2, 1, 5 }, codes);
    }

    @Test
    public void gcRequestCollectsGarbage() {
        WeakReference<Object> ref = new WeakReference<>(new Object());
        SakSVHub.FnExecGB();
        // FnExecGB must collect garbage before it returns, since the only referent is reachable
        // weakly.
        assertNull(ref.get());
    }
}
