/*
 * Shows a web page from a fixed start address in a WebView with JavaScript enabled, keeping
 * followed links inside the view. The options menu reloads, stops or goes back to the start page,
 * and the back key walks the view's history before the default key handling.
 */
package com.garrovan.SpeedPatch2;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class garrovan extends Activity 
{
    
	private WebView myWebView;

    /**
     * Start page loaded in onCreate and again by the Home menu item.
     */
    private final String DEFAULT_URL = "http://mobile.example/m.html";

    private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM
    );

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.garrovan);
        
        myWebView = (WebView) findViewById(R.id.web);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.reload();
        
        // The zoom controls go into the window's content frame, pinned to the bottom by
        // ZOOM_PARAMS, and start hidden.
        FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        View zoom = myWebView.getZoomControls();
        contentView.addView(zoom, ZOOM_PARAMS);
        zoom.setVisibility(View.GONE);
        
        myWebView.setWebViewClient(new Callback());       
        myWebView.loadUrl(DEFAULT_URL);
    }
    
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.d("url address??", "url = " + url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view,  SslErrorHandler handler, SslError error)
        {
            // Cancelling keeps a page whose certificate check fails from loading.
            handler.cancel();
        }
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With no history left, the key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) 
        {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	boolean result = super.onCreateOptionsMenu(menu);
        // Item ids 1 to 3 must match the cases in onOptionsItemSelected.
        menu.add(0,1,0,"Refresh").setIcon(R.drawable.refresh);
        menu.add(0,2,0,"Cancel").setIcon(R.drawable.cancel);
        menu.add(0,3,0,"Home").setIcon(R.drawable.home);
        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
    	{
    		case 1:
    		{
    			myWebView.reload();
    			return true;
    		}
    		
    		case 2:
    		{
    			myWebView.stopLoading();
    			return true;
    		}
    		
    		case 3:
    		{
    			myWebView.loadUrl(DEFAULT_URL);
    			return true;
    		}
    	}
    	return super.onOptionsItemSelected(item);
    }

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}
	
	  @Override
      protected void onStop() {
              super.onStop();
              Log.d("on stop call", "on stop call!!!!!!");
      }
}
