/*
 * Runs a native game on a full-screen SurfaceView and drives it from Android callbacks. onCreate
 * gets a native handle from SakSVHub, starts a background thread that calls the native update
 * about every 16 ms, and registers a SakSoundManager with the hub so native code can play sound.
 * Lifecycle, surface, key and touch callbacks are passed to native code with that handle. The
 * update thread only calls the native update between onResume and onPause. Volume keys are handled
 * here and are not passed to the game.
 */
package jp.co.norbefen.umibyegvr;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class MainActivity extends Activity implements SurfaceHolder.Callback,Runnable {

    private static final String TAG = "UmiByeGVR";

    private SurfaceView m_View;
    private SurfaceHolder m_SurfaceHolder;
    private SakSoundManager m_SakSndMan;
    /**
     * Handle returned by SakSVHub.onCreate and passed to every native call; volatile because the
     * update thread reads it while onDestroy on the UI thread clears it.
     */
    private volatile long m_NativeHandle;
    /**
     * Set only in onResume and cleared in onPause; the update loop skips the native update while
     * it is false.
     */
    private volatile boolean m_bRunning;

    static {
        // Runs when the class is initialized, so the native library is loaded before onCreate
        // makes the first SakSVHub native call.
        System.loadLibrary("umibyegvr");
    }

    /**
     * Moves STREAM_MUSIC one step in the direction given by iAdj (ADJUST_RAISE or ADJUST_LOWER);
     * flags 0 asks for no volume UI.
     */
    private void AdjustMainVol( int iAdj )
    {
        AudioManager audio = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
        audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, iAdj, 0 );
    }

    @Override
    protected void onCreate(Bundle icicle) {
        Log.v(TAG, "----------------------------------------------------------------");
        Log.v(TAG, "GLES3JNIActivity::onCreate()");
        super.onCreate(icicle);

        m_View = new SurfaceView(this);
        setContentView(m_View);
        m_View.getHolder().addCallback(this);

        //  スリープ禁止
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        //  画面輝度を最大に
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        this.getWindow().setAttributes(lp);

        //  ゲーム初期化
        m_NativeHandle = SakSVHub.onCreate(this, getAssets());
        // False before the thread starts, so the loop does no native update until onResume has
        // run.
        m_bRunning = false;

        //  周期実行スレッド開始
        (new Thread(this)).start();

        //  サウンドマネージャ初期化
        m_SakSndMan = new SakSoundManager( getApplication(), this );
        //  サウンドマネージャをアダプタに接続
        SakSVHub.SetSoundManager( m_SakSndMan );
    }

    @Override
    public void run() {

        //  スレッド周期実行(約60回毎秒)
        // Ends once onDestroy has zeroed the handle.
        while ( m_NativeHandle != 0 )
        {
            // An interrupt only shortens the wait, and the loop still goes on to the running
            // check.
            try
            {
                //  16msウェイト
                Thread.sleep(16);

            } catch ( InterruptedException exp ){};
            // Held during an update, so the synchronized onPause waits for it to end.
            synchronized ( this )
            {
                // A nonzero result from onUpdate makes this thread call finish(). The loop keeps
                // polling until onDestroy clears the handle.
                if( m_bRunning )
                {
                    //  ゲーム実行報告
                    if( SakSVHub.onUpdate( m_NativeHandle ) != 0 )
                    {
                        //  ゲーム終了
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "GLES3JNIActivity::onStart()");
        super.onStart();
        SakSVHub.onStart(m_NativeHandle);
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "GLES3JNIActivity::onResume()");
        super.onResume();
        // Sound is resumed first: SEs reload and the last BGM restarts. The running flag is set
        // last, so the first update after resume sees native code and sound both resumed.
        m_SakSndMan.Resume();
        SakSVHub.onResume(m_NativeHandle);
        //  実行状態に遷移
        m_bRunning = true;
    }

    @Override
    protected synchronized void onPause() {
        Log.v(TAG, "GLES3JNIActivity::onPause()");
        //  実行状態解除
        m_bRunning = false;
        // The flag is cleared inside this synchronized method before the native pause and the
        // sound release, so no update runs while they happen.
        SakSVHub.onPause(m_NativeHandle);
        m_SakSndMan.Pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "GLES3JNIActivity::onStop()");
        SakSVHub.onStop(m_NativeHandle);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "GLES3JNIActivity::onDestroy()");

        // m_SurfaceHolder is non-null only while native code holds a surface (set in
        // surfaceCreated or surfaceChanged, cleared in surfaceDestroyed), so that surface is torn
        // down before the native app is destroyed.
        if ( m_SurfaceHolder != null )
        {
            SakSVHub.onSurfaceDestroyed( m_NativeHandle );
        }

        SakSVHub.onDestroy( m_NativeHandle );

        super.onDestroy();

        // Zero makes the surface and input callbacks skip all native calls, and ends the update
        // thread.
        m_NativeHandle = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "GLES3JNIActivity::surfaceCreated()");

        // Surface events that arrive after onDestroy are ignored, and the holder is not recorded.
        if ( m_NativeHandle != 0 )
        {
            SakSVHub.onSurfaceCreated( m_NativeHandle , holder.getSurface() );
            m_SurfaceHolder = holder;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "GLES3JNIActivity::surfaceChanged()");

        if ( m_NativeHandle != 0 )
        {
            SakSVHub.onSurfaceChanged(m_NativeHandle, holder.getSurface());
            m_SurfaceHolder = holder;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "GLES3JNIActivity::surfaceDestroyed()");

        if ( m_NativeHandle != 0 )
        {
            SakSVHub.onSurfaceDestroyed( m_NativeHandle );
            m_SurfaceHolder = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event )
    {
        // True tells the system that the event was consumed. Down and up events are therefore not
        // dispatched further once handled here or by native code.
        boolean bProc = true;

        if ( m_NativeHandle != 0 )
        {
            int iKey = event.getKeyCode();
            int iAct = event.getAction();

            // Only key down and up reach the game; any other action goes through the default
            // Activity dispatch.
            if( ( iAct == KeyEvent.ACTION_DOWN ) || ( iAct == KeyEvent.ACTION_UP ) )
            {
                // Volume keys act on key down only; the matching key up is consumed with no
                // effect.
                if( iKey == KeyEvent.KEYCODE_VOLUME_UP )
                {
                    //  音量のアップ
                    if( iAct == KeyEvent.ACTION_DOWN ) AdjustMainVol( AudioManager.ADJUST_RAISE );
                }
                else if( iKey == KeyEvent.KEYCODE_VOLUME_DOWN )
                {
                    //  音量のダウン
                    if( iAct == KeyEvent.ACTION_DOWN ) AdjustMainVol( AudioManager.ADJUST_LOWER );
                }
                else
                {
                    //  それ以外はゲーム側に流す
                    SakSVHub.onKeyEvent( m_NativeHandle , iKey , iAct );
                }

            }
            else
            {
                bProc = super.dispatchKeyEvent( event );
            }
        }
        else
        {
            // With no native app, the event is reported as not handled and is not dispatched to
            // views.
            bProc = false;
        }

        return bProc;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every touch is consumed (returns true), even after onDestroy, so views never receive
        // touches.
        if ( m_NativeHandle != 0 )
        {
            int iAct = event.getAction();
            // Raw coordinates are relative to the screen, not to the SurfaceView.
            float fX = event.getRawX();
            float fY = event.getRawY();

            if( iAct == MotionEvent.ACTION_UP )
            {
                Log.v(TAG, "GLES3JNIActivity::dispatchTouchEvent( " +iAct+ ", " +fX+ ", " +fY+ " )");
            }

            // The full getAction value is passed as it is, including any pointer-index bits of
            // multi-touch events.
            SakSVHub.onTouchEvent( m_NativeHandle , iAct , fX , fY );
        }
        return true;
    }

}
