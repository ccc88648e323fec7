/*
 * Holds one URL string for the whole process through static setURL and getURL, backed by a lazily
 * created instance. The instance constructor clears the static field, so the URL is empty until
 * setURL is called.
 */
package com.veldevo.kiracle;

public class GlobalShar{
	//URL
	private static String m_strURL;

	//シングルトン
	private static GlobalShar instance;
	public static void setURL(String url){
		GlobalShar.get()._setURL(url);
	}
	public static String getURL(){
		return GlobalShar.get()._getURL();
	}




	private GlobalShar(){
		m_strURL = "";
	}
	private static GlobalShar get(){
		if( instance == null ){
			instance = new GlobalShar();
		}
		return instance;
	}
	private void _setURL(String url){
		m_strURL = url;
	}
	private String _getURL(){
		return m_strURL;
	}
}
