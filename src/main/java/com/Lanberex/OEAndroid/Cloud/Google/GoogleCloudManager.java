/*
 * Backs the cloud manager with GPGSHandler saved-game snapshots and with files in the app's
 * private files directory. Show, load and save requests fetch the handler from the social manager
 * and do nothing unless it reports signed in. Cloud data is read and written as whole files whose
 * names come from the file type, with conflict files numbered by an index.
 */
package com.Lanberex.OEAndroid.Cloud.Google;

import com.Lanberex.OEAndroid.Cloud.CloudManager;
import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Social.GPGSHandler;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

public class GoogleCloudManager extends CloudManager
{
	public static final String SNAPSHOT_SAVE_NAME = "Origin8CloudSave";
	private static final String CLOUD_FILE_EXTENSION = ".dat";
	private static final String LOCAL_FILENAME = "AndroidLocalCloudData";
	private static final String REMOTE_FILENAME = "AndroidRemoteCloudData";
	private static final String CONFLICT_FILENAME = "AndroidCloudDataConflict";
	
	@Override
	public void OnDestroy() 
	{
		super.OnDestroy();
	}
	
	@Override
	public void ShowUI() 
	{
		super.ShowUI();
		
		//Show Saved Games Screen
		GPGSHandler GoogleHandler = GetGoogleServicesHandler();
		
		if(GoogleHandler != null)
			GoogleHandler.SavedGameShowUI();
	}
	
	@Override
	public void SignIn()
	{
		super.SignIn();
	}
	
	@Override
	public void SignOut() 
	{
		super.SignOut();
	}
	
	@Override
	public void LoadFilesFromCloud() 
	{
		super.LoadFilesFromCloud();
		
		GPGSHandler GoogleHandler = GetGoogleServicesHandler();
		
		if(GoogleHandler != null)
			GoogleHandler.SavedGameLoadSnapshot("");
	}
	
	@Override 
	public void SaveFilesToCloud() 
	{
		super.SaveFilesToCloud();
		
		GPGSHandler GoogleHandler = GetGoogleServicesHandler();
		
		if(GoogleHandler != null)
			GoogleHandler.SavedGameSaveSnapshot("");
	}
	
	/**
	 * Returns true whatever the handler's sign-in state; only GetGoogleServicesHandler checks
	 * that.
	 */
	public boolean NativeCloudIsSignedIn()
	{
		return true;
	}
	
	public boolean NativeCloudIsSupported()
	{
		return true;
	}
	
	public byte[] ReadCloudDataFromFile(CloudFileType FileType)
	{
		// Reads always pass index 0, so a conflict read opens AndroidCloudDataConflict0.dat.
		String name = GetFilenameFromType(FileType, 0);
		return GeneralUtils.ReadFile(Engine.g_ApplicationContext.getFilesDir().getAbsolutePath() + "/" + name);
	}
	
	public boolean WriteCloudDataToFile(byte[] Data, CloudFileType FileType, int ConflictIndex)
	{
		String name = GetFilenameFromType(FileType, ConflictIndex);
		return GeneralUtils.WriteToFile(Engine.g_ApplicationContext.getFilesDir().getAbsolutePath() + "/" + name, Data);
	}
	
	/**
	 * Yields null when there is no social manager or its handler is not signed in, so each caller
	 * here null-checks the result before using it.
	 */
	private GPGSHandler GetGoogleServicesHandler()
	{
		if(Engine.g_SocialManager != null)
		{
			GPGSHandler GoogleHandler = Engine.g_SocialManager.GetGoogleServicesHandler();
			if(GoogleHandler.isSignedIn())
				return GoogleHandler;
		}
		
		return null;
	}
	
	private String GetFilenameFromType(CloudFileType FileType, int ConflictIndex)
	{
		// Conflict index 2 gives "AndroidCloudDataConflict2.dat"; any other type, null included,
		// gives "UnknownCloudFile" with no extension.
		return (FileType == CloudFileType.CLOUD_FILE_TYPE_LOCAL ? LOCAL_FILENAME + CLOUD_FILE_EXTENSION :
				FileType == CloudFileType.CLOUD_FILE_TYPE_REMOTE ? REMOTE_FILENAME + CLOUD_FILE_EXTENSION :
					FileType == CloudFileType.CLOUD_FILE_TYPE_CONFLICT ? CONFLICT_FILENAME + ConflictIndex + CLOUD_FILE_EXTENSION :
					"UnknownCloudFile");
	}
}
