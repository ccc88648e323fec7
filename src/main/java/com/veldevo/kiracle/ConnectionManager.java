/*
 * Single shared manager that sends POST requests through a polled HttpConnection and routes each
 * result to the listener registered for it. sendData registers the listener under a new integer
 * ID, checks connectivity, and either reports failure at once or starts the request. Every outcome
 * ends in onConnectionFinished, which calls onComplete or onFailed and then drops the listener.
 * initialize must run before sendData, because the connectivity check uses the ConnectivityManager
 * it stores, and update drives the pending requests.
 */
package com.veldevo.kiracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldevo.BsSDK.BsLog;

import java.util.Collections;
import java.util.HashMap;

public class ConnectionManager
{
	private static final String TAG = "ConnectionManager";
	
	private static ConnectionManager self = new ConnectionManager();
	
	public static ConnectionManager get()
	{
		return self;
	}
	private ConnectivityManager connectivityManager;
	
	
	/**
	 * ノンブロッキングの非同期でHTTPリクエストをやり取りするクラス。
	 */
	private final HttpConnection asyncHttpConnection = new HttpConnection();
	
	private enum NetworkState {FINE, OFFLINE, BAD};
	/**
	 * Only this code leads to onComplete; every other code goes to onFailed with a message.
	 */
	private static final int RESPONSE_CODE_SUCCESS = 1;
	private static final int RESPONSE_CODE_NORMAL_FAILURE 	= -400;
	private static final int RESPONSE_CODE_TIME_OUT 		= -300;
	private static final int RESPONSE_CODE_DEVICE_OFFLINE	= -600;
	private static final int RESPONSE_CODE_BAD_CONNECTION	= -600;
		
	/** サーバからレスポンス結果を受け取ったときにcallbackとなる処理。Listener */
	private HashMap<Integer, ConnectionResponseListener> m_connectionListeners = new HashMap<Integer, ConnectionResponseListener>();
	
