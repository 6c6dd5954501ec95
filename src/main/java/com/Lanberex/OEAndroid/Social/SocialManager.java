/*
 * Routes the engine's social requests to one of two back ends, a Google Play services handler and
 * an Amazon Games handler, picked by an integer API type that matches SocialAPIType ordinals. The
 * enable flags must be set before the lifecycle calls. OnCreate builds the Play handler only when
 * its flag is set, and Initialise builds the Amazon one only when its flag is set. Lifecycle calls
 * are forwarded to whichever handlers exist. Amazon results come back through the listener
 * methods, which pass them to the OpenGL activity as SocialEventType ordinals, and requests for a
 * back end that was never created are ignored.
 */
package com.Lanberex.OEAndroid.Social;

import android.app.Activity;
import android.content.Intent;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

public class SocialManager implements GameCircleHandler.GameCircleHandlerListener
{
    private boolean mPlayServiceEnabled = false;
    private GPGSHandler mGPGSHandler = null;
    
    private boolean mGameCircleEnabled = false;
    private GameCircleHandler mGameCircleHandler = null;
    
    /**
     * Set when a GameCircle overlay is requested; the next resume takes that as the overlay having
     * closed.
     */
    private boolean mShowingGCOverlay = false;
    
    private boolean mCanDebugLog = false;
    
    /**
     * Destroys and drops both handlers; a later Initialise can build a new GameCircle handler, but
     * the Play handler is only created again by OnCreate.
     */
    public void OnDestroy( )
    {
        if( mGPGSHandler != null )
        {
            mGPGSHandler.Destroy();
            mGPGSHandler = null;
        }
        
        if( mGameCircleHandler != null )
        {
            mGameCircleHandler.Destroy();
            mGameCircleHandler = null;
        }
    }
    
    
    /**
     * activity is not used; the Play handler exists only if EnablePlayService(true) was called
     * before this.
     */
    public void OnCreate( Activity activity )
    {
        if( mPlayServiceEnabled == true )
        {
            // GooglePlayAPIs starts at 0x3 and gains the saved-games flag only when the cloud
            // manager is enabled.
            int GooglePlayAPIs = 0x3;
            if( Engine.g_CloudManager != null && Engine.g_CloudManager.IsEnabled( ) == true )
            {
                GooglePlayAPIs |= GPGSHandler.API_SAVED_GAMES;
            }
            
            mGPGSHandler = new GPGSHandler( GooglePlayAPIs );
            mGPGSHandler.OnActivityCreate( );
        }
    
    }
    
    public void OnStart( Activity activity )
    {
        if( mGPGSHandler != null )
        {
            mGPGSHandler.OnActivityStart( );
        }
    
    
    }
    
    public void OnStop( Activity activity )
    {
        if( mGPGSHandler != null )
        {
            mGPGSHandler.OnActivityStop( );
        }
    
    
    }
    
    public void OnActivityResult( Activity activity, int requestCode, int responseCode, Intent intent )
    {
        if( mGPGSHandler != null )
        {
            mGPGSHandler.OnActivityResult( requestCode, responseCode, intent );
        }
    }
    
