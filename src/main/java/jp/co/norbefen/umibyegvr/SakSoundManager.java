/*
 * Plays game audio on request from native code. BGM is chosen by index into BGMResTbl and played
 * through a single MediaPlayer. SEs are chosen by index into SEResTbl and played through a
 * SoundPool, with parallel tables for volume, pitch and looping. A looping BGM is restarted from
 * its BGMLoopTbl position when it completes, instead of using MediaPlayer looping. SEs are loaded
 * by Resume, and PlaySE ignores requests while none are loaded. SetSoundPar adjusts the master
 * volumes for BGM and SE and a fade factor for BGM.
 */
package jp.co.norbefen.umibyegvr;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Owns one MediaPlayer for BGM and a SoundPool for SEs; Pause releases the player and the SEs and
 * pauses the SE streams, and Resume reloads them and resumes the streams.
 */
public class SakSoundManager implements MediaPlayer.OnCompletionListener{

    /**
     * Holds the current BGM player in slot 0, or null when nothing is playing or after Pause.
     */
    private MediaPlayer[] m_bgm;

    private SoundPool m_SESndPool;

    private Application m_App;
    private Context m_Context;

    //  各コンテンツのパラメータ定義
    final int[]  BGMResTbl = { R.raw.umi3_m1,R.raw.umi3_m2,R.raw.umi3_m3,R.raw.umi3_m4,R.raw.umi3_t1,R.raw.umi3_t2,R.raw.umi3_t3,R.raw.umi3_t4,R.raw.umis_op,R.raw.umis_ed,R.raw.umis_go,R.raw.umis_m1,
            R.raw.umis_m2,R.raw.umis_t1,R.raw.umis_t2,R.raw.umi_p01,R.raw.umi_p02,R.raw.umi_p03,R.raw.umi_p04,R.raw.umi_t01,R.raw.umi_m02,R.raw.umi_m04 };
    /**
     * Restart position for each BGM index, passed to MediaPlayer.seekTo and so in milliseconds.
     * With -1 the track plays once, as at indices 10 and 15.
     */
    final int[]  BGMLoopTbl = { 19011,11965,9964,10527,16081,8319,14492,3783,20686,4223,-1,3248,10737,2025,4281,-1,30440,35285,61711,23995,4717,25737 };

