/*
 * Bridges GLSurfaceView renderer callbacks, input and service events to native engine entry points
 * in JNI. The surface callbacks run on the GL thread, and the first drawn frame creates the native
 * application there, after the surface has been created and sized.
 */
package com.Lanberex.OEAndroid.GLActivity;

import android.opengl.GLSurfaceView;

import com.Lanberex.OEAndroid.JNI;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGL2Renderer implements GLSurfaceView.Renderer 
{
	public void onSurfaceCreated(GL10 unused, EGLConfig config) 
	{
		GeneralUtils.Log("Renderer OnSurfaceCreate");
		JNI.EngineRendererSurfaceCreated();		
	}

	public void onDrawFrame(GL10 unused) 
	{
		// The flag is cleared before the call so later frames skip creation; the application is
		// therefore created on the GL thread with a live context.
		if(JNI.bRendererThreadFirstInit)
		{
			JNI.bRendererThreadFirstInit = false;
		    JNI.AppCreateApplication();
		}

		JNI.EngineRendererDrawFrame();		
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) 
	{
		GeneralUtils.Log("Renderer onSurfaceChanged " + width + "x" + height);
		JNI.EngineRendererSurfaceChanged(width, height);
	}
	
	public void Pause()
	{
		JNI.AppPause();
	}
	
	public void Resume()
	{
		JNI.AppResume();
	}
	
	public void TouchAdd(int index, float x, float y)
	{
		JNI.EngineTouchAdd(index, x, y);
	}
	
	public void TouchRemove(int index, float x, float y)
	{
		JNI.EngineTouchRemove(index, x, y);
	}
	
	public void TouchMove(int index, float x, float y)
	{
		JNI.EngineTouchMove(index, x, y);
	}
	
	public void TouchHardwareBackPressed()
	{
	    JNI.EngineTouchHardwareBackPressed();
	}
	
	public void ExpansionChangedState(int State, long CurrentSize, long TotalSize)
	{	
		// The native call takes the total size before the current size.
		JNI.EngineExpansionChangedState(State, TotalSize, CurrentSize);
	}
	
	public void IAPSetProductPortalData(String Product, String Title, String Desc, String Price, String CurrencyCode)
	{
		JNI.EngineIAPSetProductPortalData(Product, Title, Desc, Price, CurrencyCode);
	}
	
	public void IAPSendEvent(int EvtType, int ErrType, String ProductID)
	{
		JNI.EngineIAPSendEvent(EvtType, ErrType, ProductID);
	}
	
	public void SocialSendEvent(int EventType)
	{
		JNI.EngineSocialSendEvent(EventType);
	}
	
	public void SocialPlayerChanged(String PlayerName, String PlayerID) 
	{
		// The native call takes the player ID before the player name.
		JNI.EngineSocialPlayerChanged(PlayerID, PlayerName);
	}
	
	public void CommsSendEvent(int EventType, int ErrorType, String Response, String ProtocolID, int ContentIndex) 
	{
		JNI.EngineCommsSendEvent(EventType, ErrorType, Response, ProtocolID, ContentIndex);
	}
	
	public void CloudSendEvent(int Event)
	{
		JNI.EngineCloudSendEvent(Event);
	}
}
