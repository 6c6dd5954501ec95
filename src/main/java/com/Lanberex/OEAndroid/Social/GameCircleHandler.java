/*
 * Wraps the Amazon Games client so the engine can submit leaderboard scores, update achievement
 * progress and open the service's overlays, with results reported to one listener. OnResume
 * initialises the client with the OpenGL activity and a callback. When the service reports ready,
 * that callback stores the client in agsClient and schedules GetPlayerTask three seconds later to
 * fetch the local player's profile. Every request method checks both the library's initialised
 * state and agsClient, so a call made before the ready callback, or after a not-ready one, does
 * nothing. Results arrive later in response callbacks, which log and notify the listener.
 */
package com.Lanberex.OEAndroid.Social;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

public class GameCircleHandler
{
    /**
     * Called from the asynchronous response handlers. Sign-in is reported only when the fetched
     * player ID differs from the one held, and submit and unlock are reported only on success.
     */
    public static interface GameCircleHandlerListener
    {
        void OnGameCircleDidSignIn();
        void OnGameCircleDidSignInFail();
        
        void OnGameCircleLeaderboardDidSubmit( String leaderboardID );
        void OnGameCircleAchievementDidUnlock( String AchievementID );
        void OnGameCircleOverlayDidAppear();
    }
    
    
    /**
     * Set by the service-ready callback and cleared when the service reports not ready; while it
     * is null, every request is skipped.
     */
    AmazonGamesClient agsClient = null;
    GameCircleHandlerListener mListener = null;
    
    /**
     * A single timer thread runs the delayed player lookups; once Destroy cancels it, a further
     * schedule throws IllegalStateException, so the handler is not reusable after Destroy.
     */
    Timer playerTimer = new Timer();
    
    /**
     * Hold the last signed-in player, written by GetPlayerTask's callback and read by the listener
     * in its sign-in callback; both stay null until a profile is fetched.
     */
    public String playerAlias = null;
    public String playerID = null;
    
    private boolean mCanDebugLog = true;
    
    /**
     * Shuts the client down and cancels the timer, which also discards any lookup still waiting to
     * run.
     */
    public void Destroy()
    {
        AmazonGamesClient.shutdown();
        playerTimer.cancel();
    }
    
    public void Setup( GameCircleHandlerListener listener )
    {
        mListener = listener;
    }
    
