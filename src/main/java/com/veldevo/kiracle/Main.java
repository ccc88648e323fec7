/*
 * Runs a falling-jewel puzzle on a 640x960 logical screen as a state machine kept in _v[0].
 * Touches move from the title into play, and doFrame advances play, game over and name change each
 * frame and then redraws. In play, one touch selects a jewel and a second touch on an orthogonal
 * neighbour swaps the two. updatePlay then repeats clear, wait, drop and fall until no group of
 * four remains, and asks TezumariChecker whether the settled board is stuck. The board lives in
 * static arrays (jewel_map, jewel_id, jewel_map_draw) that the checker also reads, settings and a
 * suspended board go to SharedPreferences, and dialogs are posted to the main looper.
 */
package com.veldevo.kiracle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.veldevo.BsSDK.BsCanvas;
import com.veldevo.BsSDK.BsDialog;
import com.veldevo.BsSDK.BsFile;
import com.veldevo.BsSDK.BsImage;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsSoundManager;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.BsSDK.BsTouchSynchronizer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game controller: the engine's view, running the title, play, game over and name change states
 * on a 640x960 logical screen.
 */
public class Main extends BsCanvas {
	//==========================================================================================
	// 定数定義
	//==========================================================================================
	static final int SCREEN_W			= 640;
	static final int SCREEN_H			= 960;

	/**
	 * State codes stored in _v[0]; doFrame, onTouchEvent and draw each switch on them.
	 */
	static final int STATE_TITLE		= 0;
	static final int STATE_PLAY			= 16;
	static final int STATE_GAMEOVER		= 17;
	static final int STATE_NAMECHANGE	= 18;

	// 盤面: 9列x14行、0〜3行目は隠し行、4〜13行目が表示行0〜9
	static final int BOARD_W			= 9;
	static final int BOARD_H			= 14;
	/**
	 * Rows 0-3 are never drawn or touched: new games leave them empty, and clearGroups and
	 * dropJewels skip them.
	 */
	static final int HIDDEN_ROWS		= 4;
	/**
	 * Cell size in logical pixels; 9 cells make 432 px, so the board is centred with 104 px on
	 * each side (see getJewelDispX).
	 */
	static final int CELL				= 48;
	static final int COLORS				= 5;

	static final int IMG_JEWEL			= 2;
	static final int IMG_EFFECT			= 3;
	static final int IMG_FOOTER			= 4;
	/**
	 * Width and height of each texture sheet; BsDrawEx divides pixel source coordinates by it to
	 * get UVs, so x 512 becomes 0.5.
	 */
	static final float TEXTURE_SIZE		= 1024.0f;

	static final int ANCHOR_CENTER		= 4;
	static final int CLEAR_WAIT			= 8;		// 消えた宝石を見せるフレーム数
	/**
	 * A jewel that fell two rows starts 96 px above its cell and lands after 8 frames.
	 */
	static final int FALL_SPEED			= 12;		// 落下の速さ(px/フレーム)
	static final int SCORE_PER_JEWEL	= 10;

	/**
	 * Direction order is right, down, left, up; touchBoard tries neighbours in this order and
	 * takes the first hit.
	 */
	private static final int[] DX		= { 1, 0, -1, 0 };
	private static final int[] DY		= { 0, 1, 0, -1 };

	private static final String PREFS			= "kiracle";
	private static final String KEY_SAVE_BOARD	= "save_board";
	private static final String KEY_SAVE_SCORE	= "save_score";

	//==========================================================================================
	// 共通変数定義
	//==========================================================================================
	static int[] _v = new int[256];				// ゲーム変数
	static AudioManager mAudio;
	static int mAudioVol;
	static int m_nAudioVolumeMax;
	static int sndidx;							// 再生中のBGM
	static int lastSound;						// 中断時のBGM
	static int appli_restart_flag;
	static int appli_state;
	static int m_flagFreeMode;
	static int m_gameSavePossible;
	static int m_gameSaveState;
	static int m_TutoGoFlag;
	static int m_TitleGoFlag;

	// アプリカタログ
	static JSONObject[] m_AppJsonObj;
	static byte[][] m_thum_buf;
	static byte[][] m_main_buf;
	static int m_appliListFlag;
	static int m_nAppCtlgNum;

	/**
	 * Indexed by the IMG_ constants; loadTexture leaves a slot null on failure, and
	 * BsDrawEx.render draws nothing for a null texture.
	 */
	static BsImage[] image = new BsImage[5];

