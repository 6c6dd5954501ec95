package com.Lanberex.OEAndroid.Web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.Lanberex.OEAndroid.Engine;

/**
 * Shows one web page over the GL view. Calls come on the main thread; NativeIsShown answers the
 * engine's thread from the state that the main thread keeps.
 */
public class WebManager
{
	private WebView mWebView = null;
	private volatile boolean mShown = false;

	/**
	 * Replaces any earlier page with a WebView of Width by Height, placed by Anchor (a Gravity) in
	 * the activity's content frame. Script runs in the page once it has loaded.
	 */
	public void Create( String URL, final String Script, int Width, int Height, int Anchor )
	{
		if( Engine.g_OpenGLActivity == null )
		{
			return;
		}

		OnDestroy();

		mWebView = new WebView( Engine.g_OpenGLActivity );
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new WebViewClient()
		{
			@Override
			public void onPageFinished( WebView view, String url )
			{
				if( Script != null && Script.length() > 0 )
				{
					view.evaluateJavascript( Script, null );
				}
			}
		} );
		Engine.g_OpenGLActivity.addContentView( mWebView, new FrameLayout.LayoutParams( Width, Height, Anchor ) );
		mWebView.loadUrl( URL );
		mShown = true;
	}

	public void Show( boolean ShowWebView )
	{
		if( mWebView != null )
		{
			mWebView.setVisibility( ShowWebView ? View.VISIBLE : View.GONE );
			mShown = ShowWebView;
		}
	}

	public boolean IsShown()
	{
		return mWebView != null && mWebView.getVisibility() == View.VISIBLE;
	}

	public boolean NativeIsShown()
	{
		return mShown;
	}

	public void OnDestroy()
	{
		if( mWebView != null )
		{
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if( parent != null )
			{
				parent.removeView( mWebView );
			}
			mWebView.destroy();
			mWebView = null;
		}
		mShown = false;
	}
}
