/*
 * Hosts the game's Android activity: onCreate builds the game controller and a reusable options
 * dialog, and the lifecycle callbacks pass pause, stop and resume to the game so sound stops and
 * Main.appli_state follows foreground status. Most settings live in the shared Main._v array and
 * static Main fields, which the listeners here write and then persist with game.save(). An app
 * catalog dialog pairs a Gallery with an ImageSwitcher, and the selected position in viewPos picks
 * which JSON entry is launched or, if launching fails, opened as a store link. Volume changes from
 * the seek bar, the volume keys and setAudioFlag are all pushed to AudioManager and
 * BsSoundManager, and the actual stream volume is read back.
 */
package com.veldevo.kiracle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.veldevo.BsSDK.BsHttp;
import com.veldevo.BsSDK.BsMain;
import com.veldevo.BsSDK.BsSoundManager;
import com.veldevo.BsSDK.BsTableGamesAuth3;

import java.net.URLDecoder;

/**
 * Implements ViewFactory so the catalog ImageSwitcher can get its child views from makeView, and
 * OnItemSelectedListener so a Gallery selection updates viewPos and the large image.
 */
public final class kiracle extends BsMain
    implements ViewSwitcher.ViewFactory, AdapterView.OnItemSelectedListener
{
    //==========================================================================================
    // 定数定義
    //==========================================================================================
    private final static int MENU_ITEM_OPTION		= 0;						// オプション用メニューアイテムID
    private final static int MENU_ITEM_HELP			= 1;						// ヘルプ用メニューアイテムID
    /**
     * Site jump and title jump share id 2, and only one of them is added to a given menu, so
     * onOptionsItemSelected tells them apart by whether Main._v[0] is STATE_PLAY.
     */
    private final static int MENU_ITEM_SITEJUMP		= 2;						// サイトジャンプ用メニューアイテムID
    private final static int MENU_ITEM_TITLEJUMP	= 2;						// タイトルジャンプ用メニューアイテムID

    //==========================================================================================
    // 共通変数定義
    //==========================================================================================
    private static Main game;					// ゲームメインクラス定義
	/**
	 * Set at the start of onCreate so that menus and dialogs can load string resources through it.
	 */
	private static Context			m_Context;	// 独自Activityのメニュー用
	private static FrameLayout		m_frameLayout;
	/**
	 * Created in onCreate and handed to UserDataManager.initialize.
	 */
	private Handler m_handler;

    //==========================================================================================
    // メニュー処理
    //==========================================================================================
	@Override
	// [MEMO] オプションメニュー生成
    public boolean onPrepareOptionsMenu(Menu m) {
		// 一旦全メニューを削除
        if (m != null){
        	// This runs each time the menu is about to show, so the ids are removed first to stop
        	// items from being added twice.
        	m.removeItem(MENU_ITEM_OPTION);
        	m.removeItem(MENU_ITEM_HELP);
        	// Removing id 2 also removes the title jump item, because it shares that id.
        	m.removeItem(MENU_ITEM_SITEJUMP);
        }

        // During play the third item returns to the title; in any other state it opens the portal
        // site.
        if (Main._v[0]==Main.STATE_PLAY){
            m.add(0, MENU_ITEM_OPTION,      0, m_Context.getString(R.string.menu_option     )).setIcon(android.R.drawable.ic_menu_preferences);
            m.add(0, MENU_ITEM_HELP,        0, m_Context.getString(R.string.menu_help       )).setIcon(android.R.drawable.ic_menu_help        );
            m.add(0, MENU_ITEM_TITLEJUMP,   0, m_Context.getString(R.string.menu_back_title )).setIcon(android.R.drawable.ic_menu_revert    );	// タイトルへ戻る
        } else {
            m.add(0, MENU_ITEM_OPTION,      0, m_Context.getString(R.string.menu_option     )).setIcon(android.R.drawable.ic_menu_preferences);
            m.add(0, MENU_ITEM_HELP,        0, m_Context.getString(R.string.menu_help       )).setIcon(android.R.drawable.ic_menu_help        );
            m.add(0, MENU_ITEM_SITEJUMP,    0, m_Context.getString(R.string.menu_sitejump   )).setIcon(android.R.drawable.ic_menu_set_as      );
        }
        return super.onPrepareOptionsMenu(m);
    }
    
    @Override
    // [MEMO]オプションメニューアイテム選択
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Branches on play state the same way onPrepareOptionsMenu does, so id 2 maps to whichever
    	// item was actually added.
    	if (Main._v[0] == Main.STATE_PLAY) {
            switch (item.getItemId()) {
            case MENU_ITEM_OPTION:		// オプションダイアログ表示
                // Syncs the seek bar with the last known volume, then shows the option dialog
                // through the game handler.
                volumeSeekBar.setProgress(Main.mAudioVol);
                game.m_Handler.post(game.m_RunnableOption);
                break;

            case MENU_ITEM_HELP:		// ヘルプダイアログ表示
                // In free mode, or when saving is not possible, the plain confirmation is used;
                // otherwise the variant warns that progress so far is interrupted.
                if (Main.m_flagFreeMode==1 || Main.m_gameSavePossible == 0) createHelpGoDialog();
                else createHelpGoDialog2();
                break;
            case MENU_ITEM_TITLEJUMP:		// タイトルへ戻る
                // When saving is possible no dialog is shown here; instead m_gameSaveState is set
                // to 1 for the game to act on.
                if (Main.m_flagFreeMode==1 || Main.m_gameSavePossible == 0) createTitleGoDialog();
                else Main.m_gameSaveState = 1;
                break;
            }
        }else {
            switch (item.getItemId()) {
            case MENU_ITEM_OPTION:
                volumeSeekBar.setProgress(Main.mAudioVol);
                game.m_Handler.post(game.m_RunnableOption);
                break;

            case MENU_ITEM_HELP:
                createHelpGoDialog();
                break;

            case MENU_ITEM_SITEJUMP:		// サイトジャンプ
                siteJump();
                break;
            }
        }
        // Every selection is reported as handled, including ids that match no case in the current
        // state.
        return true;
    }
    
    /**
     * Clears the selection flag _v[164] whenever the menu closes, whether or not an item was
     * picked.
     */
    @Override
    // [MEMO]オプションメニュー閉じる
    public void onOptionsMenuClosed(Menu menu) {
        // 選択フラグを取り下げる
    	Main._v[164] = 0;
        return ;
    }
    
	/**
	 * Fills caption slots 1 and 2 of the shared game dialog with the message and slots 8 and 32
	 * with yes and no, shows it, then sets m_TutoGoFlag so the answer is taken as a tutorial jump.
	 */
	private void createHelpGoDialog(){
	    // ヘルプへ移動する注意ダイアログ
		game.GetBsDialog().setItemCaption(1,		"チュートリアルへ\n移動します。");
	  	game.GetBsDialog().setItemCaption(2,		"よろしいですか？");
	  	game.GetBsDialog().setItemCaption(8,		"はい");
	    game.GetBsDialog().setItemCaption(32,		"いいえ");
	    game.GetBsDialog().doShowDialog(1);
		Main.m_TutoGoFlag   = 1;
	}
	
	/**
	 * Same dialog as createHelpGoDialog but with a second line warning that current data is
	 * interrupted; it is used during play when saving is possible.
	 */
	private void createHelpGoDialog2(){
	    // ヘルプへ移動する注意ダイアログ（データ中断あり）
		game.GetBsDialog().setItemCaption(1,		"チュートリアルへ\n移動します。");
	  	game.GetBsDialog().setItemCaption(2,		"ここまでのデータを中断し、チュートリアルへ移動します。よろしいですか？");
	  	game.GetBsDialog().setItemCaption(8,		"はい"); 
	    game.GetBsDialog().setItemCaption(32,		"いいえ");
	    game.GetBsDialog().doShowDialog(1);
		Main.m_TutoGoFlag   = 1;
	}
	
	/**
	 * Confirmation for going back to the title; m_TitleGoFlag marks which action the shared
	 * dialog's answer applies to.
	 */
	public void createTitleGoDialog(){
        // タイトルへ戻る注意ダイアログ 
		game.GetBsDialog().setItemCaption(1,		"タイトルへ戻ります。");
	  	game.GetBsDialog().setItemCaption(2,		"よろしいですか？");
	  	game.GetBsDialog().setItemCaption(8,		"はい"); 
	    game.GetBsDialog().setItemCaption(32,		"いいえ");
	    game.GetBsDialog().doShowDialog(1);
		Main.m_TitleGoFlag  = 1;
	}
	
	public void siteJump(){
		// The user's UID from BsTableGamesAuth3 is passed to the portal address as the uid query
		// parameter.
		String userURL = String.format("https://portal.example/android/?uid=%s", BsTableGamesAuth3.get().getUID());
		siteJump(this, userURL);
	}

	public void siteJump(Context context, String url){
		// Intentに渡すパラメータの作成
		try {
		    // Any failure, such as no app able to handle the URL, is caught and ignored, so the
		    // menu action just does nothing.
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    // ブラウザの起動
		    context.startActivity(intent);
		} catch (Exception e){
		}
	}
	
	/**
	 * Built once in onCreate and rebuilt by resetOptionDialog; the dialog's own buttons dismiss it
	 * through this field.
	 */
	public AlertDialog m_optionDialog;
	/**
	 * Static so that setAudioFlag and volSeekSet can mirror volume changes on it; it stays null
	 * until createOptionDialog runs.
	 */
	public static SeekBar volumeSeekBar;
	private static boolean m_bSilentMannerMode;
	
	// オプションダイアログ作成
	private AlertDialog createOptionDialog() {
	    // Inflates the option layout and wires each control to the shared settings in Main._v,
	    // calling game.save() after each toggle.
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View entryView = factory.inflate(R.layout.option_au, null);
	    String u = BsTableGamesAuth3.get().getUserID();		//< ユーザIDを取得する
        TextView userIdLabel = (TextView)entryView.findViewById(R.id.label_userid_core);
        // A missing or empty user ID shows a dash placeholder instead.
        if (u != null && u.equals("") == false){
        	userIdLabel.setText(u);
        }else{
        	userIdLabel.setText("----------------");
        }
        
        // ボリュームシークバー設定
        volumeSeekBar = (SeekBar) entryView.findViewById(R.id.volume_seek_bar);
        // aduioの最大値取得
        Main.m_nAudioVolumeMax = Main.mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 取得した値をmax値へ設定
        volumeSeekBar.setMax(Main.m_nAudioVolumeMax);
        // 現在の音量を取得
        Main.mAudioVol = Main.mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 取得したステータスをシークバーへ反映
        volumeSeekBar.setProgress(Main.mAudioVol);
        // サイレントモードかどうか確認
        if (Main.mAudio.getRingerMode()==AudioManager.RINGER_MODE_SILENT) m_bSilentMannerMode = true;
        else m_bSilentMannerMode = false;
        // ボリュームセットリスナー
        volumeSeekBar.setOnSeekBarChangeListener(	
            new SeekBar.OnSeekBarChangeListener()
            {
                // Fires both for drags and for setProgress calls, so the volume is applied whether
                // the user or the code moved the bar.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
                {
                	Main.mAudioVol = progress;
                	// FLAG_SHOW_UI makes the system volume panel appear.
                	// _v[6] mirrors whether the volume is above zero and drives the sound on/off
                	// flag.
                	Main.mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, Main.mAudioVol, AudioManager.FLAG_SHOW_UI);
                	// _v[6] follows whether the volume is above zero: progress 0 turns sound off
                	// and any positive value turns it on.
                	if (Main.mAudioVol>0) Main._v[6] = 1;
                	else Main._v[6] = 0;
                	// サウンド音量変更
                	BsSoundManager.setSoundFlg((Main._v[6] == 1));
                	BsSoundManager.setVolume(Main.mAudioVol);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar){}
                @Override
                public void onStopTrackingTouch (SeekBar seekBar){} 
            }
        );
        
		// バイブON/OFFボタン
		game.vibToggle = (ToggleButton)entryView.findViewById(R.id.vibration_button);
		// _v[9] is the vibration setting that vibrateStart checks.
		game.vibToggle.setChecked(Main._v[9] == 1);
		game.vibToggle.setOnClickListener(new ToggleButton.OnClickListener() {
			public void onClick(View view) {
			    if (game.vibToggle.isChecked()) {
			    	Main._v[9] = 1;
                    // A 300 ms buzz confirms that vibration is on; vibrateStart allows it only
                    // because _v[9] was set to 1 just before.
                    vibrateStart(300);
                    game.save();
			    } else {
			    	Main._v[9] = 0;
			    	game.save();
			    }
            }
		});

		// confirmブロックON/OFFボタン
		game.m_blockToggle = (ToggleButton)entryView.findViewById(R.id.block_conf_button);
		// _v[168] is the confirm-block setting, and it is passed to bigTouchJewels each time it
		// changes.
		game.m_blockToggle.setChecked(
			Main._v[168] == 1);
		game.m_blockToggle.setOnClickListener(new ToggleButton.OnClickListener() {
			public void onClick(View view) {
			    if (game.m_blockToggle.isChecked()) {
			    	Main._v[168] = 1;
			    	game.bigTouchJewels.setFlag(Main._v[168]);
                    game.save();
			    } else {
			    	Main._v[168] = 0;
			    	game.bigTouchJewels.setFlag(Main._v[168]);
			    	game.save();
			    }
            }
		});

		// BGMボタン
		game.m_radioGroup = (RadioGroup)			entryView.findViewById(R.id.RadioGroup);
		// _v[169] stores the checked button's view id rather than an index, so check() can restore
		// the selection directly.
		game.m_radioGroup.check(Main._v[169]);
		game.m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// old_bgm is compared with the new view id, so the track restarts only when a
				// different button was chosen.
				int old_bgm = Main._v[169];
				int new_bgm = 0;
				// Maps the four buttons to track offsets 0 to 3; an unrecognised id leaves the
				// offset at 0.
				if (checkedId==R.id.RadioButton01 ) new_bgm = 0;
				if (checkedId==R.id.RadioButton02 ) new_bgm = 1;
				if (checkedId==R.id.RadioButton03 ) new_bgm = 2;
				if (checkedId==R.id.RadioButton04 ) new_bgm = 3;
				
				Main._v[169] = checkedId;
				game.save();
				// bgmが変わった場合は今のbgmも変更する
				if (old_bgm!=Main._v[169]) {
					// The current sndidx picks the track group: values 1 to 4 restart track
					// new_bgm+1 and values 5 to 8 restart new_bgm+5. For example, RadioButton03
					// gives new_bgm 2, so track 3 or track 7. Any other sndidx leaves the current
					// sound playing.
					if (Main.sndidx==1 || Main.sndidx==2 || Main.sndidx==3 || Main.sndidx==4)	game.playBGMrestart(new_bgm+1,1);
					else if (Main.sndidx==5 || Main.sndidx==6 || Main.sndidx==7 || Main.sndidx==8)	game.playBGMrestart(new_bgm+5,1);
				}
		    }
		});
        
		// OKボタン
	    Button positiveDialogButton = (Button)entryView.findViewById(R.id.dialog_positivebutton);
	    positiveDialogButton.setOnClickListener(new Button.OnClickListener() {
        	@Override
            public void onClick(View view) {
            	m_optionDialog.dismiss();
            }
        });
	    // ゲームの説明
	    Button howtoButton = (Button)entryView.findViewById(R.id.howto_button);
	    howtoButton.setOnClickListener(new Button.OnClickListener() {
        	@Override
            public void onClick(View view) {
            	m_optionDialog.dismiss();
            	// Closes the options, then posts the help dialog runnable to the game handler.
            	game.getHandler().post(game.m_RunnableHelpDialog);
            }
        });
	    // 景品設定ボタン
	    Button prizeSettingButton = (Button)entryView.findViewById(R.id.setting_button);
	    prizeSettingButton.setOnClickListener(new Button.OnClickListener() {
        	@Override
            public void onClick(View view) {
            	m_optionDialog.dismiss();
        		// Opens the prize name and mail input in mode 1 and switches the game into its
        		// name change state.
        		PrizeManager.get().executeInputNameAndMail(1);
				game.changeStateModeNameChange();
            }
        });
	    
	    AlertDialog optDialog =  
	    	new AlertDialog.Builder(this)
	    		.setTitle(m_Context.getString(R.string.menu_option)) 
	    		.setView(entryView)
	            .setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Volume key presses go to game.onKeyDown, on key down only. Every key,
						// back included, is reported as consumed, so the dialog closes only
						// through its own buttons.
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
							if (event.getAction() == KeyEvent.ACTION_DOWN){
							    game.onKeyDown(keyCode, event);
							}
						}
						return true;
					}
				})
	            .create();
	    // Adds 2 pixels of spacing above the custom view.
	    optDialog.setView(entryView, 0, 2, 0, 0);
	    return optDialog;
	}
	
    //==========================================================================================
    // 外部情報取得
    //==========================================================================================
    private static String			m_strDeviceID;		// 機種コード格納用
    private static String			m_strSubscriberID;	// 加入者情報格納用
	
	@Override
	// [MEMO]Android独自のメソッド
	public String getDeviceID(){
		// Returns an empty string in place of null, so callers never get null.
		return (m_strDeviceID==null) ? "" : m_strDeviceID;
	}
	
	@Override
	// [MEMO]Android独自のメソッド
	public String getSubscriberID() {
		// Same null-to-empty rule as getDeviceID.
		return (m_strSubscriberID==null) ? "" : m_strSubscriberID;
	}
	
	@Override
	public String getPlatform() {
		return (Build.DEVICE);
	}
	
	public void getDeviceInfo() {
	}

    //==========================================================================================
    // アプリケーションカタログ制御情報
    //==========================================================================================
    // OURAPPLI
    private static ImageSwitcher	m_switcher;
    /**
     * Static so the launch and market paths can dismiss and clear it after handing off to another
     * app.
     */
    public static AlertDialog		m_appliCatalogDialog;	// アプリケーションカタログ
	public static boolean			m_bCarrierAU = false;	// キャリア判別
	public static boolean			m_bCarrierUnknown = false;	// キャリア判別

    /**
     * Catalog positions 0 to 2 use these bundled thumbnails; later positions take theirs from
     * Main.m_thum_buf.
     */
    private Integer[] mThumbIds = {		// ギャラリーのサムネイル
            R.raw.othello_thumb,			// 0
            R.raw.mahjong_thumb,			// 1
            R.raw.hanafuda_thumb			// 2
    };

    /**
     * Large images for positions 0 to 2, in the same order as mThumbIds; later positions come from
     * Main.m_main_buf.
     */
    private Integer[] mImageIds = {		// ImageSwitcherに表示する画像
            R.raw.othello,					// 0
            R.raw.mahjong,					// 1
            R.raw.hanafuda					// 2
    };
    
    static private View.OnKeyListener		m_KeyListener;
    
    /**
     * Full URI of the VIEW intent that started the activity, or empty otherwise.
     */
    public String m_strStartParam;
    /**
     * Text after "login=" in that URI; it stays null when the key is absent.
     */
    public String m_strStartID;

    //==========================================================================================
    // 他アプリ起動処理
    //==========================================================================================
    
	// 他アプリ起動ダイアログを作成
	public AlertDialog createStartAppDialog(){
		// Yes launches the catalog entry at viewPos; No only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage("アプリを起動します。\nよろしいですか？");
		alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 他アプリ起動処理
				startAppActivity();
			}
		});
		alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		alertDialogBuilder.setCancelable(true);

		return alertDialogBuilder.create();
	}

	// マーケット遷移ダイアログを作成
	public AlertDialog createMarketJump(String str){
		// The message comes from the caller; OK opens the selected entry's store URL through
		// marketJump.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(str);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// マーケット遷移へ
				marketJump();
			}
		});
		
		alertDialogBuilder.setCancelable(true);

		return alertDialogBuilder.create();
	}
	
	// 他アプリ起動処理
	public void startAppActivity(){
        try{
        	// Package and class names are URL-decoded from the selected catalog JSON entry. A
        	// missing key throws, and the outer catch drops the launch without notice.
        	String pkg_str = URLDecoder.decode(Main.m_AppJsonObj[viewPos].getString("package"));
        	String cls_str = URLDecoder.decode(Main.m_AppJsonObj[viewPos].getString("class"));
        	// 他アプリ起動
        	Intent appIntent = new Intent();			// インテントを生成
        	appIntent.setClassName(pkg_str, cls_str);	// パッケージから指定したクラスを起動
        	// NEW_TASK starts the other app in its own task.
        	appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	try{
        		startActivity(appIntent);
        		// Once the other app starts, the catalog is closed and cleared and this activity
        		// finishes, leaving the game.
        		m_appliCatalogDialog.dismiss();
        		m_appliCatalogDialog = null;
        		finish();
        	}
        	catch(Exception e) {
				// If the component cannot be started, the confirmation dialog is closed and the
				// market jump runnable is posted instead.
				game.m_startAppDialog.dismiss();				// 他アプリ起動ダイアログを消す
        		game.m_Handler.post(game.m_RunnableMarketJump);	// なければマーケットへ飛ぶ
        	}
 		} catch (Exception e) {
		}
	}
	
	// マーケット遷移
	private void marketJump(){
        try{
        	// Reads the store link from the entry's url field, decoded the same way as the package
        	// name.
        	String mkt_url = URLDecoder.decode(Main.m_AppJsonObj[viewPos].getString("url"));
        	Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mkt_url));
    		startActivity(siteIntent);
    		m_appliCatalogDialog.dismiss();
    		m_appliCatalogDialog = null;
			finish();
 		} catch (Exception e) {
		}
	}

	// アプリカタログ作成
	public AlertDialog createAppliCatalogDialog() {
		// Resets the selection so that a reopened catalog starts at the first entry.
		viewPos = 0;
		LayoutInflater factory = LayoutInflater.from(this);
		final View entryView = factory.inflate(R.layout.appli_catalog, null);
		m_switcher = (ImageSwitcher) entryView.findViewById(R.id.switcher);
		m_switcher.setFactory(this);	// ViewSwitcherのViewFactoryインターフェースのメソッドmakeViewを設定 makeViewはImageSwitcherのサブビューを生成・返却するため
		m_switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		m_switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		// Tapping the large image posts the start-app runnable.
		m_switcher.setOnClickListener(new ImageViewOnClick());

		Gallery g = (Gallery) entryView.findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));
		// The Gallery supplies the thumbnails and, through onItemSelected, also drives the
		// switcher image.
		g.setOnItemSelectedListener(this);
		
		return new AlertDialog.Builder(this)
				    .setTitle("")
				    .setView(entryView)
				    .setPositiveButton("閉じる",
				       new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                    	   		// Closing clears the catalog flag and drops the downloaded JSON
                    	   		// and image buffers.
                    	   		Main.m_appliListFlag = 0;
                    	   		Main.m_AppJsonObj = null;
                    	   		Main.m_thum_buf = null;
                    	   		Main.m_main_buf = null;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or a tap outside the dialog releases the same state as the
							// close button.
							Main.m_appliListFlag = 0;
                    	    Main.m_AppJsonObj = null;
                    	    Main.m_thum_buf = null;
                    	    Main.m_main_buf = null;
						}
					})
				    .create();
    }

	// ImageAdapterを実装します
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // The entry count comes from Main.m_nAppCtlgNum; positions below 3 are served from
            // resources whatever that count is.
            return Main.m_nAppCtlgNum;
        }

        public Object getItem(int position) {
            // The position serves as both the item and its id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	Bitmap bmp = null;
            // A new ImageView is built on each call; convertView is not reused.
            ImageView i = new ImageView(mContext);

            if (position < 3) {
	            bmp = BitmapFactory.decodeResource( mContext.getResources(), mThumbIds[position]);
                BitmapDrawable bd = new BitmapDrawable(bmp);
                i.setImageDrawable(bd);
            } else {
				// A null buffer leaves the view showing only the picture frame background.
				if(Main.m_thum_buf[position] != null){
            		bmp = BitmapFactory.decodeByteArray(Main.m_thum_buf[position], 0, Main.m_thum_buf[position].length);
            		i.setImageBitmap(bmp);
				}
            }
            
            i.setAdjustViewBounds(true);	// trueなら大きなイメージを 変形せずに（アスペクト比を保ったまま）表示
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            i.setBackgroundResource(R.raw.picture_frame);
            return i;
        }
    }

    /**
     * The selected catalog position, read by startAppActivity and marketJump to pick the JSON
     * entry.
     */
    public static int viewPos;
    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // position の位置の情報を必要に応じて利用し ImageSwitcher に出力する
        viewPos = position;

    	// ImageSwitcherに変化を表示
    	Bitmap bmp = null;
        // m_switcher stays null until the catalog dialog is built.
        if (m_switcher != null) {
        	if( position < 3 ) {
                m_switcher.setImageResource(mImageIds[position]);
            }
        	else if(Main.m_main_buf[position] != null){
        		bmp = BitmapFactory.decodeByteArray(Main.m_main_buf[position], 0, Main.m_main_buf[position].length);
            	BitmapDrawable drawable = new BitmapDrawable(bmp);
            	m_switcher.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {}

    // ViewSwitcher.ViewFactory インターフェースのメソッド
    @Override
    public View makeView() {
        // The switcher's child views fill it on a black background and scale images to fit,
        // centred.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER	);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * Posts to the game handler rather than launching directly, so the launch prompt runs through
     * the game's message queue.
     */
    public class ImageViewOnClick implements View.OnClickListener {
        public void onClick(View v) {
        	// アプリ起動
        		game.m_Handler.post(game.m_RunnableStartAppli);
        }
    }

    //==========================================================================================
    // アクティビティ
    //==========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before doCreate so that base setup and later dialogs can use this context.
    	m_Context = this;
    	doCreate(savedInstanceState);
    	
        //------------------------------------------------------------------------------------------
        /*
         * Intentの取得
         */
        //--- パラメーター文字列の保存 ---
        m_strStartParam     = "";

        Intent intent = getIntent();
        String strAct = intent.getAction();
        // A VIEW intent carries a URI to parse; a MAIN launch keeps the parameters empty.
        if (Intent.ACTION_VIEW.equals(strAct)) {
            Uri uri = intent.getData();
            m_strStartParam = uri.toString();
            int idx = m_strStartParam.indexOf("login=");
            // The start ID is everything after the first "login=". For example, "…?login=abc"
            // gives "abc"; a link without it leaves the start ID unset.
            if (idx != -1)
                m_strStartID = m_strStartParam.substring(idx+6);
        }else if (Intent.ACTION_MAIN.equals(strAct)) {
        }

        //------------------------------------------------------------------------------------------
        /*
         * 音量ボタンキー有効
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC );
        
        //------------------------------------------------------------------------------------------
        /*
         * ハンドラ生成
         */
        getDeviceInfo();
        // The handler must exist before UserDataManager.initialize, which receives it.
        m_handler = new Handler();

        //------------------------------------------------------------------------------------------
        /*
         * ユーザーデータ管理の初期化
         */
        UserDataManager.get().initialize(this, m_handler, 3);
        UserDataManager.get().setDebugMode(false);

        //------------------------------------------------------------------------------------------
        /*
         * コントローラ作成
         */
        game = new Main(this);
		// The game is made current before the options dialog is built, because createOptionDialog
		// writes to game fields.
		setCurrent(game);
		
		// オプションダイアログ作り置き
		m_optionDialog = createOptionDialog();
		
		// The vibrator is fetched after the options dialog is built; vibrateStart checks for null
		// to cover the time before this.
		m_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
        game.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
    	if (game != null) {
	    	// Remembers the playing track and raises the restart flag for the game, then stops
	    	// sound while the activity is hidden.
	    	Main.lastSound = Main.sndidx;
	    	Main.appli_restart_flag = 1;			// リスタートフラグ立てる
	    	game.stopSound();
        	Main.appli_state = 0;
    	}
        super.onPause();
    }

    @Override
    public void onStop() {
    	if (game != null) {
    	    // Pending authentication and HTTP requests are cancelled before the game is stopped.
    	    BsTableGamesAuth3.get().cancel();
		  	BsHttp.get().cancel();
    	    
    		game.doStop();
    		// サウンド停止
	    	game.stopAllSound();
        	Main.appli_state = 0;
    	}
        super.onStop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	if (game != null) {
    		// appli_state goes back to 1 after the game resumes, undoing the 0 set in onPause and
    		// onStop.
    		game.doResume();
        	Main.appli_state = 1;
    	}
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    	if (game != null) {
        	Main.appli_state = 1;
    	}
    }

    @Override
    public void onDestroy() {
    	System.gc();
    	super.onDestroy();
		// 認証アクティビティ停止
		NewUserAuthManager.get().onDestroy();

    	// Clears the restart flag raised in onPause.
    	Main.appli_restart_flag = 0;
		System.gc();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 認証処理で使われなかった結果のみ通常処理へ
    	boolean bUse = NewUserAuthManager.get().onActivityResult(requestCode, resultCode, data);
    	// Only results that the authentication manager did not consume reach the default handling.
    	if (bUse == false) {
	    	// 通常処理
	        super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    public void callCreateAppliCatalog(){
    }
    
    //------------------------------------------------------------------------------------------
    // Vibrator制御
    //------------------------------------------------------------------------------------------
    private static Vibrator m_vibrator;

    public void vibrateStart(int time) {
        // Vibrates only when the vibrator and game exist, the ringer is not silent and the _v[9]
        // setting is on.
        if (m_vibrator != null && game != null && Main.mAudio.getRingerMode() != AudioManager.RINGER_MODE_SILENT && Main._v[9] == 1) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		// On API 26 and later a one-shot effect of the given milliseconds is used, at
        		// amplitude 10 out of 255.
        		m_vibrator.vibrate(VibrationEffect.createOneShot(time, 10));
        	}
        	else {
        		m_vibrator.vibrate(time);
        	}
        }
    }
    
    public void vibrateStop() {
        if (m_vibrator != null) m_vibrator.cancel();
    }

    //------------------------------------------------------------------------------------------
    // ネットワーク関係
    //------------------------------------------------------------------------------------------
    public boolean isNetError() {
		ConnectivityManager cm =
				  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// No active network, or one that is neither connected nor connecting, counts as a network
		// error.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		// ネットワーク接続がない場合
		if (networkInfo == null
		    || !networkInfo.isConnectedOrConnecting()) {

		    return true;
		}
		return false;
    }
    
    //------------------------------------------------------------------------------------------
    // サウンド関連
    //------------------------------------------------------------------------------------------
	public void setAudioFlag( int flg ){
		// Flag 1 sets a third of the maximum, so a maximum of 15 gives 5; flag 0 mutes; any other
		// value keeps the current volume. The value is then read back from the stream after
		// setting it.
		if (flg==1) Main.mAudioVol = (Main.m_nAudioVolumeMax/3);
		else if (flg==0) Main.mAudioVol = 0;
		// mAudioVol を AudioManagerへセット
		Main.mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, Main.mAudioVol, AudioManager.FLAG_SHOW_UI);
		// mAudioVol に現在の設定状態を格納
		Main.mAudioVol = Main.mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// シークバーへ反映
        // 取得したステータスをシークバーへ反映
        volumeSeekBar.setProgress(Main.mAudioVol);
        // サウンド音量変更
        BsSoundManager.setSoundFlg(flg == 1);
        // BsSoundManager's volume changes only for flags 0 and 1.
        if( flg == 1 )
        {
        	BsSoundManager.setVolume(Main.mAudioVol);
        }else if( flg == 0 )
        {
        	BsSoundManager.setVolume(0);
        }
	}

	public void volSeekSet(int vol)
	{
    	// Adds the step to the volume. For example, -1 from a volume of 1 gives 0 and turns _v[6]
    	// off.
    	Main.mAudioVol += vol;
    	if (Main.mAudioVol<=0){
    		Main.mAudioVol = 0;
    		Main._v[6] = 0;
    	}else{
    		Main._v[6] = 1;
    	}
    	// With a maximum of 15, +1 at 15 gives 16 and is clamped back to 15. The clamp comes after
    	// _v[6] is set, but a clamped value is still positive, so the flag stays right.
    	if (Main.mAudioVol>Main.m_nAudioVolumeMax) Main.mAudioVol = Main.m_nAudioVolumeMax; 
    	Main.mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, Main.mAudioVol, AudioManager.FLAG_SHOW_UI);
    	// mAudioVol に現在の設定状態を格納
    	Main.mAudioVol = Main.mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// シークバーへ反映
        volumeSeekBar.setProgress(Main.mAudioVol);
        
        // サウンド音量変更
    	BsSoundManager.setSoundFlg((Main._v[6] == 1));
    	BsSoundManager.setVolume(Main.mAudioVol);
	}
    
    //------------------------------------------------------------------------------------------
    // ログイン関連
    //------------------------------------------------------------------------------------------
	
	public void startupLogin() {
    	// The login URL is stored in GlobalShar, then LoginActivity is launched by explicit
    	// component name; launch errors are ignored.
    	GlobalShar.setURL(getString(R.string.url_login));
    	try {
    	    Intent intent = new Intent();
    	    intent.setClassName("com.veldevo.kiracle", "com.veldevo.kiracle.LoginActivity");
    	    intent.setAction(Intent.ACTION_VIEW);
    	    startActivity(intent);
    	} catch (Exception e) {
    	}
	}
	public void startupSignup() {
    	// Same launch as startupLogin, but with the signup URL.
    	GlobalShar.setURL(getString(R.string.url_signup));
    	try {
    	    Intent intent = new Intent();
    	    intent.setClassName("com.veldevo.kiracle", "com.veldevo.kiracle.LoginActivity");
    	    intent.setAction(Intent.ACTION_VIEW);
    	    startActivity(intent);
    	} catch (Exception e) {
    	}
	}
	
	public void resetOptionDialog() {
		// 状態変化があったときに呼ばれる 再生成
		if (m_optionDialog != null && m_optionDialog.isShowing() == false) {
			m_optionDialog = null;
		}
		if (m_optionDialog == null) {
			m_optionDialog = createOptionDialog();
		}
	}
}