	// jewel_map[i] = 色<<20 | パターン<<12 | 画像<<4、jewel_id[i] = 基準位置<<4、0は空き
	static int[] jewel_map = new int[BOARD_W * BOARD_H];
	/**
	 * setJewel writes the cell's own index shifted by 4, so cell 40 gets 640.
	 */
	static int[] jewel_id = new int[BOARD_W * BOARD_H];
	static int[] jewel_map_draw = new int[BOARD_W * BOARD_H];	// 落下中の描画オフセット(px)
	static int[] jewel_res_offset_tbl = new int[35];			// パターンの宝石シート上の位置
	static int[] jewel_res_cnt_tbl = new int[35];				// パターンのマス数
	static byte[] jewel_neighbourgh_list = new byte[560];		// パターンごとの近傍データ

	static {
		// 1色1マスの宝石: 色c(1〜5)はパターン(c-1)*7+1
		for (int c = 1; c <= COLORS; c++) {
			// Colour 2 gets pattern 8, with one cell at sheet offset 1; the other pattern slots
			// stay 0.
			jewel_res_cnt_tbl[(c - 1) * 7 + 1] = 1;
			jewel_res_offset_tbl[(c - 1) * 7 + 1] = c - 1;
		}
		// Filled once here and otherwise only handed to TezumariChecker.
		Arrays.fill(jewel_neighbourgh_list, (byte) -2);
	}

	/**
	 * Set by the constructor, so get() returns the latest instance.
	 */
	private static Main self;

	/**
	 * Handler on the main looper; the Runnables below are posted through it, so their dialogs are
	 * built on the main thread.
	 */
	Handler m_Handler = new Handler(Looper.getMainLooper());
	AlertDialog m_startAppDialog;
	ToggleButton vibToggle;
	ToggleButton m_blockToggle;
	RadioGroup m_radioGroup;
	BigTouchJewels bigTouchJewels = new BigTouchJewels();

	private final kiracle m_activity;
	private final BsDialog m_bsDialog;
	private final BsDrawEx m_draw = new BsDrawEx();
	private final BsDrawEx m_footerDraw = new BsDrawEx();
	private final JewelMesh m_jewelMesh = new JewelMesh();
	final NumberScrollLed m_scoreLed = new NumberScrollLed();
	/**
	 * The checker gets the same array objects, so it sees every setJewel change; updatePlay passes
	 * them again through tezumari_BlockIdSet before each check.
	 */
	private final TezumariChecker m_checker =
		new TezumariChecker(jewel_id, jewel_map, jewel_res_cnt_tbl, jewel_neighbourgh_list);
	private final Random m_random = new Random();
	private CoolGameOver m_gameOver;

	int m_score;
	private int m_prevState;
	/**
	 * -1 means no jewel is selected; otherwise the cursor is the selected cell's column and board
	 * row, counting the hidden rows.
	 */
	private int m_cursorX = -1;
	private int m_cursorY;
	private boolean m_resolving;		// 入れ替え後、盤面が落ち着くまで
	/**
	 * Frames left before dropJewels runs after a clear; 0 when not waiting.
	 */
	private int m_clearWait;

	/**
	 * Each Runnable opens one dialog and is posted to m_Handler.
	 */
	Runnable m_RunnableOption = new Runnable() {
		public void run() {
			m_activity.resetOptionDialog();
			m_activity.m_optionDialog.show();
		}
	};