    public void OnResume( Activity activity )
    {
        if( mGameCircleHandler != null )
        {
            mGameCircleHandler.OnResume();
            
            // Clearing the flag before sending makes the hidden event fire once per overlay
            // request, not on every resume.
            if( mShowingGCOverlay == true )
            {
                mShowingGCOverlay = false;
                // send overlay hidden event
                if( Engine.g_OpenGLActivity != null )
                {
                    Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE.ordinal() );
                }
            }
        }
    }
    
    public void OnPause( Activity activity )
    {
        if( mGameCircleHandler != null )
        {
            mGameCircleHandler.OnPause();
        }
    }
    
    
    /**
     * Runs after GameCircleHandler has stored the new player, so the alias and ID read here are
     * the fresh ones; the sign-in event is sent before SocialPlayerChanged.
     */
    public void OnGameCircleDidSignIn()
    {
        DebugLog( "OnGameCircleDidSignIn" );
        
        if( mGameCircleHandler != null && Engine.g_OpenGLActivity != null )
        {
            Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_IN.ordinal() );
            Engine.g_OpenGLActivity.SocialPlayerChanged( mGameCircleHandler.playerAlias, mGameCircleHandler.playerID );
        }
    }
    
    @Override
    public void OnGameCircleDidSignInFail()
    {
        DebugLog( "OnGameCircleDidSignInFail" );
        
        if( mGameCircleHandler != null && Engine.g_OpenGLActivity != null )
        {
            Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_DID_SIGN_IN_FAIL.ordinal() );
        }
    }
    
    @Override
    public void OnGameCircleLeaderboardDidSubmit( String leaderboardID )
    {
        DebugLog( "OnGameCircleLeaderboardDidSubmit" );
        
        if( Engine.g_OpenGLActivity != null )
        {
            Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT.ordinal() );
        }
    }
    
    public void OnGameCircleAchievementDidUnlock( String AchievementID )
    {
        DebugLog( "OnGameCircleAchievementDidUnlock" );
        
        if( Engine.g_OpenGLActivity != null )
        {
            Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK.ordinal() );
        }
    }
    
    public void OnGameCircleOverlayDidAppear()
    {
        DebugLog( "OnGameCircleOverlayDidAppear" );
    }
    
    public void EnableGameCircle( boolean enable )
    {
        mGameCircleEnabled = enable;
    }
    
    public void EnablePlayService( boolean enable )
    {
        mPlayServiceEnabled = enable;
    }
    
    /**
     * Creates the GameCircle handler at most once. If initialisation fails, the handler is
     * destroyed and dropped and an init-failure event is sent, so a later call can try again; the
     * activity is used unchecked because OnResume returns false only after finding it non-null.
     */
    public void Initialise()
    {
        if( mGameCircleEnabled == true )
        {
            DebugLog( "Create GameCircleHandler" );
            
            if( mGameCircleHandler == null )
            {
                mGameCircleHandler = new GameCircleHandler();
                mGameCircleHandler.Setup( this );
                if( mGameCircleHandler.OnResume() == false )
                {
                    DebugLog( "Failed to initialise GC!" );
                    mGameCircleHandler.Destroy();
                    mGameCircleHandler = null;
                    
                    Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_DID_INIT_FAIL.ordinal() );
                }
            }
        }
    }
    
    /**
     * Only the Play handler supports explicit sign-in and sign-out; with GameCircle alone these
     * calls only log.
     */
    public void SignIn()
    {
        DebugLog( "SignIn" );
        if( mGPGSHandler != null )
        {
            mGPGSHandler.beginUserInitiatedSignIn( );
        }
    
    }
    
    
    public void SignOut()
    {
        DebugLog( "SignOut" );
        if( mGPGSHandler != null )
        {
            mGPGSHandler.signOut( );
        }
    }
    
    
    /**
     * The Play handler takes precedence: when it exists its sign-in state is returned even if a
     * GameCircle handler also exists; with GameCircle alone its initialised state is returned.
     */
    public boolean isSignedIn()
    {
        if( mGPGSHandler != null )
        {
            return mGPGSHandler.isSignedIn( );
        }
        else if( mGameCircleHandler != null )
        {
            return mGameCircleHandler.IsInitialised();
        }
        
        return false;
    }
    
    /**
     * Ordinals are compared with the overlayType integer given to ShowOverlay, so the order of the
     * constants must match the caller's numbers.
     */
    public enum SocialOverlayType
    {
        SOCIAL_OVERLAY_DEFAULT,
        SOCIAL_OVERLAY_ACHIEVEMENTS,
        SOCIAL_OVERLAY_LEADERBOARDS,
    }
    
    
    /**
     * For GameCircle, an overlayType outside the three ordinals opens nothing but still sets the
     * flag and sends the shown event. With no handler the call only tries Initialise, so no
     * overlay appears on that call.
     */
    public void ShowOverlay( int APIType, int overlayType, String leaderboardID )
    {
        DebugLog( "ShowOverlay " + APIType + " " + overlayType + " " + leaderboardID );
        
        if( APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
        {
            if( mGPGSHandler != null )
            {
                mGPGSHandler.ShowOverlay( overlayType, leaderboardID );
            }
        }
        else if( APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
        {
            if( mGameCircleHandler != null )
            {
                if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_DEFAULT.ordinal() )
                {
                    mGameCircleHandler.DisplayOverlay();
                }
                else if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal() )
                {
                    mGameCircleHandler.DisplayOverlayAchievements();
                }
                else if( overlayType == SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal() )
                {
                    mGameCircleHandler.DisplayOverlayLeaderboards( leaderboardID );
                }
                
                mShowingGCOverlay = true;
                
                // send overlay shown event
                if( Engine.g_OpenGLActivity != null )
                {
                    Engine.g_OpenGLActivity.SocialSendEvent( SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW.ordinal() );
                }
            }
            else
            {
                // Initialise GC if not already initialised
                Initialise();
            }
        }
    }
    
    /**
     * APIType can match at most one ordinal, so at most one back end is called, and an unknown
     * value does nothing.
     */
    public void UnlockAchievement( int APIType, String achievementID, float percentage )
    {
        DebugLog( "UnlockAchievement " + achievementID + " " + APIType + " " + percentage );
        
        if( APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
        {
            if( mGPGSHandler != null )
            {
                mGPGSHandler.UnlockAchievement( achievementID, percentage );
            }
        }
        
        if( APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
        {
            if( mGameCircleHandler != null )
            {
                mGameCircleHandler.UnlockAchievement( achievementID, percentage );
            }
        }
    }
    
    /**
     * Success arrives later as a leaderboard-submit event through the listener, and only from the
     * GameCircle back end.
     */
    public void SubmitLeaderboard( int APIType, String leaderboardID, long score )
    {
        DebugLog( "SubmitLeaderboard " + leaderboardID + " " + APIType + " " + score );
        
        if( APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() )
        {
            if( mGPGSHandler != null )
            {
                mGPGSHandler.SubmitLeaderboard( leaderboardID, score );
            }
        }
        
        if( APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() )
        {
            if( mGameCircleHandler != null )
            {
                mGameCircleHandler.SubmitLeaderboard( leaderboardID, score );
            }
        }
    }
    
    
    /**
     * These ordinals are what callers pass as APIType, so reordering the constants changes which
     * back end a number selects.
     */
    public enum SocialAPIType
    {
        SOCIAL_API_PLAY_SERVICE,
        SOCIAL_API_GAME_CIRCLE,
    }
    
    /**
     * Sent to the OpenGL activity by ordinal, so the order of the constants is part of the
     * contract with the receiver.
     */
    public enum SocialEventType
    {
        SOCIAL_EVENT_ERROR,
        SOCIAL_EVENT_DID_INIT_FAIL,
        SOCIAL_EVENT_DID_SIGN_IN,
        SOCIAL_EVENT_DID_SIGN_IN_FAIL,
        SOCIAL_EVENT_DID_SIGN_OUT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT,
        SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK,
        SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK_FAIL,
        SOCIAL_EVENT_OVERLAY_DID_SHOW,
        SOCIAL_EVENT_OVERLAY_DID_HIDE,
    }
    
    /**
     * mCanDebugLog is false here, so these messages are off.
     */
    public void DebugLog( String text )
    {
        if( mCanDebugLog == true )
        {
            GeneralUtils.Log( "SocialManager: " + text );
        }
    }
    
    public GPGSHandler GetGoogleServicesHandler( )
    {
        return mGPGSHandler;
    }
    
    /**
     * Unlike isSignedIn, this counts a Play handler as initialised as soon as it exists, whatever
     * its sign-in state.
     */
    public boolean NativeIsInitialised()
    {
        if( mGPGSHandler != null )
        {
            return true;
        }
        
        if( mGameCircleHandler != null )
        {
            return mGameCircleHandler.IsInitialised();
        }
        
        return false;
    }
    
    /**
     * Answers from the enable flags alone, so it can return true before any handler exists, or
     * after Initialise has dropped a GameCircle handler that failed.
     */
    public boolean NativeCanSupportAPI( int APIType )
    {
        if( APIType == SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal() && mPlayServiceEnabled == true )
        {
            return true;
        }
        
        if( APIType == SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal() && mGameCircleEnabled == true )
        {
            return true;
        }
        
        return false;
    }
}
