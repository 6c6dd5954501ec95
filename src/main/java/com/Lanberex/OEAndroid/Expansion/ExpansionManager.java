/*
 * Finds the APK expansion (OBB) files for the installed version code, passes their paths to native
 * code and, when enabled, drives a download through GoogleExpansionHandler. OnCreate reads the
 * version code and scans external storage, and it starts a download only if SetEnable(true) was
 * called before it. The handler reports progress through SetState, which calls OnChangedState.
 * That method rescans paths on success, schedules a retry after a failure, and forwards the state
 * ordinal and sizes to the OpenGL activity. GetExpansionFileDescriptor later reads assets from the
 * zips it found, trying the patch file before the main file.
 */
package com.Lanberex.OEAndroid.Expansion;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Environment;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.JNI;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ExpansionManager 
{
	/**
	 * Native code receives these values as ordinals through ExpansionChangedState and
	 * NativeGetState, so reordering or inserting values changes the numbers it sees.
	 */
	public enum State 
	{
        EXPANSION_NONE,
        EXPANSION_IDLE,
        EXPANSION_CONNECTING,
        EXPANSION_DOWNLOADING,
        EXPANSION_DOWNLOAD_PAUSED,
        EXPANSION_DOWNLOAD_FAILED,
        EXPANSION_DOWNLOADED,
        EXPANSION_MODULE_MISSING,
        EXPANSION_NO_ACCOUNT
    }

	/**
	 * This path is relative to the external storage root; the package name is appended to form the
	 * folder that is scanned.
	 */
	private final static String 			EXP_PATH = "/Android/obb/";
	private String 							mMainFilePath = "";
	private String 							mPatchFilePath = "";
	/**
	 * A scan sets these flags when it finds a path; GetExpansionFileDescriptor then reopens that
	 * zip and clears the flag, so zips are opened lazily on the next asset read.
	 */
	private boolean							mMainPathUpdated = false;
	private boolean 						mPatchPathUpdated = false;	
	private ZipResourceFile 				mMainZipResource = null;
	private ZipResourceFile 				mPatchZipResource = null;
	private int 							mVersionCode = 1;	
	private GoogleExpansionHandler	 		mGoogleExpansionHandler = null;
	private State							mDownloadState;
	/**
	 * This copy of mDownloadState is updated only at the end of OnChangedState, after any path
	 * rescan, so native code sees a state only once its side effects are done.
	 */
	private State							mNativeDownloadState;
	/**
	 * Retry tasks run on this timer's own thread, not the UI thread; OnDestroy cancels the timer.
	 */
	private Timer							mRetryTimer = new Timer();
	/**
	 * This is null when SetExpectedExpansionFiles was never called, otherwise exactly two entries:
	 * main first, then patch.
	 */
	private XAPKFile[]						mExpectedExpansionFiles;
	/**
	 * Must be set through SetEnable before OnCreate, because OnCreate is the only place the
	 * download handler is created.
	 */
	private boolean							mEnable = false;

	public ExpansionManager()
	{
		Reset();
	}
	
	public void OnDestroy()
	{
	    if (mGoogleExpansionHandler != null)
	    {
	    	mGoogleExpansionHandler.Destroy();
	    	mGoogleExpansionHandler = null;
	    }
	    mRetryTimer.cancel();
	}

	/**
	 * Engine.g_ApplicationContext must already be set. Paths are scanned and pushed to native code
	 * whether or not downloading is enabled, so files already on disk are still used.
	 */
	public void OnCreate(Activity activity) 
	{
		// Get version code
	    PackageManager packMgmr = Engine.g_ApplicationContext.getPackageManager();
	    String packName = Engine.g_ApplicationContext.getPackageName();
	    PackageInfo packageInfo;
		try
		{
			packageInfo = packMgmr.getPackageInfo(packName, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			// No expansion file names can be built without a version code, so startup stops here.
			throw new RuntimeException("APK Info Error");
		}
		SetVersionCode(packageInfo.versionCode);
	    
	    SetExpansionFilePaths();
	    if (mEnable == true)
	    {
	    	mGoogleExpansionHandler = new GoogleExpansionHandler();
		    mGoogleExpansionHandler.SetExpansionManager(this);
		    ExecuteDownload(activity);
	    }
	}
	
	public void OnPause(Activity activity) 
	{
		if (mGoogleExpansionHandler != null)
		{
			mGoogleExpansionHandler.OnPause(activity);
		}
	}
	
	public void OnResume(Activity activity) 
	{
		if (mGoogleExpansionHandler != null)
		{
			mGoogleExpansionHandler.OnResume(activity);
		}
	}
	
	public void OnStop(Activity activity) 
	{
		if (mGoogleExpansionHandler != null)
		{
			mGoogleExpansionHandler.OnStop(activity);
		}
	}
	
	/**
	 * Only SetState calls this, and only after a real change. A finished download triggers a
	 * rescan so native code has the new paths before the state is published. Each transition into
	 * the failed state schedules one ResumeDownload(true) 20 seconds later. Sizes stay 0 when no
	 * handler exists.
	 */
	public void OnChangedState() 
	{   
		long size = 0, totalSize = 0;
	    if (mDownloadState == State.EXPANSION_DOWNLOADED)
	    {
	        SetExpansionFilePaths();
	    }
	    else if (mDownloadState == State.EXPANSION_DOWNLOAD_FAILED)
	    {
	    	mRetryTimer.schedule(new RetryTask(), 20000); // Retry in 20 seconds
	    }
	    
	    if (mGoogleExpansionHandler != null)
	    {
	    	size = mGoogleExpansionHandler.GetDownloadSize();
	    	totalSize = mGoogleExpansionHandler.GetDownloadTotalSize();
	    }
	    
	    mNativeDownloadState = mDownloadState;
	    if (Engine.g_OpenGLActivity != null)
	    {
	    	// The activity is null before it is created and after it is destroyed; the state is
	    	// then visible only through NativeGetState.
	    	Engine.g_OpenGLActivity.ExpansionChangedState(mDownloadState.ordinal(), size, totalSize);
	    }
	}

	public void SetEnable(boolean enable)
	{	
		mEnable = enable;
	}
	
	/**
	 * A version or size of 0 or less makes AreExpectedExpansionFilesPresent skip that entry; for
	 * example (3, 1048576, 0, 0) checks only main version 3.
	 */
	public void SetExpectedExpansionFiles(int MainVersion, long MainSize, int PatchVersion, long PatchSize)
	{	
		mExpectedExpansionFiles = new XAPKFile[] 
		{
			new XAPKFile (true, MainVersion, MainSize), 
			new XAPKFile (false, PatchVersion, PatchSize) 
		};
	}
	
	/**
	 * Both state fields return to EXPANSION_NONE together, so native code does not see a state
	 * left over from an earlier download.
	 */
	private void Reset()
	{
		mDownloadState = State.EXPANSION_NONE;
		mNativeDownloadState = mDownloadState;
	}
	
	class RetryTask extends TimerTask 
	{
        public void run() 
        {
        	ResumeDownload(true);
        }
    }
	
	public void UpdateAPKExpansionFilePaths()
	{		
		UpdateAPKExpansionFilePaths(Engine.g_ApplicationContext, mVersionCode);
	}
	
	/**
	 * Tries version codes from versionCode down to 1 and keeps the first file found, separately
	 * for main and patch. For example, with versionCode 5 and only the version 3 main file on
	 * disk, the main path becomes that file and the patch path is left as it was. A missing file
	 * clears nothing, so earlier paths survive a failed scan.
	 */
	public void UpdateAPKExpansionFilePaths(Context ctx, int versionCode)
	{
		DebugLog("UpdateAPKExpansionFiles versionCode=" + mVersionCode);
		String packageName = ctx.getPackageName();
		String strMainPath = new String();
		String strPatchPath = new String();

		// Each early return leaves both paths and their update flags untouched.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			DebugLog("Can't get external storage!");
			return;
		}
		
		File root = Environment.getExternalStorageDirectory();
		File expPath = new File(root.toString() + EXP_PATH + packageName);
        DebugLog("Check for expansion files in " + expPath.toString());

		if (!expPath.exists())
		{
		    DebugLog("Folder doesn't exist!");
		    return;
		} 
		if (versionCode <= 0)
		{
			DebugLog("Version code is not valid");
			return;
		}
	
		for (int fileVC = versionCode; fileVC >= 1; fileVC--)
		{
			strMainPath =  expPath.toString() + "/" + Helpers.getExpansionAPKFileName(Engine.g_ApplicationContext, true, fileVC);
			File main = new File(strMainPath);
			if (main.isFile())
			{
				mMainFilePath = strMainPath;
				mMainPathUpdated = true;
				DebugLog("Found main expansion " + mMainFilePath);
				break;
			}
		}
		
		for (int fileVC = versionCode; fileVC >= 1; fileVC--)
		{
			strPatchPath = expPath.toString() + "/" + Helpers.getExpansionAPKFileName(Engine.g_ApplicationContext, false, fileVC);
		    File patch = new File(strPatchPath);
		    if (patch.isFile())
		   	{
		        mPatchFilePath = strPatchPath;
		        mPatchPathUpdated = true;
		        DebugLog("Found patch expansion " + mPatchFilePath);
		        break;
		    }
		}		
    }
    
    /**
     * Native code receives the current paths, which are empty strings until a scan finds a file.
     */
    public void SetExpansionFilePaths()
	{
    	UpdateAPKExpansionFilePaths();
    	JNI.EngineSetExpansionFilePaths(GetMainFilePath(), GetPatchFilePath());
	}
	
	/**
	 * True only when the API level is at least 14, no download has completed, the expected files
	 * are not present with their sizes, a handler exists and the handler reports no main version 1
	 * file. A null handler, as when downloading is disabled, therefore gives false.
	 */
	public boolean IsExpansionFileNeeded()
	{
		boolean needed = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
		    DebugLog("Android OS not compatible. Need at least API 14!");
		}
		else if (mDownloadState != State.EXPANSION_DOWNLOADED)
		{
			if (AreExpectedExpansionFilesPresent())
			{
				DebugLog("Found matching Expansion files, no need to download.");
			}
			else
			{
				if (mGoogleExpansionHandler != null)
				{
					if (mGoogleExpansionHandler.DoesFileExist(true, 1))
					{
						DebugLog("Found matching main v1 debug file, no need to download.");
					}
					else
					{
						needed = true;
					}
				}
			}
		}
		
		return needed;
	}
	
	/**
	 * Null expectations count as absent, while an array whose entries are all skipped counts as
	 * present. Each remaining file must exist under its expected name with exactly its expected
	 * size; the false argument leaves a mismatching file on disk.
	 */
	public boolean AreExpectedExpansionFilesPresent()
	{
		if (mExpectedExpansionFiles != null)
		{
			for (XAPKFile xf : mExpectedExpansionFiles) 
			{
				if (xf.mFileVersion > 0 && xf.mFileSize > 0)
				{
		            String fileName = Helpers.getExpansionAPKFileName(Engine.g_ApplicationContext, xf.mIsMain, xf.mFileVersion);
		            if (!Helpers.doesFileExist(Engine.g_ApplicationContext, fileName, xf.mFileSize, false))
		            {
		            	return false;
		            }            
		        }
		    }
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reset clears any earlier state before the handler starts, so progress reported afterwards
	 * begins from EXPANSION_NONE.
	 */
	public void ExecuteDownload(Activity activity)
	{				
		if (IsExpansionFileNeeded() && mGoogleExpansionHandler != null)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			{
			    DebugLog("Android OS not compatible. Need at least API 14!");
			}
			else
			{
				Reset();
				mGoogleExpansionHandler.ExecuteDownload(activity);
			}
		}
	}
	
	public void ResumeDownload(boolean resume)
	{
		if (mGoogleExpansionHandler != null)
		{
			mGoogleExpansionHandler.ResumeDownload(resume);
		}
	}
	
	private void SetVersionCode(int versionCode)
	{
		DebugLog("SetVersionCode versionCode=" + versionCode);		
		mVersionCode = versionCode;
	}
	
	public int GetVersionCode() 
	{
		return mVersionCode;
	}
	

	public String GetMainFilePath() 
	{
		return mMainFilePath;
	}

	
	public String GetPatchFilePath() 
	{
		return mPatchFilePath;
	}
		
    /**
     * Repeated reports of the same state are ignored, so OnChangedState and its retry scheduling
     * run once per transition.
     */
    public void SetState(State state)
	{
    	if (mDownloadState != state)
    	{
    		mDownloadState = state;
    		OnChangedState();
    	}
	}
	
	/**
	 * Filename is relative to an assets/ folder inside the zips, and the patch zip is searched
	 * first so its entries override the main zip. If opening a zip throws, its flag is still
	 * cleared and any previously opened zip stays in use. The result is null when neither open zip
	 * holds the entry or no zip is open.
	 */
	public AssetFileDescriptor GetExpansionFileDescriptor(String Filename)
	{
		if (mMainPathUpdated)
		{
			mMainPathUpdated = false;
			try 
			{
				mMainZipResource = new ZipResourceFile(mMainFilePath);
			} 
			catch (Exception e) 
			{
				DebugLog("mainPathUpdated Zip exception");  
			}
		}
		if (mPatchPathUpdated)
		{
			mPatchPathUpdated = false;
			try
			{
				mPatchZipResource = new ZipResourceFile(mPatchFilePath);
			}
			catch (Exception e)
			{
				DebugLog("patchZipResource Zip exception");  
			}
		}
		
		String FullFileName = "assets/" + Filename;
		AssetFileDescriptor afd = null;
		if (mPatchZipResource != null)
		{
			afd = mPatchZipResource.getAssetFileDescriptor(FullFileName);
		}
		if (afd == null && mMainZipResource != null)
		{
			afd = mMainZipResource.getAssetFileDescriptor(FullFileName);
			if (afd == null)
			{
				DebugLog("afd is NULL from mainZipResource AND patchZipResource"); 
			}
		}		
		return afd;
	}
	
	private static void DebugLog(String text)
	{
		GeneralUtils.Log("ExpansionManager: " + text);
	}
	
	// Native methods start here
    
    public State NativeGetState()
    {
    	return mNativeDownloadState;
    }
    
    /**
     * Makes the same decision as IsExpansionFileNeeded but skips the API level check and uses the
     * state last published to native code.
     */
    public boolean NativeIsExpansionFileNeeded()
	{
		boolean needed = false;
		if (mNativeDownloadState != State.EXPANSION_DOWNLOADED)
		{
			if (AreExpectedExpansionFilesPresent())
			{
				DebugLog("Found matching Expansion files, no need to download.");
			}
			else
			{
				if (mGoogleExpansionHandler != null)
				{
					if (mGoogleExpansionHandler.DoesFileExist(true, 1))
					{
						DebugLog("Found matching main v1 debug file, no need to download.");
					}
					else
					{
						needed = true;
					}
				}
			}
		}
		
		return needed;
	}
	
	/**
	 * Immutable description of one expected expansion file, filled in by
	 * SetExpectedExpansionFiles.
	 */
	private static class XAPKFile 
	{   
	    public final boolean mIsMain;
	    public final int mFileVersion;
	    public final long mFileSize;

	    XAPKFile (boolean isMain, int fileVersion, long fileSize) 
	    {
	        mIsMain = isMain;
	        mFileVersion = fileVersion;
	        mFileSize = fileSize;
	    }
	}	
}
