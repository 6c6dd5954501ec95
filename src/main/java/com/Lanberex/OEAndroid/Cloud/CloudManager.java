package com.Lanberex.OEAndroid.Cloud;

import com.Lanberex.OEAndroid.Engine;

/**
 * Base cloud backend. Every operation here is a no-op or reports "unsupported", so a platform
 * subclass overrides only what it implements.
 */
public class CloudManager
{
	private boolean m_bEnabled = false;
	
	//-------------------------------------------
	// Core Functionality
	//-------------------------------------------
	
	public void OnDestroy() 
	{
	}
	
	/**
	 * Only gates whether a sign-in triggers an automatic load in CloudHasSignedIn.
	 */
	public void SetEnable(boolean bEnable)
	{
		m_bEnabled = bEnable;
	}
	
	public boolean IsEnabled()
	{
		return m_bEnabled;
	}
	
	public void ShowUI() 
	{
	}
	
	public void SignIn() 
	{
	}
	
	public void SignOut() 
	{
	}
	
	public void LoadFilesFromCloud()
	{
	}
	
	public void SaveFilesToCloud()
	{
	}
	
	/**
	 * False here means no native cloud. Subclasses return true to advertise one.
	 */
	public boolean NativeCloudIsSignedIn()
	{
		return false;
	}
	
	public boolean NativeCloudIsSupported()
	{
		return false;
	}
	
	//-------------------------------------------
	// File Types and Management
	//-------------------------------------------
	
	public enum CloudFileType
	{
		CLOUD_FILE_TYPE_LOCAL,
		CLOUD_FILE_TYPE_REMOTE,
		CLOUD_FILE_TYPE_CONFLICT
	}
	
	/**
	 * Returns null in the base class: no cloud data is available.
	 */
	public byte[] ReadCloudDataFromFile(CloudFileType FileType)
	{
		return null;
	}
	
	/**
	 * ConflictIndex only matters for CLOUD_FILE_TYPE_CONFLICT in subclasses that name files per
	 * conflict.
	 */
	public boolean WriteCloudDataToFile(byte[] Data, CloudFileType FileType, int ConflictIndex)
	{
		return false;
	}
	
	//-------------------------------------------
	// Cloud Responses
	//-------------------------------------------
	
    enum CloudEventType 
    {
        /// Signed in to cloud
        CLOUD_EVENT_DID_SIGN_IN,
        /// Sign in failed
        CLOUD_EVENT_DID_SIGN_IN_FAIL,
        /// Signed out of cloud
        CLOUD_EVENT_DID_SIGN_OUT,
        
        /// No Net connection when we tried to sign into the cloud
        CLOUD_EVENT_NO_NETWORK_CONNECTION,
        
        /// We signed in with success, but found no remote files to pull in
        CLOUD_EVENT_DID_FIND_NO_FILES,
        
        /// We will begin an UP load to the cloud
        /// (IE, we will start sending data to the cloud)
        CLOUD_EVENT_WILL_START_UPLOAD,
        /// End of UP load to cloud, with error
        CLOUD_EVENT_DID_UPLOAD_FAIL,
        /// Each file uploaded to cloud
        CLOUD_EVENT_DID_UPLOAD_FILE,
        /// UP load to cloud finished
        /// (arguments: none)
        CLOUD_EVENT_DID_FINISH_UPLOAD,
        
        /// We will begin a DOWN load from the cloud
        /// (IE, we will start receiving data from the cloud)
        CLOUD_EVENT_WILL_START_DOWNLOAD,
        /// End of DOWN load from cloud, with error
        CLOUD_EVENT_DID_DOWNLOAD_FAIL,
        /// Each file downloaded from cloud
        CLOUD_EVENT_DID_DOWNLOAD_FILE,
        /// DOWN load from cloud finished
        CLOUD_EVENT_DID_FINISH_DOWNLOAD,
        
        /// We found a conflict between two saved files in the cloud
        CLOUD_EVENT_CONFLICT_ADDED
    }

	/**
	 * A sign-in pulls remote files only while enabled. Otherwise nothing is fetched.
	 */
	public void CloudHasSignedIn()
	{
		if(IsEnabled())
		{
			LoadFilesFromCloud();
		}
	}
	
	public void CloudHasSignedOut()
	{
	}
	
	public void SaveToCloudStarted()
	{
		if(Engine.g_OpenGLActivity != null)
		{
			// Events cross to the engine as CloudEventType ordinals, so reordering or inserting
			// enum values changes what the receiver sees.
			Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_WILL_START_UPLOAD.ordinal());
		}
	}
	
	/**
	 * Exactly one terminal event is sent: DID_UPLOAD_FAIL or DID_FINISH_UPLOAD. Nothing is sent if
	 * no activity exists.
	 */
	public void SaveToCloudFinished(boolean bSuccess)
	{
		if(Engine.g_OpenGLActivity != null)
		{
			if(!bSuccess)
			{
				Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_DID_UPLOAD_FAIL.ordinal());
			}
			else
			{
				Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_DID_FINISH_UPLOAD.ordinal());
			}
		}
	}
	
	public void LoadFromCloudStarted()
	{
		if(Engine.g_OpenGLActivity != null)
		{
			Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_WILL_START_DOWNLOAD.ordinal());
		}
	}
	
	public void LoadFromCloudFinished(boolean bSuccess)
	{
		if(Engine.g_OpenGLActivity != null)
		{
			if(!bSuccess)
			{
				Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_DID_DOWNLOAD_FAIL.ordinal());
			}
			else
			{
				Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_DID_FINISH_DOWNLOAD.ordinal());
			}
		}
	}
	
	public void ConflictAdded()
	{
		if(Engine.g_OpenGLActivity != null)
		{
			Engine.g_OpenGLActivity.CloudSendEvent(CloudManager.CloudEventType.CLOUD_EVENT_CONFLICT_ADDED.ordinal());
		}
	}
}