	/**
	 * 通信用マネージャクラスの初期化を行う。
	 */
	public void initialize(Context context)
	{
		// Until this runs, connectivityManager is null and checkNetworkConnection throws
		// NullPointerException.
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/** 非同期通信の更新処理。呼び出し続けること */
	public void update()
	{
		asyncHttpConnection.update();
	}
	
	/** ConnectionResponseListenerとHashMap用に利用する接続ID生成 */
	private Integer createConnectionId(ConnectionResponseListener connectionResponseListener) {
		Integer connectionId;
		// 現在の接続IDにエントリーがなければ接続IDは0から始める、それ以外なら連番を生成する
		if( m_connectionListeners.isEmpty() )
		{
			connectionId = 0;
		}
		else
		{
			connectionId = Collections.max(m_connectionListeners.keySet()) + 1;
		}

		//接続IDとコールバックオブジェクトの対応を登録しておく
		//サーバから返答が来た時に適合したコールバックを取り出して実行する
		m_connectionListeners.put(connectionId, connectionResponseListener);
		
		return connectionId;
	}
	
	/** ネットワーク接続状態を取得する */
	private NetworkState checkNetworkConnection()
	{
		// No active network counts as OFFLINE; a network that is present but not connected counts
		// as BAD.
		final NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
		
		//デバイスが通信可能状態ではない
		if (nInfo == null)
		{ 
			if (BsLog.isEnable())
				BsLog.error(TAG, "device is offline");
			return NetworkState.OFFLINE;		
		}
		
		//通信接続が確立されていない
		if (!nInfo.isConnected())
		{
			if (BsLog.isEnable())
				BsLog.error(TAG, "unable to establish network connection");
			return NetworkState.BAD;
		}
		return NetworkState.FINE;
	}
	
	/**
	 * サーバへのリクエスト処理。
	 * ネットワーク状態を確認してから非同期でサーバへ通信し、結果をリスナーに返す
	 * 引数はサーバへアクセスするためのURLと、サーバへ送るテキストデータ(jsonData)
	 */
    public synchronized void sendData(final String url, final String sendData, final ConnectionResponseListener responseListener)
    {
		if (BsLog.isEnable())
		BsLog.info(TAG, "ConnectionManager::sendData url=" + url + " jsonData=" + sendData);
    	
		// The listener is registered before the check, so the offline and bad paths still find it.
		final int connectionId = createConnectionId(responseListener);
		if (BsLog.isEnable())
			BsLog.info(TAG, "sendData create connectionId = " + connectionId + " for url=" + url);
		//ネットワークの接続状況を調べる
		final NetworkState state = checkNetworkConnection();
		// Offline and bad connections call the listener right away, inside sendData, before it
		// returns.
		switch (state) {
		case OFFLINE:
			onConnectionFinished(connectionId, RESPONSE_CODE_DEVICE_OFFLINE, null, "device is offline");
			break;
		case BAD:
			onConnectionFinished(connectionId, RESPONSE_CODE_BAD_CONNECTION, null, "unable to establish network connection");
			break;
		case FINE:
			// The callbacks below receive the connection ID back, so results from several requests
			// at once reach the right listener.
			asyncHttpConnection.execute(
				url, 				//URL
				sendData, 			//JsonData
				connectionId, 		//接続ID
				HttpConnection.ConnectionProtocol.POST,	//POST送信
				//非同期HTTP通信のコールバック処理
				new OnConnectionFinishedListener() {
					
					/** 送信成功 */
					public void onSucceeded(int connectionID, byte[] receivedData) {
						if (BsLog.isEnable())
							BsLog.info(TAG, "onSucceeded for connectionID=" + connectionID);

						onConnectionFinished(connectionID, RESPONSE_CODE_SUCCESS, receivedData, "");
					}
					/** 送信失敗 */
					public void onFailed(int connectionID) {
						if (BsLog.isEnable())
							BsLog.info(TAG, "onFailed for connectionID=" + connectionID);

						// After a failure, connectivity is checked again so that offline or bad
						// network codes take the place of the generic -400.
						final NetworkState state = checkNetworkConnection();
						switch (state) {
						case OFFLINE:
							onConnectionFinished(connectionID, RESPONSE_CODE_DEVICE_OFFLINE, null, "device is offline");
							break;
						case BAD:
							onConnectionFinished(connectionID, RESPONSE_CODE_BAD_CONNECTION, null, "unable to establish network connection");
							break;
						default:
							onConnectionFinished(connectionID, RESPONSE_CODE_NORMAL_FAILURE, null, "unknown error");
							break;
						}
					}
					
					/** 接続タイムアウト */
					public void onTimeOut(int connectionID)
					{
						if (BsLog.isEnable())
							BsLog.info(TAG, "onTimeOut for connectionID=" + connectionID);

						onConnectionFinished(connectionID, RESPONSE_CODE_TIME_OUT, null, "connection timed out");
					}
				}
			);

			break;
		}
    }

    /**
     * サーバ接続結果で呼び出されるコールバック
     * @param connectionId 接続ID
     * @param ret 結果コード
     * @param data 返答データ
     * @param message メッセージ
     */
    private void onConnectionFinished(int connectionId, int ret, byte[] data, String message)
    {
    	if (BsLog.isEnable())
    		BsLog.info(TAG, "ConnectionManager::onConnectionFinished connectionId=" + connectionId + " ret=" + ret + ", message=" + message);
    	//接続IDに対応するリスナーを取り出して結果を返す
    	Integer connectionIdKey = connectionId;
    	
    	// An unknown or already finished ID finds no listener, and the result is dropped.
    	ConnectionResponseListener responseListener = m_connectionListeners.get(connectionIdKey);
    	if (responseListener != null)
    	{
			if (ret == RESPONSE_CODE_SUCCESS)
			{
	    		responseListener.onComplete(data);
			} else 
			{
				responseListener.onFailed(ret, message);
			}
			//コールバックを実施したリスナーは解放しておく
	    	m_connectionListeners.remove(connectionIdKey);
    	}
    }
    
}
