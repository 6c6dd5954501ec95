package com.Lanberex.OEAndroid.Expansion;

import android.app.Activity;

public class GoogleExpansionHandler
{
	public void SetExpansionManager( ExpansionManager manager ) {}
	public void ExecuteDownload( Activity activity ) {}
	public void OnPause( Activity activity ) {}
	public void OnResume( Activity activity ) {}
	public void OnStop( Activity activity ) {}
	public void ResumeDownload( boolean resume ) {}
	public long GetDownloadSize() { return 0; }
	public long GetDownloadTotalSize() { return 0; }
	public boolean DoesFileExist( boolean isMain, int version ) { return false; }
	public void Destroy() {}
}
