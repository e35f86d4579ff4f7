/*
 * Connects the Java activity to the native game in both directions. The native methods all take
 * the handle returned by onCreate, except onCreate itself. The static Fn methods called from
 * native code pass sound requests to a single SakSoundManager stored by SetSoundManager, and they
 * drop those requests while no manager is set. The remaining Fn methods report the default locale
 * as a language code and request a garbage collection.
 */
package jp.co.norbefen.umibyegvr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import java.util.Locale;

/*
--------------------------------------------------
        SakSVHub
--------------------------------------------------
Java側　→　C++側はNative，C++側　→　Java側はstaticで関数を設定。
この関数がブリッジとなり、C++とJavaのやり取りをする仕組み。
 */
public class SakSVHub {

    //  ネイティブ側アプリの生成（ハンドルを返す）
    public static native long onCreate(Activity activity, AssetManager assetManager );
    public static native void onStart(long AppPtr);
    public static native void onResume(long AppPtr);
    /**
     * MainActivity finishes itself when this returns nonzero.
     */
    public static native int  onUpdate(long AppPtr);
    public static native void onPause(long AppPtr);
    public static native void onStop(long AppPtr);
    public static native void onDestroy(long AppPtr);
    public static native void onSurfaceCreated(long AppPtr, Surface surface);
    public static native void onSurfaceChanged(long AppPtr, Surface surface);
    public static native void onSurfaceDestroyed(long AppPtr);
    public static native void onKeyEvent(long AppPtr, int iKey, int iAct);
    public static native void onTouchEvent(long AppPtr, int iAct, float fX, float fY);

    //  呼び込み　→　サウンドマネージャ
    private static SakSoundManager m_SakSndMan;

    //  サウンドマネージャセット
    public static void SetSoundManager( SakSoundManager SakSndMan )
    {
        // Static, so one manager serves every caller, and each call replaces the previous one.
        // MainActivity sets it at the end of onCreate.
        m_SakSndMan = SakSndMan;
    }

    //  呼び込み→BGM再生
    public static void FnPlayBGM( int iBGMIdx )
    {
        // Requests made before a manager is registered are dropped silently.
        if( m_SakSndMan != null )
        {
            m_SakSndMan.PlayBGM( iBGMIdx );
        }
    }

    //  呼び込み→SE再生
    public static void FnPlaySE( int iSEIdx , float fVol, float fPan , float fFrq )
    {
        if( m_SakSndMan != null )
        {
            // iSEIdx carries an operation mode in its upper bits as well as the SE number;
            // SakSoundManager.PlaySE splits them.
            m_SakSndMan.PlaySE( iSEIdx , fVol , fPan , fFrq );
        }
    }

    //  呼び込み→サウンドパラメータセット
    public static void FnSetSoundPar( int iMode , int iPar1 , float fPar1 )
    {
        if( m_SakSndMan != null )
        {
            m_SakSndMan.SetSoundPar( iMode , iPar1 , fPar1 );
        }
    }

    // システムの言語をアクセスするためのコード
    public static int FnGetLocalLng()
    {
        // Maps the default locale to a code: ja to 0, en-GB to 2, fr to 3, es to 4, de to 5, it to
        // 6, ru to 7 and pt to 8. Anything else, such as en-US, gives 1. Only English checks the
        // country.
        int iLng;
        // Read on each call, so a later change to the default locale shows up in the next result.
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        if( language.equals( "ja" ) )
        {
            iLng = 0;
        }
        else if( language.equals( "en" ) && country.equals( "GB" ) )
        {
            iLng = 2;
        }
        else if( language.equals( "fr" ) )
        {
            iLng = 3;
        }
        else if( language.equals( "es" ) )
        {
            iLng = 4;
        }
        else if( language.equals( "de" ) )
        {
            iLng = 5;
        }
        else if( language.equals( "it" ) )
        {
            iLng = 6;
        }
        else if( language.equals( "ru" ) )
        {
            iLng = 7;
        }
        else if( language.equals( "pt" ) )
        {
            iLng = 8;
        }
        else
        {
            iLng = 1;
        }

        return iLng;
    }

    // GC実行
    public static void FnExecGB()
    {
        Runtime rt = Runtime.getRuntime();
        // System.gc is only a request; the runtime decides whether to collect.
        rt.gc();
    }


}
