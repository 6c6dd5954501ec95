package com.Lanberex.OEAndroid.Social;

import android.content.Intent;

public class GPGSHandler
{
	public GPGSHandler( int APIs ) {}
	public void OnActivityCreate() {}
	public void OnActivityStart() {}
	public void OnActivityStop() {}
	public void OnActivityResult( int requestCode, int resultCode, Intent intent ) {}
	public void beginUserInitiatedSignIn() {}
	public void signOut() {}
	public boolean isSignedIn() { return false; }
	public void ShowOverlay( int overlayType, String leaderboardID ) {}
	public void UnlockAchievement( String achievementID, float percentage ) {}
	public void SubmitLeaderboard( String leaderboardID, long score ) {}
	public void SavedGameShowUI() {}
	public void SavedGameLoadSnapshot( String name ) {}
	public void SavedGameSaveSnapshot( String name ) {}
	public void Destroy() {}
}
