/*
 * Hosts the engine's rendering view as a full-screen activity and forwards Android lifecycle,
 * activity-result and back-key events to the global managers held in Engine, skipping any that are
 * null. While alive it is registered as Engine.g_OpenGLActivity, so the managers can push
 * expansion, social, in-app purchase, comms and cloud events back to it. It passes those events to
 * its view unchanged.
 */
package com.Lanberex.OEAndroid.GLActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

public class OpenGL2Activity extends Activity 
{	
	private OpenGL2SurfaceView mGLView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Toast.makeText(this, "\u767e\u5206\u7f51\u5206\u4eab\u66f4\u591a\u7cbe\u5f69\u6e38\u620fByFen.Com", Toast.LENGTH_LONG).show();
		Toast.makeText(this, "\u767e\u5206\u7f51\u5206\u4eab\u66f4\u591a\u7cbe\u5f69\u6e38\u620fByFen.Com", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		
		// Initialize the GLSurfaceView
        
		GeneralUtils.Log("Creating Main Activity");
		

	    mGLView = new OpenGL2SurfaceView(this);

		setContentView(mGLView);  
		
		// This must follow creation of the view, because SetFullScreen does nothing while mGLView
		// is null.
		SetFullScreen();
		
		// Assigned before the managers' OnCreate so that state changes raised during
		// ExpansionManager.OnCreate already reach this activity's view.
		Engine.g_OpenGLActivity = this;
	    
	    if (Engine.g_ExpansionManager != null)
	    {
			Engine.g_ExpansionManager.OnCreate(this);
	    }
	    
	    if (Engine.g_SocialManager != null)
	    {
	    	Engine.g_SocialManager.OnCreate(this);
	    }
	}

	@Override
	protected void onPause() 
	{
		// Memory usage is logged before the view and managers pause.
		GeneralUtils.OutputMemUsage();		
		super.onPause();	    
		mGLView.onPause(); 
		
		if (Engine.g_ExpansionManager != null)
	    {
			Engine.g_ExpansionManager.OnPause(this);
	    }
		
		if (Engine.g_SocialManager != null)
		{
			Engine.g_SocialManager.OnPause(this);
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	    mGLView.onResume();
	    
	    if (Engine.g_ExpansionManager != null)
	    {
			Engine.g_ExpansionManager.OnResume(this);
	    }
	    
	    if (Engine.g_SocialManager != null)
		{
			Engine.g_SocialManager.OnResume(this);
		}
	    
	    // In-app purchases are resumed here but not paused in onPause.
	    if (Engine.g_IAPManager != null)
	    {
	    	Engine.g_IAPManager.OnResume();
	    }
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		if (Engine.g_SocialManager != null)
		{
			Engine.g_SocialManager.OnStart(this);
		}
		
		if (Engine.g_MetricsManager != null)
		{
			Engine.g_MetricsManager.OnStart(this);
		}
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		
		if (Engine.g_ExpansionManager != null)
	    {
	    	Engine.g_ExpansionManager.OnStop(this);
		}
		
		if (Engine.g_SocialManager != null)
		{
			Engine.g_SocialManager.OnStop(this);
		}
		
		if (Engine.g_MetricsManager != null)
		{
			Engine.g_MetricsManager.OnStop(this);
		}
	}

	@Override
	protected void onDestroy() 
	{
		// Cleared before teardown so the managers stop forwarding events to a view that is going
		// away.
		Engine.g_OpenGLActivity = null;
		
		super.onDestroy();
		
		GeneralUtils.Log("Destroying Main Activity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    
	    if (Engine.g_SocialManager != null)
	    {
	    	Engine.g_SocialManager.OnActivityResult(this, requestCode, resultCode, data);
	    }
	    
	    if (Engine.g_IAPManager != null)
	    {
	    	Engine.g_IAPManager.OnActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		// An open web view consumes the back key and is hidden; the engine sees the press only
		// when no web view is shown.
		if (Engine.g_WebManager != null && Engine.g_WebManager.IsShown() == true)
		{
			Engine.g_WebManager.Show(false);
			return;
		}
				
		mGLView.TouchHardwareBackPressed();
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
				
		GeneralUtils.Log("TRIMMEMORY LEVEL IS NOW: " + level);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Immersive flags are reapplied each time the window regains focus, for example after a
        // dialog closes or the user returns from another app.
        if (hasFocus)
        {
        	SetFullScreen();
        }
	}
	
    private void SetFullScreen() 
    {
		if (mGLView != null)
    	{			
	        // Immersive sticky needs API 19. The flags are distinct bits starting from zero, so
	        // XOR acts as OR.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        {
	        	int uiOptions = 0;
	        	
	       		uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
	            uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
	            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	            
	            mGLView.setSystemUiVisibility(uiOptions);
	        }
    	}
    }
	
	/**
	 * These callbacks from the managers hand their arguments to the view unchanged, so they need
	 * the view created in onCreate.
	 */
	public void ExpansionChangedState(int State, long CurrentSize, long TotalSize)
	{	
		mGLView.ExpansionChangedState(State, CurrentSize, TotalSize);
	}
	
	public void SocialSendEvent(int EventType) 
	{
		mGLView.SocialSendEvent(EventType);
	}
	
	public void SocialPlayerChanged(final String PlayerName, final String PlayerID) 
	{
		mGLView.SocialPlayerChanged(PlayerName, PlayerID);
	}
	
	public void IAPSetProductPortalData(String Product, String Title, String Desc, String Price, String CurrencyCode)
	{
		mGLView.IAPSetProductPortalData(Product, Title, Desc, Price, CurrencyCode);
	}
	
	public void IAPSendEvent(int EvtType, int ErrType, String ProductID) 
	{
		mGLView.IAPSendEvent(EvtType, ErrType, ProductID);
	}
	
	public void CommsSendEvent(int EventType, int ErrorType, String Response, String ProtocolID, int ContentIndex) 
	{
		mGLView.CommsSendEvent(EventType, ErrorType, Response, ProtocolID, ContentIndex);
	}
	
	public void CloudSendEvent(int Event) 
	{
		mGLView.CloudSendEvent(Event);
	}
}