    /**
     * The SE number sent to PlaySE indexes this table and the three tables after it. All four have
     * 57 entries. Some resources appear at several indices, such as se_piyo at 20 and 21.
     */
    final int[]  SEResTbl = { R.raw.se_sys_enter,R.raw.se_sys_cancel,R.raw.se_sys_select_lg,R.raw.se_sys_select_sm,R.raw.se_get_ruck,R.raw.se_motion_start,R.raw.se_motion_end,R.raw.se_motion_tick_a0,
            R.raw.se_motion_tick_a1,R.raw.se_motion_tick_b0,R.raw.se_motion_tick_b1,R.raw.se_splash_sm,R.raw.se_splash_md,R.raw.se_splash_lg,R.raw.se_lure_shoot,R.raw.se_lure_fix_con,
            R.raw.se_lure_fix_ene,R.raw.se_lure_linebreak,R.raw.se_ply_run_con_l,R.raw.se_ply_ladder_sak,R.raw.se_piyo,R.raw.se_piyo,R.raw.se_ply_dead_cont,R.raw.se_ply_dead_comp,
            R.raw.se_door_open,R.raw.se_door_close,R.raw.se_catch_enemy,R.raw.se_in_enemy,R.raw.se_ene_in,R.raw.se_ene_in,R.raw.se_foot_sw_on,R.raw.se_foot_sw_off,
            R.raw.se_mw_alarm,R.raw.se_mw_door_op,R.raw.se_trampoline_atk2,R.raw.se_trampoline_rel,R.raw.se_shotgun,R.raw.se_sht_donguri,R.raw.se_jump_otama,R.raw.se_landing_otama,
            R.raw.se_lay_eggs,R.raw.se_tarai_impact2,R.raw.se_otama_reduce,R.raw.se_kaeru_croak,R.raw.se_ply_run_leaf_l,R.raw.se_ply_run_leaf_r,R.raw.se_sht_donguri,R.raw.se_danball_open,
            R.raw.se_kaki_impact,R.raw.se_hari_swim,R.raw.se_hari_ready,R.raw.se_hari_fire,R.raw.se_ene_out,R.raw.se_sht_donguri,R.raw.se_hari_fix,R.raw.se_lure_fix_steel,R.raw.se_danball_open };
    final float[] SEVolTbl = { 1f,1f,1f,1f,1f,1f,1f,1f,
            1f,1f,1f,0.6f,1f,1f,1f,1f,
            1f,1f,0.5f,0.8f,1f,1f,1f,1f,
            1f,1f,1f,0.6f,1f,1f,1f,1f,
            1f,1f,1f,1f,1f,1f,0.8f,1f,
            0.6f,1f,0.6f,1f,1f,1f,1f,1f,
            0.6f,0.6f,1f,1f,1f,1f,1f,1f,1f };
    /**
     * Only indices 20 and 21 loop, so they are the only SEs whose stream IDs are kept.
     */
    final boolean[] SELoopTbl = { false,false,false,false,false,false,false,false,
            false,false,false,false,false,false,false,false,
            false,false,false,false,true,true,false,false,
            false,false,false,false,false,false,false,false,
            false,false,false,false,false,false,false,false,
            false,false,false,false,false,false,false,false,
            false,false,false,false,false,false,false,false,false };
    /**
     * Multiplied by the caller's fFrq to get the SoundPool playback rate, for example 0.5 for
     * index 46.
     */
    final float[] SEPitchTbl = { 1f,1f,1f,1f,1f,1f,1f,1f,
            1f,1f,1f,1.5f,1.5f,1f,1f,1f,
            1f,1f,1f,1f,1f,1f,1f,1f,
            1f,1f,1f,1f,1f,1f,1f,1f,
            1f,1.4f,0.8f,0.8f,1.5f,1f,1f,1f,
            1f,1.2f,1f,1f,1f,1f,0.5f,1f,
            0.5f,1f,1f,1f,2f,1f,0.5f,1.4f,0.5f };

    /**
     * Both master volumes start at 0.5. The BGM volume is multiplied by m_fBGMFadeVol, which
     * starts at 1.0.
     */
    private float m_fBGMMasterVol;
    private float m_fSEMasterVol;
    private float m_fBGMFadeVol;    //  全体のフェード用

    /**
     * Last index passed to PlayBGM, or -1. Resume plays it again from the start of the track.
     */
    private int m_iBGMPlayIdx;
    private int m_iBGMResIdx;
    private int m_iBGMLoopPos;

    /**
     * Sound IDs from SoundPool.load by SE number; null while unloaded.
     */
    private int[] m_iSEResIdx;
    /**
     * Stream IDs of looping SEs by SE number; 0 means no stream is recorded.
     */
    private int[] m_iSEStreamID;

    /**
     * Limit on SE streams playing at once; SoundPool stops older streams to make room.
     */
    private final int iSEChanCnt = 8;

    public SakSoundManager( Application app , Context context )
    {
        m_App = app;
        m_Context = context;

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        m_SESndPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(iSEChanCnt).build();

        m_bgm = new MediaPlayer[1];
        m_fBGMMasterVol = 0.5f;
        m_fSEMasterVol = 0.5f;
        m_fBGMFadeVol = 1.0f;

        m_iBGMLoopPos = -1;
        m_iBGMPlayIdx = -1;
    }

