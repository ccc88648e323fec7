/*
 * Shows a full-screen WebView login page starting at GlobalShar.getURL(). onCreate reads the
 * device and subscriber IDs, passes them through BsHttp.get().stringEncryption, and offers them to
 * page script as the "android" object. The page only receives them while the page last started
 * shares the start URL's scheme, host and port. The Back key asks for confirmation, leaving the
 * screen finishes the activity, and cache, form data and history are cleared on resume and on
 * stop.
 */
package com.veldevo.kiracle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.veldevo.BsSDK.BsDialog;
import com.veldevo.BsSDK.BsHttp;

import java.net.MalformedURLException;
import java.net.URL;

public class LoginActivity extends Activity {
	
	/**
	 * These are static, so they are shared by all instances and each onCreate replaces them.
	 */
	private static WebViewEx	m_webEx;
	private static FrameLayout	m_frmLayout;
	private static boolean		m_bIsLoginURL;
	private static BsDialog		m_bsDialog; 
	
	private static AlertDialog	m_returnDialog;
	
	public class WebViewEx {
		
		private WebView		m_webView;
		/**
		 * Volatile because onPageStarted writes it on the UI thread, while the JsObj methods read
		 * it on the WebView's JavaScript bridge thread.
		 */
		private volatile String	m_pageUrl;
		
		public WebViewEx (Context context,String imsi,String imei) {
			m_webView = new WebView(context);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			
			m_webView.getSettings().setSavePassword(false);
			m_webView.getSettings().setSaveFormData(false);
			
			// Script reaches JsObj as window.android and can call only its @JavascriptInterface
			// methods.
			m_webView.addJavascriptInterface(new JsObj(imsi, imei), "android");
			
			
			m_webView.setFocusable(true);
			m_webView.setFocusableInTouchMode(true);
			m_webView.setWebViewClient(new CustomWebViewClient());
			
		}
		
		public WebView getWebView () {
			return m_webView;
		}
		
		public void loadUrl (String Url) {
			m_webView.loadUrl(Url);
		}
		
		private boolean isStartOrigin (String url) {
			if (url == null) {
				return false;
			}
			try {
				URL start = new URL(GlobalShar.getURL());
				URL page = new URL(url);
				return start.getProtocol().equalsIgnoreCase(page.getProtocol())
						&& start.getHost().equalsIgnoreCase(page.getHost())
						&& start.getPort() == page.getPort();
			} catch (MalformedURLException e) {
				return false;
			}
		}
		
		class JsObj {
			private String mSubscriberId = "";
			private String mDeviceId = "";
			
			public JsObj(String imsi,String imei) {
				this.mSubscriberId = imsi;
				this.mDeviceId = imei;
			}
			
			@JavascriptInterface
			public String imsi () {
				// Returns an empty string for other origins. m_pageUrl is null before the first
				// page starts, which also yields an empty string.
				if (!isStartOrigin(m_pageUrl)) {
					return "";
				}
				return this.mSubscriberId;
			}
			@JavascriptInterface
			public String imei () {
				if (!isStartOrigin(m_pageUrl)) {
					return "";
				}
				return this.mDeviceId;
			}
			
			@JavascriptInterface
			public void returnApp () {
				// Unlike imsi and imei, this has no origin check, so any loaded page can finish
				// the activity.
				LoginActivity.this.finish();
			}
			
		}
		
		
		/**	カスタムWebViewClient			 */
		class CustomWebViewClient extends WebViewClient {

			public CustomWebViewClient(){
			}

			public void onPageStarted(WebView view,String url,Bitmap favicon) {
				// Records the URL before anything else, so the origin checks apply to the new page
				// as soon as it starts loading.
				m_pageUrl = url;
				super.onPageStarted(view, url, favicon);
				LoginActivity.this.setProgressBarIndeterminateVisibility(true);
			}
			
			public void onPageFinished(WebView view,String url) {
				super.onPageFinished(view, url);
				LoginActivity.this.setProgressBarIndeterminateVisibility(false);
			}
			
			/**
			 * Every link, whatever its host, loads in this WebView instead of an external app.
			 */
			public boolean shouldOverrideUrlLoading (WebView view,String url) {

				view.loadUrl (url);
				
				return true;
			}
		}
		
		
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView. The spinner it enables is toggled by the page
        // callbacks.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        m_returnDialog = createReturnDialog();
        
        String strDstDevID = "";
        String strDstSubID = "";
        // Any exception, such as a missing permission, leaves an ID as an empty string. If only
        // the subscriber encryption throws, the device value is kept.
        try {
	        TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
	        String strTmpDevID = tm.getDeviceId();
	        String strTmpSubID = tm.getSubscriberId();
	        if (strTmpDevID != null) {
	        	strDstDevID = BsHttp.get().stringEncryption(strTmpDevID);
	        }
	        else {
	        	strDstDevID = "";
	        }
	        if (strTmpSubID != null) {
	        	strDstSubID = BsHttp.get().stringEncryption(strTmpSubID);
	        }
	        else {
	        	strDstSubID = "";
	        }
        }
        catch (Exception e) {
        }
        
        /**	フレームレイアウトを生成*/
        m_frmLayout = new FrameLayout (this);
        this.setContentView(m_frmLayout);
        
        /**	Webエンジンをレイアウトに追加*/
        m_webEx = new WebViewEx (getApplicationContext(),strDstSubID,strDstDevID);
        m_frmLayout.addView	(m_webEx.getWebView (),new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        /**	開始URLをCallする*/
        m_webEx.loadUrl(GlobalShar.getURL());
        
        m_webEx.getWebView ().requestFocus(); 
        
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (m_webEx != null) {
			// Clearing happens on resume as well as on stop.
			m_webEx.getWebView().clearCache(true);
			m_webEx.getWebView().clearFormData();
			m_webEx.getWebView().clearHistory();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if (m_webEx != null) {
			m_webEx.getWebView().clearCache(true);
			m_webEx.getWebView().clearFormData();
			m_webEx.getWebView().clearHistory();
		}
		
		// Finishing here means that going Home or switching apps ends the login, and it has to be
		// started again.
		this.finish();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean bret = true;
		
		switch (keyCode) {
		// Back never walks the WebView history. It always shows the dialog and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			if (m_returnDialog != null) {
				m_returnDialog.show();
			}
			bret = true;
			break;
		default:
			bret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return bret;
	}
	
	/**
	 * Yes finishes the activity, and No only closes the dialog.
	 */
	private AlertDialog createReturnDialog () {
		AlertDialog retDialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.return_app_title))
		.setMessage(getString(R.string.return_app_message))
		.setPositiveButton(getString(R.string.cmn_str_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		})
		.setNegativeButton(getString(R.string.cmn_str_no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Nothing to do
			}
		})
		.create();
		
		return retDialog;
	}
	
	
}