    /**
     * Returns false only when initialisation throws NullPointerException; with no OpenGL activity
     * it skips initialisation and still returns true, so the caller sees success with no client
     * started.
     */
    public boolean OnResume()
    {
        DebugLog( "Initialise GameCircle" );
        
        if( Engine.g_OpenGLActivity != null )
        {
            try
            {
                AmazonGamesClient.initialize( Engine.g_OpenGLActivity, callback, myGameFeatures );
            }
            catch( NullPointerException e )
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Releases the client while the activity is paused; OnResume initialises it again.
     */
    public void OnPause()
    {
        DebugLog( "Release GameCircle" );
        AmazonGamesClient.release();
    }
    
    
    AmazonGamesCallback callback = new AmazonGamesCallback()
    {
        @Override
        public void onServiceNotReady( AmazonGamesStatus status )
        {
            DebugLog( "onServiceNotReady" );
            agsClient = null;
        }
        
        @Override
        public void onServiceReady( AmazonGamesClient amazonGamesClient )
        {
            DebugLog( "onServiceReady" );
            agsClient = amazonGamesClient;
            
            agsClient.setPopUpLocation( PopUpLocation.TOP_CENTER );
            
            // Each ready callback schedules its own lookup 3000 ms later on the timer thread, so
            // several ready callbacks lead to several lookups; the sign-in check in GetPlayerTask
            // keeps repeats for the same player quiet.
            playerTimer.schedule( new GetPlayerTask(), 3000 );
        }
    };
    
    
    /**
     * The features requested at initialisation: achievements and leaderboards only.
     */
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of( AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards );
    
    
    /**
     * This static state can be true while agsClient is still null before the ready callback, which
     * is why the request methods test both.
     */
    public boolean IsInitialised()
    {
        return AmazonGamesClient.isInitialized();
    }
    
    
    /**
     * percentage goes to updateProgress unchanged; the listener hears of the update only when the
     * response has no error, and a failure is only logged.
     */
    public void UnlockAchievement( String achievementID, float percentage )
    {
        if( IsInitialised() == true )
        {
            if( agsClient != null )
            {
                DebugLog( "Unlock achievement " + achievementID + " " + percentage );
                
                // A final copy of the ID lets the anonymous callback capture it for the listener
                // call.
                final String achID = achievementID;
                
                AchievementsClient acClient    = agsClient.getAchievementsClient();
                
                AGResponseHandle<UpdateProgressResponse> handle;
                handle = acClient.updateProgress( achievementID, percentage );
                handle.setCallback( new AGResponseCallback<UpdateProgressResponse>()
                {
                    @Override
                    public void onComplete( UpdateProgressResponse result )
                    {
                        if( result.isError() )
                        {
                            DebugLog( "Achievement unlock failed" );
                        }
                        else
                        {
                            DebugLog( "Achievement unlock succesful " + achID );
                            
                            if( mListener != null )
                            {
                                mListener.OnGameCircleAchievementDidUnlock( achID );
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Follows the same flow as UnlockAchievement for a score, but the log line comes before the
     * agsClient check, so it is written even when nothing is sent.
     */
    public void SubmitLeaderboard( String leaderboardID, long score )
    {
        if( IsInitialised() == true )
        {
            DebugLog( "Submit to leaderboard " + leaderboardID + " " + score );
            
            if( agsClient != null )
            {
                final String leadID = leaderboardID;
                
                LeaderboardsClient lbClient    = agsClient.getLeaderboardsClient();
                
                AGResponseHandle<SubmitScoreResponse> handle;
                handle = lbClient.submitScore( leaderboardID, score );
                handle.setCallback( new AGResponseCallback<SubmitScoreResponse>()
                {
                    @Override
                    public void onComplete( SubmitScoreResponse result )
                    {
                        if( result.isError() )
                        {
                            DebugLog( "Leaderboard submission failed" );
                        }
                        else
                        {
                            DebugLog( "Leaderboard submission succesful " + leadID );
                            
                            if( mListener != null )
                            {
                                mListener.OnGameCircleLeaderboardDidSubmit( leadID );
                            }
                        }
                    }
                } );
            }
        }
    }
    
    /**
     * Opens the general overlay; the callback notifies the listener whatever the result holds.
     */
    public void DisplayOverlay()
    {
        if( IsInitialised() == true )
        {
            DebugLog( "Display achievement overlay" );
            
            if( agsClient != null )
            {
                AGResponseHandle<RequestResponse> handle;
                final Object showAt = null;
                handle = agsClient.showGameCircle( showAt );
                handle.setCallback( new AGResponseCallback<RequestResponse>()
                {
                    @Override
                    public void onComplete( RequestResponse result )
                    {
                        DebugLog( "Show overlay succesful" );
                        
                        if( mListener != null )
                        {
                            mListener.OnGameCircleOverlayDidAppear();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Same pattern as DisplayOverlay, using the achievements client's overlay.
     */
    public void DisplayOverlayAchievements()
    {
        if( IsInitialised() == true )
        {
            DebugLog( "Display achievement overlay" );
            
            if( agsClient != null )
            {
                AchievementsClient acClient    = agsClient.getAchievementsClient();
                
                AGResponseHandle<RequestResponse> handle;
                handle = acClient.showAchievementsOverlay();
                handle.setCallback( new AGResponseCallback<RequestResponse>()
                {
                    @Override
                    public void onComplete( RequestResponse result )
                    {
                        DebugLog( "Show overlay succesful" );
                        
                        if( mListener != null )
                        {
                            mListener.OnGameCircleOverlayDidAppear();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * An empty leaderboardID opens the list of all leaderboards and any other ID opens that single
     * board; a null ID throws NullPointerException at isEmpty.
     */
    public void DisplayOverlayLeaderboards( String leaderboardID )
    {
        if( IsInitialised() == true )
        {
            DebugLog( "Display leaderboard overlay" );
            
            if( agsClient != null )
            {
                LeaderboardsClient lbClient   = agsClient.getLeaderboardsClient();
                
                AGResponseHandle<RequestResponse> handle;
                
                if( leaderboardID.isEmpty() == true )
                {
                    handle = lbClient.showLeaderboardsOverlay();
                }
                else
                {
                    handle = lbClient.showLeaderboardsOverlay( leaderboardID );
                }
                
                handle.setCallback( new AGResponseCallback<RequestResponse>()
                {
                    @Override
                    public void onComplete( RequestResponse result )
                    {
                        DebugLog( "Show overlay succesful" );
                        
                        if( mListener != null )
                        {
                            mListener.OnGameCircleOverlayDidAppear();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Runs on the timer thread, fetches the local player's profile and turns the response into a
     * sign-in or a sign-in failure for the listener.
     */
    class GetPlayerTask extends TimerTask
    {
        @Override
        public void run()
        {
            DebugLog( "GetPlayerTask" );
            
            // The service may have become not ready since the lookup was scheduled. The field is
            // read once, as the main thread may clear it meanwhile.
            AmazonGamesClient client = agsClient;
            if( client == null )
            {
                return;
            }
            
            AGResponseHandle<RequestPlayerProfileResponse> handle;
            handle = client.getProfilesClient().getLocalPlayerProfile();
            handle.setCallback( new AGResponseCallback<RequestPlayerProfileResponse>()
            {
                @Override
                public void onComplete( RequestPlayerProfileResponse result )
                {
                    // A failed lookup reports failure but leaves any alias and ID from an earlier
                    // lookup in place.
                    if( result.isError() )
                    {
                        DebugLog( "Get local player failed" );
                        
                        if( mListener != null )
                        {
                            mListener.OnGameCircleDidSignInFail();
                        }
                    }
                    else
                    {
                        DebugLog( "Get local player successful " + result.getPlayer().getAlias() + " " + result.getPlayer().getPlayerId() );
                        
                        String newPlayerID = result.getPlayer().getPlayerId();
                        
                        // Only a first player or a changed ID counts as a new sign-in; e.g. with
                        // playerID "A", a response of "A" changes nothing, while "B" stores both
                        // fields and notifies the listener.
                        if( playerID == null || playerID.equals( newPlayerID ) == false )
                        {
                            playerAlias = result.getPlayer().getAlias();
                            playerID = newPlayerID;
                            
                            if( mListener != null )
                            {
                                mListener.OnGameCircleDidSignIn();
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Prefixes the class name; mCanDebugLog is true here, so these messages are written.
     */
    public void DebugLog( String text )
    {
        if( mCanDebugLog == true )
        {
            GeneralUtils.Log( "GameCircleHandler: " + text );
        }
    }
}