    /**
     * Returns 1 when it loads the table and 0 when SEs are already loaded. SoundPool.load returns
     * at once and decodes in the background.
     */
    public int LoadSE()
    {
        int iRet = 0;

        if( m_iSEResIdx == null )
        {
            m_iSEResIdx = new int[SEResTbl.length];
            // Stream IDs outlive a reload, so a looping SE resumed by Resume can still be stopped.
            if( m_iSEStreamID == null ) m_iSEStreamID = new int[SEResTbl.length];

            int iCnt;
            for (iCnt = 0; iCnt < SEResTbl.length; iCnt++)
            {
                m_iSEResIdx[iCnt] = m_SESndPool.load( m_Context, SEResTbl[iCnt], 50 );
            }

            iRet = 1;
        }

        return iRet;
    }

    public void UnloadSE()
    {
        if( m_iSEResIdx != null )
        {
            int iCnt;
            for (iCnt = 0; iCnt < SEResTbl.length; iCnt++)
            {
                m_SESndPool.unload( m_iSEResIdx[iCnt] );
            }

            // Null marks the SEs as unloaded, so PlaySE ignores requests and the next LoadSE loads
            // them again.
            m_iSEResIdx = null;
        }
    }

    public void Pause()
    {
        // The player is released rather than paused, so after Resume the track starts from the
        // beginning. m_iBGMPlayIdx keeps the index for that restart.
        if( m_bgm[0] != null )
        {
            m_bgm[0].stop();
            m_bgm[0].release();
            m_bgm[0] = null;
        }

        // Streams are paused while their sounds are still loaded; they are unloaded after that.
        m_SESndPool.autoPause();
        UnloadSE();
    }

    public void Resume()
    {
        LoadSE();
        // Samples are requested again before the paused streams resume.
        m_SESndPool.autoResume();

        if( m_iBGMPlayIdx >= 0 )
        {
            PlayBGM( m_iBGMPlayIdx );
        }
    }

    /**
     * Always stops and releases the current track first, and always returns 1. A negative index
     * only stops, and Resume then plays nothing. A non-negative index must be below 22. For
     * example, 0 plays umi3_m1 and restarts it from 19011 ms on each completion.
     */
    public int PlayBGM( int iBGMIdx )
    {
        int iRet = 1;

        if( m_bgm[0] != null )
        {
            m_bgm[0].stop();
            m_bgm[0].release();
            m_bgm[0] = null;
        }

        if( iBGMIdx >= 0 )
        {
            m_iBGMResIdx = BGMResTbl[iBGMIdx];
            m_iBGMLoopPos = BGMLoopTbl[iBGMIdx];

            m_bgm[0] = MediaPlayer.create( m_App, m_iBGMResIdx );
            m_bgm[0].setAudioStreamType( AudioManager.STREAM_MUSIC );
            // Looping stays off, so the track ends and the completion listener can restart it from
            // the loop point instead of from 0.
            m_bgm[0].setLooping( false );

            UpdateBGMVol();

            // Without a listener the track stops at its end, and the player stays in slot 0 until
            // the next PlayBGM or Pause.
            if( m_iBGMLoopPos >= 0 ) m_bgm[0].setOnCompletionListener( this );

            m_bgm[0].start();
        }

        m_iBGMPlayIdx = iBGMIdx;

        return iRet;
    }

    @Override
    public void onCompletion( MediaPlayer bgm )
    {
        // Seeks to the restart position and starts again, so the intro plays only once.
        m_bgm[0].seekTo( m_iBGMLoopPos );
        m_bgm[0].start();
    }

    private void UpdateBGMVol()
    {
        // Clamped to [0,1]. For example, master 0.8 and fade 0.5 give 0.4.
        float fLeft = m_fBGMMasterVol * m_fBGMFadeVol;

        if( fLeft < 0 ) fLeft = 0;
        if( fLeft > 1.0f ) fLeft = 1.0f;

        // With no player, only the stored values change, and the next PlayBGM applies them.
        if( m_bgm[0] != null )
        {
            m_bgm[0].setVolume( fLeft, fLeft );
        }
    }

