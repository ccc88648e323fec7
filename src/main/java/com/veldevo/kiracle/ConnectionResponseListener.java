package com.veldevo.kiracle;

/**
 * サーバの返答データがきた時の処理
 */
public interface ConnectionResponseListener {
	
	/**
	 * データの取得に失敗した場合の処理
	 * @param error エラーコード
	 * @param data エラーメッセージ
	 */
	void onFailed(int error, String data);
	
	/** 返ってきたデータをbyte配列で取得する */
	void onComplete(byte[] data);
}