	Runnable m_RunnableHelpDialog = new Runnable() {
		public void run() {
			new AlertDialog.Builder(m_activity)
				.setTitle(R.string.howto_title)
				.setMessage(R.string.howto_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	};

	Runnable m_RunnableStartAppli = new Runnable() {
		public void run() {
			m_startAppDialog = m_activity.createStartAppDialog();
			m_startAppDialog.show();
		}
	};

	Runnable m_RunnableMarketJump = new Runnable() {
		public void run() {
			m_activity.createMarketJump(m_activity.getString(R.string.market_message)).show();
		}
	};

	public Main(kiracle activity) {
		super(activity);
		self = this;
		m_activity = activity;
		m_bsDialog = new BsDialog(activity);
		m_appliListFlag = 0;					// 前の画面で開いたカタログは閉じている

		mAudio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		m_nAudioVolumeMax = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioVol = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// load must come before the sound flag is set, because it fills _v[6] read here and
		// _v[169] read by goTitle.
		load();
		BsSoundManager.setSoundFlg(_v[6] == 1);
		BsSoundManager.setVolume(mAudioVol);

		NewUserAuthManager.get().initialize(activity);
		PrizeManager.get().initialize(activity);
		ConnectionManager.get().initialize(activity);

		// A failed load leaves null, and drawing with that texture is skipped.
		image[IMG_JEWEL] = loadTexture(R.raw.tex_jewel);
		image[IMG_EFFECT] = loadTexture(R.raw.tex_effect);
		initFooter();
		// Starts in the title state with its BGM.
		goTitle();
	}

	public static Main get() {
		return self;
	}

	public BsDialog GetBsDialog() {
		return m_bsDialog;
	}

	public Handler getHandler() {
		return m_Handler;
	}

	private BsImage loadTexture(int resId) {
		try {
			byte[] buf = BsFile.loadZipResource(resId);
			return BsImage.createCompressedTexture(buf, 0, buf.length);
		} catch (Exception e) {
			BsLog.error("Main", "texture " + resId + " error " + e);
			return null;
		}
	}

	private void initFooter() {
		FooterView footer = FooterView.get();
		footer.initialize(SCREEN_W, SCREEN_H, m_footerDraw);
		footer.loadImage(R.raw.tex_footer, image, IMG_FOOTER);
		footer.setFooterType(FooterView.FooterType.NOAVATAR);
		// The member state is true when the auth SDK holds a non-empty user ID.
		footer.setMember(BsTableGamesAuth3.get().getUserID().length() > 0);
		footer.setListener(FooterView.ItemType.REGIST, new OnFooterClickListener() {
			public void onClick() {
				m_activity.startupSignup();
			}
		});
		footer.setListener(FooterView.ItemType.LOGIN, new OnFooterClickListener() {
			public void onClick() {
				m_activity.startupLogin();
			}
		});
		footer.setListener(FooterView.ItemType.APPCATALOG, new OnFooterClickListener() {
			public void onClick() {
				requestAppliCatalog();
			}
		});
		footer.setListener(FooterView.ItemType.SITE, new OnFooterClickListener() {
			public void onClick() {
				m_activity.siteJump();
			}
		});
		footer.setListener(FooterView.ItemType.OPTION, new OnFooterClickListener() {
			public void onClick() {
				// The option click only posts the dialog to the main thread rather than showing it
				// here.
				m_Handler.post(m_RunnableOption);
			}
		});
	}

	//==========================================================================================
	// 設定の保存
	//==========================================================================================
	private SharedPreferences prefs() {
		return m_activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Saves only the four settings; the board has its own keys in saveGame.
	 */
	public void save() {
		prefs().edit()
			.putInt("v6", _v[6])
			.putInt("v9", _v[9])
			.putInt("v168", _v[168])
			.putInt("v169", _v[169])
			.apply();
	}

	private void load() {
		SharedPreferences p = prefs();
		// Defaults are sound flag 1, _v[9] 1, big touch 0, and the first BGM radio button.
		_v[6]   = p.getInt("v6", 1);
		_v[9]   = p.getInt("v9", 1);
		_v[168] = p.getInt("v168", 0);
		_v[169] = p.getInt("v169", R.id.RadioButton01);
		// The big-touch flag is pushed into BigTouchJewels here because touchBoard reads it from
		// there.
		bigTouchJewels.setFlag(_v[168]);
	}

	//==========================================================================================
	// サウンド
	//==========================================================================================
	/** The chosen BGM, 0..3, from the radio button id in _v[169]. */
	private int bgm() {
		if (_v[169] == R.id.RadioButton02) return 1;
		if (_v[169] == R.id.RadioButton03) return 2;
		if (_v[169] == R.id.RadioButton04) return 3;
		return 0;
	}

	/**
	 * The old track is stopped before the new one starts; sndidx records the new track.
	 */
	public void playBGMrestart(int track, int loop) {
		sndidx = track;
		BsSoundManager.stopBGM();
		BsSoundManager.playBGM(track, loop);
	}

	public void stopSound() {
		BsSoundManager.stopBGM();
	}

	public void stopAllSound() {
		BsSoundManager.stopAll();
	}

	@Override
	public void doResume() {
		super.doResume();
		// When the restart flag is 1, the BGM in lastSound restarts looping and the flag is
		// cleared, so later resumes do not replay it.
		if (appli_restart_flag == 1) {
			playBGMrestart(lastSound, 1);
			appli_restart_flag = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed and passed to the activity's volume seek as +1/-1 steps; other
		// keys go to the engine.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			m_activity.volSeekSet(1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			m_activity.volSeekSet(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//==========================================================================================
	// 状態遷移
	//==========================================================================================
	private void goTitle() {
		// Going to the title forbids saving, drops the selection and puts big touch in its
		// finished reduce state, then plays title BGM 1-4.
		_v[0] = STATE_TITLE;
		m_gameSavePossible = 0;
		m_cursorX = -1;
		bigTouchJewels.setToFinishedState(BigTouchJewels.ANIM_REDUCE);
		playBGMrestart(bgm() + 1, 1);
	}

	/** Resumes the suspended game if one is saved, else starts a new one. */
	private void startPlay() {
		// A saved board is the comma list of all 126 cell values written by saveGame.
		String board = prefs().getString(KEY_SAVE_BOARD, null);
		if (board != null) {
			String[] cells = board.split(",");
			for (int i = 0; i < jewel_map.length; i++) {
				// jewel_id is not saved, so setJewel gives each cell its own origin again.
				setJewel(i, Integer.parseInt(cells[i]));
			}
			m_score = prefs().getInt(KEY_SAVE_SCORE, 0);
			// The save is removed right after loading, so it is resumed only once.
			clearSavedGame();
		} else {
			for (int i = 0; i < jewel_map.length; i++) {
				// New game: the hidden rows are empty, and every visible cell gets a random single
				// jewel of colour 1-5.
				setJewel(i, i < HIDDEN_ROWS * BOARD_W ? 0 : jewelOfColor(1 + m_random.nextInt(COLORS)));
			}
			m_score = 0;
		}
		// Clears fall offsets so that no jewel is drawn mid-fall from an earlier game.
		Arrays.fill(jewel_map_draw, 0);
		m_scoreLed.reset(m_score);
		m_resolving = false;
		m_clearWait = 0;
		m_gameSavePossible = 1;
		_v[0] = STATE_PLAY;
		// Play BGM is the chosen one plus 5, so radio button 02 gives track 6.
		playBGMrestart(bgm() + 5, 1);
	}

	private void saveGame() {
		StringBuilder board = new StringBuilder();
		for (int i = 0; i < jewel_map.length; i++) {
			// No separator before the first value, so split(",") in startPlay gets exactly 126
			// entries.
			board.append(i == 0 ? "" : ",").append(jewel_map[i]);
		}
		prefs().edit().putString(KEY_SAVE_BOARD, board.toString()).putInt(KEY_SAVE_SCORE, m_score).apply();
	}

	private void clearSavedGame() {
		prefs().edit().remove(KEY_SAVE_BOARD).remove(KEY_SAVE_SCORE).apply();
	}

	private void startGameOver() {
		_v[0] = STATE_GAMEOVER;
		m_gameSavePossible = 0;
		m_gameOver = new CoolGameOver();
		m_scoreLed.reset(m_score);				// ゲームオーバー中は最終スコアを表示
		// A finished game cannot be resumed.
		clearSavedGame();
	}

	public void changeStateModeNameChange() {
		// Remembers the underlying state only on entry, so a repeated call does not store
		// NAMECHANGE as the state to return to.
		if (_v[0] != STATE_NAMECHANGE) m_prevState = _v[0];
		_v[0] = STATE_NAMECHANGE;
	}

	//==========================================================================================
	// フレーム処理
	//==========================================================================================
	@Override
	protected void doFrame() {
		ConnectionManager.get().update();
		readDialogAnswer();
		// A pending save request is consumed here; in play it stores the board and returns to the
		// title.
		if (m_gameSaveState == 1) {
			m_gameSaveState = 0;
			if (_v[0] == STATE_PLAY) {
				saveGame();
				goTitle();
			}
		}
		switch (_v[0]) {
		case STATE_PLAY:
			updatePlay();
			break;
		case STATE_GAMEOVER:
			// CoolGameOver.update returning 1 ends the overlay.
			if (m_gameOver.update() == 1) goTitle();
			break;
		case STATE_NAMECHANGE:
			// Returns to the remembered state once PrizeManager's dialog is closed.
			if (!PrizeManager.get().isInputShowing()) _v[0] = m_prevState;
			break;
		}
		draw(getGL());
	}

	/** The answer of the help or title confirmation. */
	private void readDialogAnswer() {
		// 0 means no answer yet; any answer clears both flags below, so any answer other than YES
		// just cancels.
		int answer = m_bsDialog.getResult();
		if (answer == 0) return;
		if (answer == BsDialog.ANSWER_YES) {
			if (m_TitleGoFlag == 1) goTitle();
			if (m_TutoGoFlag == 1) {
				if (_v[0] != STATE_TITLE) {
					// Stores the board only when m_gameSavePossible is 1, which is in play with a
					// settled board.
					if (m_gameSavePossible == 1) saveGame();
					goTitle();
				}
				// The help dialog is posted whether or not the game was left.
				m_Handler.post(m_RunnableHelpDialog);
			}
		}
		m_TitleGoFlag = 0;
		m_TutoGoFlag = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen pixels are scaled to logical ones, so a touch at 540 on a 1080 px wide view gives
		// x 320; Math.max keeps a zero size from dividing by zero.
		int x = (int) (event.getX() * SCREEN_W / Math.max(1, getWidth()));
		int y = (int) (event.getY() * SCREEN_H / Math.max(1, getHeight()));
		int action = event.getActionMasked();
		switch (_v[0]) {
		case STATE_TITLE:
			// フッター以外で離したらゲーム開始
			if (FooterView.get().update(x, y, action) == -1 && BsTouchSynchronizer.isUpEvent(action)) {
				startPlay();
			}
			break;
		case STATE_PLAY:
			// In play only down events select or swap; moves and ups are ignored.
			if (BsTouchSynchronizer.isDownEvent(action)) touchBoard(x, y);
			break;
		}
		return true;
	}

	//==========================================================================================
	// プレイ
	//==========================================================================================
	static int jewelOfColor(int color) {
		// Colour 2 gives 2<<20 | 8<<12 | 1<<4 = 0x208010, which is pattern 8 and image 1.
		return color << 20 | ((color - 1) * 7 + 1) << 12 | 1 << 4;
	}

	private static int colorOf(int jewel) {
		// Takes bits 20-23, so 0x208010 gives 2.
		return (jewel & 0xf00000) >>> 20;
	}

	/** Puts a single jewel (or 0) on cell i; its origin is the cell itself. */
	private static void setJewel(int i, int jewel) {
		jewel_map[i] = jewel;
		// The origin is the cell's index shifted left by 4, or 0 when the cell is empty.
		jewel_id[i] = jewel == 0 ? 0 : i << 4;
	}

	/** A jewel that can be touched: visible rows 1-9. */
	private static boolean isMovable(int col, int row) {
		// row > HIDDEN_ROWS also excludes board row 4, the top visible row, so touches there
		// select nothing.
		return col >= 0 && col < BOARD_W && row > HIDDEN_ROWS && row < BOARD_H && jewel_map[row * BOARD_W + col] != 0;
	}

	private void touchBoard(int x, int y) {
		// Touches are ignored while a swap is resolving.
		if (m_resolving) return;
		// With big touch on, the enlarged neighbours of the selected jewel are tested first, so a
		// touch inside an enlarged neighbour swaps with it even outside its grid cell.
		if (m_cursorX >= 0 && bigTouchJewels.getFlag() == 1) {
			// 拡大表示中の隣の宝石
			for (int d = 0; d < 4; d++) {
				if (isMovable(m_cursorX + DX[d], m_cursorY + DY[d])
						&& bigTouchJewels.collisionCheck(m_cursorX, m_cursorY, DX[d], DY[d], x, y)) {
					selectJewel(m_cursorX + DX[d], m_cursorY + DY[d]);
					return;
				}
			}
		}
		// floorDiv makes touches left of the board negative instead of rounding them to column 0,
		// so isMovable rejects them: x 80 gives floorDiv(-24, 48) = -1.
		int col = Math.floorDiv(x - getGameDefBlockPosX() - getJewelDispX(), CELL);
		// This inverts draw's row placement: y 232 gives (232 - 240 + 8 + 192) / 48 = row 4.
		int row = Math.floorDiv(y - getGameDefBlockPosY() + 8 + HIDDEN_ROWS * CELL, CELL);
		selectJewel(col, row);
	}

	/** Sets the cursor, or swaps with the cursor's jewel when the cell is next to it. */
	private void selectJewel(int col, int row) {
		if (!isMovable(col, row)) return;
		// Distance 1 means an orthogonal neighbour; any other movable jewel, including the
		// selected one, becomes the new selection.
		if (m_cursorX >= 0 && Math.abs(col - m_cursorX) + Math.abs(row - m_cursorY) == 1) {
			int a = m_cursorY * BOARD_W + m_cursorX;
			int b = row * BOARD_W + col;
			int jewel = jewel_map[a];
			// Both cells go through setJewel so that jewel_id matches their new content.
			setJewel(a, jewel_map[b]);
			setJewel(b, jewel);
			// The hint displayer gets visible row numbers, which are board rows minus the hidden
			// rows.
			m_checker.hintDisplayer.hintDisplayer_notifySwap(m_checker.hintDisplayer,
				m_cursorX, m_cursorY - HIDDEN_ROWS, col, row - HIDDEN_ROWS);
			m_cursorX = -1;
			bigTouchJewels.setAnimation(BigTouchJewels.ANIM_REDUCE);
			// From here updatePlay resolves the board; touches are ignored and saving is off until
			// it settles.
			m_resolving = true;
			m_gameSavePossible = 0;
		} else {
			m_cursorX = col;
			m_cursorY = row;
			bigTouchJewels.setAnimation(BigTouchJewels.ANIM_ENLARGE);
		}
	}

	private void updatePlay() {
		// The big-touch animation and the LED advance every play frame, including while the board
		// resolves.
		bigTouchJewels.animate();
		m_scoreLed.update();
		// When the score differs from the shown value, the LED is given the new target.
		if (m_scoreLed.getCurrentValue() != m_score) m_scoreLed.notifyChange(m_score);
		if (!m_resolving) return;
		// Phases run in this order: wait after a clear, drop, let the offsets fall, then look for
		// new groups. A swap that makes no group settles on the first frame and is kept.
		if (m_clearWait > 0) {
			if (--m_clearWait == 0) dropJewels();
			return;
		}
		if (fallStep()) return;
		if (clearGroups()) {
			// Cleared cells stay empty for CLEAR_WAIT frames before dropJewels fills them.
			m_clearWait = CLEAR_WAIT;
			return;
		}
		// 落ち着いた盤面で詰みを判定
		m_resolving = false;
		m_gameSavePossible = 1;
		// The checker's references are refreshed before the stuck check; a true result ends the
		// game.
		m_checker.tezumari_BlockIdSet(jewel_id, jewel_map, jewel_res_cnt_tbl, jewel_neighbourgh_list);
		if (m_checker.tezumari_performCheck(m_checker)) startGameOver();
	}

	/** Clears every orthogonally connected group of four or more of one colour on the visible rows. */
	private boolean clearGroups() {
		// Flood fill from each unseen jewel, using group as the queue; cells of groups under four
		// stay seen, so each cell is visited once.
		boolean[] seen = new boolean[jewel_map.length];
		int[] group = new int[jewel_map.length];
		int cleared = 0;
		for (int start = HIDDEN_ROWS * BOARD_W; start < jewel_map.length; start++) {
			if (jewel_map[start] == 0 || seen[start]) continue;
			int color = colorOf(jewel_map[start]);
			int size = 0;
			group[size++] = start;
			seen[start] = true;
			for (int n = 0; n < size; n++) {
				int col = group[n] % BOARD_W;
				int row = group[n] / BOARD_W;
				for (int d = 0; d < 4; d++) {
					int c = col + DX[d];
					int r = row + DY[d];
					int i = r * BOARD_W + c;
					// Bounds are tested before seen[i] is read; without the column test, a step
					// left from column 0 would reach the previous row's last cell.
					if (c >= 0 && c < BOARD_W && r >= HIDDEN_ROWS && r < BOARD_H && !seen[i]
							&& jewel_map[i] != 0 && colorOf(jewel_map[i]) == color) {
						seen[i] = true;
						group[size++] = i;
					}
				}
			}
			if (size >= 4) {
				for (int n = 0; n < size; n++) setJewel(group[n], 0);
				// Several groups in one pass add up: groups of 4 and 5 score 90.
				cleared += size;
			}
		}
		if (cleared == 0) return false;
		m_score += cleared * SCORE_PER_JEWEL;
		m_activity.vibrateStart(100);
		return true;
	}

	/** Jewels fall into the gaps below them; each keeps a draw offset of the rows it fell. */
	private void dropJewels() {
		for (int col = 0; col < BOARD_W; col++) {
			// to is the lowest free row, and jewels are packed down from the bottom. With jewels
			// on rows 13 and 10, the one on 10 moves to 12 with offset 96, and the cells above it
			// are left empty.
			int to = BOARD_H - 1;
			for (int row = BOARD_H - 1; row >= HIDDEN_ROWS; row--) {
				int from = row * BOARD_W + col;
				if (jewel_map[from] == 0) continue;
				if (row != to) {
					setJewel(to * BOARD_W + col, jewel_map[from]);
					// The offset makes the jewel draw where it was; fallStep shrinks it to 0.
					jewel_map_draw[to * BOARD_W + col] = (to - row) * CELL;
					setJewel(from, 0);
				}
				to--;
			}
		}
	}

	/** Moves falling jewels on; true while any is still above its cell. */
	private boolean fallStep() {
		boolean falling = false;
		for (int i = 0; i < jewel_map_draw.length; i++) {
			if (jewel_map_draw[i] > 0) {
				// Clamped at 0, so 20 becomes 8 and then 0.
				jewel_map_draw[i] = Math.max(0, jewel_map_draw[i] - FALL_SPEED);
				falling |= jewel_map_draw[i] > 0;
			}
		}
		return falling;
	}

	//==========================================================================================
	// アプリカタログ
	//==========================================================================================
	private void requestAppliCatalog() {
		// 表示中・取得中は取り直さない
		if (m_appliListFlag != 0) return;
		// Within this request, only the failure path resets the flag.
		m_appliListFlag = 1;
		ConnectionManager.get().sendData(m_activity.getString(R.string.url_appli_catalog), "",
			new ConnectionResponseListener() {
				public void onComplete(byte[] data) {
					try {
						// The reply is a UTF-8 JSON array with one object per app.
						JSONArray list = new JSONArray(new String(data, "UTF-8"));
						int num = list.length();
						JSONObject[] apps = new JSONObject[num];
						byte[][] thumbs = new byte[num][];
						byte[][] images = new byte[num][];
						for (int i = 0; i < num; i++) {
							apps[i] = list.getJSONObject(i);
							// 4件目以降は画像もダウンロード
							if (i >= 3 && apps[i].has("thumb")) thumbs[i] = Base64.decode(apps[i].getString("thumb"), Base64.DEFAULT);
							if (i >= 3 && apps[i].has("image")) images[i] = Base64.decode(apps[i].getString("image"), Base64.DEFAULT);
						}
						// Results are published only after every entry has parsed, so a failure
						// leaves the earlier catalog in place.
						m_AppJsonObj = apps;
						m_thum_buf = thumbs;
						m_main_buf = images;
						m_nAppCtlgNum = num;
						kiracle.m_appliCatalogDialog = m_activity.createAppliCatalogDialog();
						kiracle.m_appliCatalogDialog.show();
					} catch (Exception e) {
						// Any parse or decode error is reported as error 0 through the failure
						// path.
						onFailed(0, e.toString());
					}
				}

				public void onFailed(int error, String message) {
					BsLog.error("Main", "appli catalog error " + error + " " + message);
					// Clearing the flag lets the footer button retry.
					m_appliListFlag = 0;
					new AlertDialog.Builder(m_activity)
						.setMessage(R.string.catalog_error)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				}
			});
	}

	//==========================================================================================
	// 描画
	//==========================================================================================
	public int getGameDefBlockPosX() {
		return 0;
	}

	public int getGameDefBlockPosY() {
		// Top of the visible board; draw puts row 4 at 240 - 8 = 232.
		return 240;
	}

	/** Left edge of the jewels, centring the board on the screen. */
	public int getJewelDispX() {
		// (640 - 9 * 48) / 2 = 104.
		return (SCREEN_W - BOARD_W * CELL) / 2;
	}

	public int getScoreX() {
		return 384;
	}

	public int getScoreY() {
		return 150;
	}

	/** Digit d's frame on the effect sheet. */
	public int drawScoreCount(int digit) {
		return digit;
	}

	public int getResImageNumX(int digit) {
		return frameX(drawScoreCount(digit));
	}

	public int getResImageNumY(int digit) {
		return frameY(drawScoreCount(digit));
	}

	// 16pxのコマ: n番は n%36 列、n/36 行
	private static int frameX(int frame) {
		// Frames are 16 px on a 36-column grid (576 px wide), so frame 40 is at (64, 16).
		return frame % 36 * 16;
	}

	private static int frameY(int frame) {
		return frame / 36 * 16;
	}

	public void DrawImage(int res, int frame, int x, int y, int anchor) {
		DrawImage(res, frame, x, y, frameX(frame), frameY(frame), 16, 16, anchor);
	}

	/** Draws the part (sx, sy, sw, sh) of image[res], which holds the frame. */
	public void DrawImage(int res, int frame, int x, int y, int sx, int sy, int sw, int sh, int anchor) {
		// Draws at the source size, unscaled.
		drawScaledImage(image[res], x, y, sw, sh, sx, sy, sw, sh, anchor, 0);
	}

	/** Draws the part (sx, sy, sw, sh) of img scaled to dw x dh; transform is the engine's flip, 0 for none. */
	public void drawScaledImage(BsImage img, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh,
			int anchor, int transform) {
		// Each call queues one quad, draws it and clears it, so no quads carry over to the next
		// call.
		m_draw.setTexture(img, TEXTURE_SIZE);
		m_draw.draw(dx, dy, dw, dh, sx, sy, sw, sh, anchor);
		m_draw.render(getGL());
		m_draw.clear();
	}

	private void draw(GL10 gl) {
		gl.glViewport(0, 0, getWidth(), getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// y runs from -960 at the bottom to 0 at the top; BsDrawEx negates logical y, so logical y
		// 0 is the top edge.
		gl.glOrthof(0, SCREEN_W, -SCREEN_H, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// During name change, the screen underneath the input is drawn.
		int shown = _v[0] == STATE_NAMECHANGE ? m_prevState : _v[0];
		// The title shows only the footer; jewels and score are not drawn.
		if (shown == STATE_TITLE) {
			FooterView.get().draw();
			return;
		}
		for (int i = HIDDEN_ROWS * BOARD_W; i < jewel_map.length; i++) {
			if (jewel_map[i] == 0) continue;
			int pattern = (jewel_map[i] & 0xff000) >>> 12;
			// Sheet cell = pattern offset + image - 1. Jewel 0x208010 gives 1 + 1 - 1 = 1, read
			// from a grid of 10 per row in 50 px steps, at (50, 0).
			int cell = jewel_res_offset_tbl[pattern] + ((jewel_map[i] & 0xff0) >>> 4) - 1;
			// Row 4 lands at 240 + 192 - 8 - 192 = 232; a falling jewel is raised by its offset.
			m_jewelMesh.addJewel(
				getGameDefBlockPosX() + getJewelDispX() + i % BOARD_W * CELL,
				getGameDefBlockPosY() + (i / BOARD_W * CELL - 8) - HIDDEN_ROWS * CELL - jewel_map_draw[i],
				CELL, CELL, cell % 10 * 50, cell / 10 * 50, CELL, CELL);
		}
		m_jewelMesh.render(gl);
		m_jewelMesh.endOfFrame();
		m_scoreLed.draw(getScoreX(), getScoreY(), 10, true);
		// The big-touch view is drawn only in play with a selection.
		if (shown == STATE_PLAY && m_cursorX >= 0) bigTouchJewels.draw(m_cursorX, m_cursorY);
		if (shown == STATE_GAMEOVER) m_gameOver.draw();
	}

	/**
	 * Textured quads of one texture, queued and drawn in one call the way JewelMesh draws the jewels.
	 * Anchor 0 is the top-left corner, 4 the centre.
	 */
	static class BsDrawEx {
		private static final int MAX_QUADS = 16;

		/**
		 * 12 floats per quad, for two triangles of three 2D vertices, with room for MAX_QUADS
		 * queued quads.
		 */
		private final FloatBuffer m_vertices = floatBuffer(MAX_QUADS * 12);
		private final FloatBuffer m_uvs = floatBuffer(MAX_QUADS * 12);
		private int m_quads = 0;
		private BsImage m_texture;
		private float m_texSize = TEXTURE_SIZE;

		private static FloatBuffer floatBuffer(int floats) {
			// Direct buffers in native order, as the GL10 pointer calls read them from native
			// memory.
			return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		void setTexture(int texId, float texSize) {
			setTexture(image[texId], texSize);
		}

		void setTexture(BsImage texture, float texSize) {
			m_texture = texture;
			m_texSize = texSize;
		}

		void draw(int x, int y, int sx, int sy, int sw, int sh, int anchor) {
			// Unscaled form: draws the source rectangle at its own size.
			draw(x, y, sw, sh, sx, sy, sw, sh, anchor);
		}

		void draw(int x, int y, int w, int h, int sx, int sy, int sw, int sh, int anchor) {
			// The centre anchor moves the corner back by half the size, so a 16x16 quad at (100,
			// 100) starts at (92, 92); other anchors use the top-left corner.
			if (anchor == ANCHOR_CENTER) {
				x -= w / 2;
				y -= h / 2;
			}
			// 2つの三角形、y軸は上向き
			float[] xs = { x, x + w, x + w, x, x + w, x };
			float[] ys = { y + h, y + h, y, y + h, y, y };
			float[] us = { sx, sx + sw, sx + sw, sx, sx + sw, sx };
			float[] vs = { sy + sh, sy + sh, sy, sy + sh, sy, sy };
			for (int i = 0; i < 6; i++) {
				// Writes at absolute positions by quad count, so clear only needs to reset the
				// count.
				int at = (m_quads * 6 + i) * 2;
				// y is negated to fit the projection set in Main.draw.
				m_vertices.put(at, xs[i]).put(at + 1, -ys[i]);
				// UV = pixel / sheet size, so 512 / 1024 = 0.5.
				m_uvs.put(at, us[i] / m_texSize).put(at + 1, vs[i] / m_texSize);
			}
			m_quads++;
		}

		void render(GL10 gl) {
			// Nothing is drawn without a texture, which covers a failed load, or with an empty
			// queue.
			if (m_texture == null || m_quads == 0) return;
			gl.glEnable(GL10.GL_BLEND);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texture.getName());
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_uvs);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, m_quads * 6);
		}

		void clear() {
			m_quads = 0;
		}
	}
}