    /**
     * Returns 1 whenever SEs are loaded, even for an out-of-range index or a failed play. Returns
     * 0 only while SEs are unloaded.
     */
    public int PlaySE(int iSEIdx, float fVol, float fPan, float fFrq )
    {
        int iRet = 0;

        if( m_iSEResIdx != null )
        {
            //  上位ビットは操作モード、下位12ビットはSE番号
            int iMode = iSEIdx >> 12;
            // For example, 0x1014 gives mode 1 and index 20, which stops the looping se_piyo
            // stream; plain 20 gives mode 0 and plays it.
            int iIdx = (iSEIdx & 0xfff );

            if( iIdx >= 0 && iIdx < m_iSEResIdx.length )
            {
                // Modes 1 to 3 act only on recorded stream IDs, and only looping SEs have them.
                if( iMode == 1 )
                {
                    if( m_iSEStreamID[iIdx] != 0 )
                    {
                        m_SESndPool.stop( m_iSEStreamID[iIdx] );
                        m_iSEStreamID[iIdx] = 0;
                    }
                }
                else if( iMode == 2 )
                {
                    if( m_iSEStreamID[iIdx] != 0 )
                    {
                        m_SESndPool.pause( m_iSEStreamID[iIdx] );
                    }
                }
                else if( iMode == 3 )
                {
                    if( m_iSEStreamID[iIdx] != 0 )
                    {
                        m_SESndPool.resume( m_iSEStreamID[iIdx] );
                    }
                }
                else
                {
                    // For example, fVol 1 with master 0.5 and SEVolTbl[11] of 0.6 gives 0.3 on
                    // each side before panning.
                    float fLeft = fVol * m_fSEMasterVol * SEVolTbl[iIdx];
                    float fRight = fLeft;

                    // A negative pan lowers the right side and a positive one lowers the left.
                    // With pan -0.5 the example gives left 0.3 and right 0.15.
                    if( fPan < 0 )
                    {
                        fRight = fRight * ( 1.0f + fPan );
                    }
                    else
                    {
                        fLeft = fLeft * ( 1.0f - fPan );
                    }

                    if( fLeft < 0 ) fLeft = 0.0f;
                    if( fRight < 0 ) fRight = 0.0f;
                    if( fLeft > 1 ) fLeft = 1.0f;
                    if( fRight > 1 ) fRight = 1.0f;

                    float fRate = fFrq * SEPitchTbl[iIdx];
                    int iLoop = SELoopTbl[iIdx] ? -1 : 0;

                    // A looping SE stops its previous stream of the same index first, so only one
                    // copy of it loops.
                    if( iLoop != 0 ) {
                        if( m_iSEStreamID[iIdx] != 0 )
                        {
                            m_SESndPool.stop( m_iSEStreamID[iIdx] );
                            m_iSEStreamID[iIdx] = 0;
                        }
                    }

                    int iSESndID = m_SESndPool.play( m_iSEResIdx[iIdx], fLeft, fRight, 50, iLoop, fRate );

                    // One-shot streams, and plays that return 0, are not recorded, so modes 1 to 3
                    // cannot reach them.
                    if( iSESndID != 0 && (iLoop != 0) )
                    {
                        m_iSEStreamID[iIdx] = iSESndID;
                    }

                }
            }

            iRet = 1;
        }

        return iRet;
    }

    /**
     * Mode 16 sets the BGM master volume and mode 17 the BGM fade. Both apply at once to the
     * current player. Mode 32 sets the SE master volume, which only affects later PlaySE calls.
     * Other modes are ignored.
     */
    public void SetSoundPar( int iMode , int iPar1 , float fPar1 )
    {
        switch( iMode )
        {
            case 16:
                m_fBGMMasterVol = fPar1;
                UpdateBGMVol();
                break;
            case 17:
                m_fBGMFadeVol = fPar1;
                UpdateBGMVol();
                break;
            case 32:
                m_fSEMasterVol = fPar1;
                break;
        }
    }

}
