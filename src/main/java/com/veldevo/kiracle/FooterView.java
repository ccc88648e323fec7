/*
 * Singleton footer menu bar. initialize makes one Item per ItemType and gives each an icon region
 * in a shared texture atlas. setFooterType chooses which items are visible and in what order, from
 * the footer type and membership. It then appends OPTION and lays the items out in four or five
 * slots. update turns touch events into presses and fires an item's listener on release inside it,
 * and draw batches backgrounds and icons. The calls go in order: initialize, loadImage,
 * setFooterType, then update and draw each frame.
 */
package com.veldevo.kiracle;

import com.veldevo.BsSDK.BsCanvas;
import com.veldevo.BsSDK.BsFile;
import com.veldevo.BsSDK.BsImage;
import com.veldevo.BsSDK.BsLog;
import com.veldevo.BsSDK.BsTouchSynchronizer;
import com.veldevo.BsSDK.Rectangle;

import java.util.ArrayList;

class FooterView{
	//画像ID
	static final int IMG_ID_MENU_BUTTON00			= 0;
	static final int IMG_ID_MENU_BUTTON00_96		= 1;
	static final int IMG_ID_MENU_BUTTON01			= 2;
	static final int IMG_ID_MENU_BUTTON01_96		= 3;
	static final int IMG_ID_MENU_ICON_AVA			= 4;
	static final int IMG_ID_MENU_ICON_PLA			= 5;
	static final int IMG_ID_MENU_ICON_APP			= 6;
	static final int IMG_ID_MENU_ICON_SIT			= 7;
	static final int IMG_ID_MENU_ICON_OPT			= 8;
	static final int IMG_ID_MENU_ICON_REGIST		= 9;
	static final int IMG_ID_MENU_ICON_LOGIN			= 10;
	static final int IMG_ID_MENU_ICON_PROF			= 11;
	static final int IMG_ID_MENU_ICON_TWITTER		= 12;
	static final int IMG_ID_MENU_ICON_SHOP			= 13;
	static final int IMG_ID_MENU_ICON_TAKEOVER		= 14;
	static final int IMG_ID_MENU_ICON_PRIZE			= 15;
	
	// 最終タッチ時刻（連打防止用）
	public static long lFooterTouchTime = 0;
	
	/**
	 * While set, update ignores every event and returns 1000 until an up event clears it.
	 */
	public static boolean bTouchFlag = false;	//!< 連打時にタッチを無視するフラグ

	public static  enum FooterType	//!< フッタータイプ
	{
		AVATAR(0),
		NOAVATAR(1),
		SMARTPASS_AVATAR(2),
		SMARTPASS_NOAVATAR(3);
		private final int id;
		FooterType(int id){ this.id = id;}
		public int getInt(){ return id;}
	};
	
	public static enum ItemType	//!< アイテムタイプ
	{
		REGIST(0),
		LOGIN(1),
		AVATAR(2),
		PROFILE(3),
		HOWTO(4),
		APPCATALOG(5),
		SITE(6),
		OPTION(7),
		SHOP(8),
		TAKEOVER(9),
		PRIZE(10),
		MAX(11);
		private final int id;
		ItemType(int id){ this.id = id;}
		public int getInt(){ return id;}
	};
	
	/**
	 * Anchor value that makes draw treat px,py as the center of the image.
	 */
	private static final int ANCHOR_CENTER = 4;
	/**
	 * Added to the halved center y from initialize.
	 */
	private static final int ItemOffsetPosY = 369;					//!< アイテムY座標オフセット
	/**
	 * Five slots 96 apart match the 96-wide background; the four-slot table below spaces items 120
	 * apart to match the 120-wide background.
	 */
	private static final int[] ItemOffsetPosX_5 = {-192,-96,0,96,192};	//!< アイテムX座標オフセット(５つの時)
	private static final int[] ItemOffsetPosX_4 = {-180,-60,60,180};		//!< アイテムX座標オフセット(４つの時)
	private static final FooterView self = new FooterView();		//インスタンス

	private FooterType mFooterType;
	
	private int mCenterX = 0;//!< 中心座標
	private int mCenterY = 0;//!< 中心座標
	private int mTextureId = -1;//!< テクスチャID

	private Main.BsDrawEx mBsDraw = null;
	private boolean mIsMember = false;	//!< 会員かどうか

	
	private Item[] mMenuItems = null;	//!< アイテム設定
	private ArrayList<Item> mMenuDrawItems = null;	//!< 表示用フッータアイテムリスト
	
	private Rectangle mRectItemBG = null;
	private Rectangle mRectItemBGPush = null;

	private Rectangle mRectTemp = new Rectangle();

	/**
	 * Atlas regions as x, y, width, height, indexed by the IMG_ID constants, so entry order must
	 * match those constants.
	 */
	Rectangle[] TextureInfo = {
		new Rectangle(1,1,120,61),		//!< アイテム共通背景(４つの時・標準)
		new Rectangle(123,1,96,61),		//!< アイテム共通背景(５つの時・標準)
		new Rectangle(221,1,120,61),	//!< アイテム共通背景(４つの時・押下)
		new Rectangle(343,1,96,61),		//!< アイテム共通背景(５つの時・押下)

		new Rectangle(1,64,84,61),		//!< アバター
		new Rectangle(87,64,84,61),		//!< 遊び方
		new Rectangle(173,64,84,61),	//!< アプリカタログ
		new Rectangle(259,64,84,61),	//!< 告知サイト
		new Rectangle(345,64,84,61),	//!< オプション
		new Rectangle(1,127,84,61),		//!< 登録
		new Rectangle(87,127,84,61),	//!< ログイン
		new Rectangle(173,127,84,61),	//!< プロフィール
		new Rectangle(259,127,84,61),	//!< ツイッター
		new Rectangle(345,127,84,61),	//!< ショップ
		new Rectangle(87,190,84,59),	//!< 引き継ぎ
		new Rectangle(1,190,84,59)		//!< 景品コード
	};

	public static FooterView get()	//!< インスタンス取得
	{
		return self;
	}

	public void initialize( int centerX, int centerY, Main.BsDrawEx bsDraw )
	{
		// Returns before any state changes; on a first call mMenuItems stays null, so the setters
		// and setFooterType do nothing.
		if( bsDraw == null ){
			if(BsLog.isEnable()) {
				BsLog.warning("FooterView", "initialize failed.  bsDraw==null");
			}
			return;
		}

		// The given center is halved: passing 480, 800 gives 240, 400, which puts items at y 769.
		mCenterX = centerX / 2;
		mCenterY = centerY / 2;

		mBsDraw = bsDraw;

		// One Item per ItemType, indexed by getInt(); MAX is 11, so indexes 0..10 cover every real
		// type.
		mMenuItems = new Item[ItemType.MAX.getInt()];
		for( int i = 0 ; i < mMenuItems.length ; i++ ){
			mMenuItems[i] = new Item();
		}

		mMenuDrawItems = new ArrayList<Item>();
		
		setRectangle(ItemType.AVATAR,TextureInfo[IMG_ID_MENU_ICON_AVA]);
		setRectangle(ItemType.HOWTO,TextureInfo[IMG_ID_MENU_ICON_PLA]);
		setRectangle(ItemType.APPCATALOG,TextureInfo[IMG_ID_MENU_ICON_APP]);
		setRectangle(ItemType.SITE,TextureInfo[IMG_ID_MENU_ICON_SIT]);
		setRectangle(ItemType.OPTION,TextureInfo[IMG_ID_MENU_ICON_OPT]);
		setRectangle(ItemType.REGIST,TextureInfo[IMG_ID_MENU_ICON_REGIST]);
		setRectangle(ItemType.LOGIN,TextureInfo[IMG_ID_MENU_ICON_LOGIN]);
		setRectangle(ItemType.PROFILE,TextureInfo[IMG_ID_MENU_ICON_PROF]);
		setRectangle(ItemType.SHOP,TextureInfo[IMG_ID_MENU_ICON_SHOP]);
		setRectangle(ItemType.TAKEOVER,TextureInfo[IMG_ID_MENU_ICON_TAKEOVER]);
		setRectangle(ItemType.PRIZE,TextureInfo[IMG_ID_MENU_ICON_PRIZE]);

		if(BsLog.isEnable()) {
		BsLog.warning("FooterView", String.format("initialize success. mCenterX = %d mCenterY = %d", mCenterX, mCenterY));
	}
	}

	public boolean loadImage(int resId,  BsImage[] img, int texId ){
		boolean result = true;
		mTextureId = texId;
		// Creates the texture only when the slot is empty, so several callers can share one id;
		// mTextureId is stored even if loading fails.
		if( img[mTextureId] == null ){
			try{
				byte[] buf = BsFile.loadZipResource( resId );
				img[mTextureId] = BsImage.createCompressedTexture(buf, 0, buf.length);
			}
			catch( Exception e ){
				// Any exception during load or creation is logged and reported as false.
				BsLog.warning("FooterView", "CreateFooterView Texture Error" + e);
				result = false;
			}
		}
		return result;
	}

	public void setListener(ItemType type, OnFooterClickListener listener)
	{
		if(mMenuItems==null)
			return;
		
		Item item = mMenuItems[type.getInt()];
		if( item != null ) item.setListener(listener);
	}


	public void setFooterType(final FooterType type)
	{
		if(mMenuItems==null)
			return;
		
		mFooterType = type;
		int[] offsetposX = null;

		// The list is rebuilt from scratch, so calling again (as setMember does) replaces the
		// whole layout.
		mMenuDrawItems.clear();
		
		switch(mFooterType)
		{
			case AVATAR:
				if(mIsMember == true)
				{
					mMenuDrawItems.add(mMenuItems[ItemType.AVATAR.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.TAKEOVER.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.APPCATALOG.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.SITE.getInt()]);
				}
				else
				{
					mMenuDrawItems.add(mMenuItems[ItemType.REGIST.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.LOGIN.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.AVATAR.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.TAKEOVER.getInt()]);
				}
				break;
			case NOAVATAR:
				if(mIsMember == true)
				{
					mMenuDrawItems.add(mMenuItems[ItemType.TAKEOVER.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.APPCATALOG.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.SITE.getInt()]);
				}
				else
				{
					mMenuDrawItems.add(mMenuItems[ItemType.REGIST.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.LOGIN.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.TAKEOVER.getInt()]);
					mMenuDrawItems.add(mMenuItems[ItemType.APPCATALOG.getInt()]);

				}
				break;
			case SMARTPASS_AVATAR:
				mMenuDrawItems.add(mMenuItems[ItemType.PROFILE.getInt()]);
				mMenuDrawItems.add(mMenuItems[ItemType.HOWTO.getInt()]);
				mMenuDrawItems.add(mMenuItems[ItemType.APPCATALOG.getInt()]);
				break;
			case SMARTPASS_NOAVATAR:
				mMenuDrawItems.add(mMenuItems[ItemType.HOWTO.getInt()]);
				mMenuDrawItems.add(mMenuItems[ItemType.APPCATALOG.getInt()]);
				mMenuDrawItems.add(mMenuItems[ItemType.SITE.getInt()]);
				break;
			default:break;
		}
		
		// OPTION always comes last, which makes four or five items: NOAVATAR for a member gives
		// TAKEOVER, APPCATALOG, SITE, OPTION and uses the four-slot layout.
		mMenuDrawItems.add(mMenuItems[ItemType.OPTION.getInt()]);
		
		if(mMenuDrawItems.size() == 4)
		{
			offsetposX = ItemOffsetPosX_4;
			mRectItemBG = TextureInfo[IMG_ID_MENU_BUTTON00];
			mRectItemBGPush = TextureInfo[IMG_ID_MENU_BUTTON01];
		}
		else
		{	//5個のとき
			offsetposX = ItemOffsetPosX_5;
			mRectItemBG = TextureInfo[IMG_ID_MENU_BUTTON00_96];
			mRectItemBGPush = TextureInfo[IMG_ID_MENU_BUTTON01_96];
		}
		
		int cnt = 0;
		for(Item item : mMenuDrawItems )
		{
			if(item != null)
			{
				// Four items with a center x of 240 land at x 60, 180, 300 and 420.
				item.setPos(mCenterX + offsetposX[cnt], mCenterY + ItemOffsetPosY);
				cnt++;
			}
		}
	}
	
	public void setMember(boolean b)
	{
		// Lays the footer out again only when membership actually changes, reusing the current
		// footer type.
		if(mIsMember == b)
			return;
		mIsMember = b;
		setFooterType(mFooterType);
	}

	/**
	 * Returns the clicked item's index in the visible list, 1000 while presses are suppressed, or
	 * -1 otherwise.
	 */
	public int update(final int x, final int y, int down_nodown_up)
	{
		int countItem = -1;
		if(mMenuDrawItems == null)
			return countItem;
		
		if( bTouchFlag == true ){
			if( BsTouchSynchronizer.isUpEvent(down_nodown_up) ){
				bTouchFlag = false;
			}
			// 1000 marks the touch as swallowed, both here and on a rejected press.
			return 1000;
		}

		int cnt = mMenuDrawItems.size();
		for(int i = 0 ; i < cnt ; i++)
		{
			Item item = mMenuDrawItems.get(i);
			if( item == null ){
				continue;
			}
			
			if(BsTouchSynchronizer.isDownEvent(down_nodown_up) == true)
			{
				if(item.isContain(x,y) == true)
				{
					// 連打防止.
					if( lFooterTouchTime >= System.currentTimeMillis() - 1000 ){
						bTouchFlag = true;
						return 1000;
					}
					
					// Selected marks where the press started; focus shows the pushed background.
					item.setSelected(true);
					item.setFocus(true);
					lFooterTouchTime = System.currentTimeMillis();
				}
			}
			else if(BsTouchSynchronizer.isUpEvent(down_nodown_up))
			{
				// Focus and selection are cleared on each item visited, up to the clicked one.
				item.setFocus(false);
				if(item.isSelected() == true)
				{
					if(item.isContain(x,y) == true)
					{
						// A click needs the release inside the same item that was pressed; the
						// listener runs before every item is reset.
						countItem = i;
						item.doListener();
						unselectedAll();
						return countItem;	//!< 複数反応防止.
					}
					// Release outside the pressed item cancels the press without a click.
					item.setSelected(false);
				}
			}
			else if(BsTouchSynchronizer.isMoveEvent(down_nodown_up) == true )
			{
				if( item.isSelected() == true )
				{
					// Dragging off a pressed item drops the pushed look and dragging back restores
					// it; selection is kept, so releasing inside still clicks.
					item.setFocus(item.isContain(x, y));
				}
			}
		}
		
		return countItem;
	}
	
	public void draw()
	{
		if(mMenuDrawItems == null || mBsDraw == null || mTextureId == -1){
			if(BsLog.isEnable()) {
			BsLog.warning("FooterView", "draw() mMenuDrawItems==null || mBsDrawEx==null || mTextureId==-1 ");
		}
			return;
		}
		// Every item draws from one atlas texture bound once, so backgrounds and icons go out in
		// one batch.
		mBsDraw.setTexture(mTextureId, 512.0f);
		
		for(Item item :mMenuDrawItems )
		{
			if(item != null)
				item.draw();
		}

		mBsDraw.render(BsCanvas.getGL());
		// Clearing the batch after rendering keeps the next frame from drawing these items twice.
		mBsDraw.clear();
	}
	
	private void setRectangle(ItemType itemType,Rectangle rect)
	{
		if(mMenuItems==null)
			return;
		if(rect==null)
			return;
		
		Item item = mMenuItems[itemType.getInt()];
		if( item != null )
		item.setRectangle(rect);
	}
	
	private void unselectedAll()
	{
		for(Item item : mMenuDrawItems )
		{
			if(item != null)
			{
				item.setFocus(false);
				item.setSelected(false);
			}
		}
	}
	
	/**
	 * One footer button. It uses the view's shared background rects, draw batcher and temp
	 * rectangle, so it can draw only after initialize and setFooterType.
	 */
	class Item{

		 ItemType type;

		 boolean isSelected = false;
		 boolean isFocus = false;
		 int px = 0;//!< 座標
		 int py = 0;//!< 座標
		 
		 /**
		  * While null, the item neither draws nor reacts to touches.
		  */
		 Rectangle rect = null;
		 
		 OnFooterClickListener listener = null;
		 
		 public Item()
		 {
			 
		 }
		 
		 public void draw()
		 {
			 if(rect!=null)
			 {
				 if(isFocus==true)
				 {
					 // Pushed or normal background first, then the icon on top at the same center.
					 mBsDraw.draw(px,
							 py,
							 mRectItemBGPush.x,mRectItemBGPush.y,
							 mRectItemBGPush.w,mRectItemBGPush.h,
							 ANCHOR_CENTER);
				 }
				 else
				 {
					 mBsDraw.draw(px,
							 py,
							 mRectItemBG.x,mRectItemBG.y,
							 mRectItemBG.w,mRectItemBG.h,
							 ANCHOR_CENTER);
				 }
				 mBsDraw.draw(px,
						 py,
						 rect.x,rect.y,
						 rect.w,rect.h,
						 ANCHOR_CENTER);
			 }
		 }
		 
		public boolean isContain(int x, int y)	//!< タッチ判定
		 {
			 boolean isContain = false;
			 
			 if(rect != null)
			 {
				 // Hit box centered on px,py using the icon size, edges inclusive: an 84x61 icon
				 // at (60,769) covers x 18..102 and y 739..800.
				 mRectTemp.set(px-(rect.w >> 1),py-(rect.h >> 1),rect.w,rect.h);
				 if( (x >= mRectTemp.x) && (x <= (mRectTemp.x + mRectTemp.w)) )
				 {
					 // X範囲内
					 if( (y >= mRectTemp.y) && (y <= (mRectTemp.y + mRectTemp.h)) )
					 {
						 isContain = true;
					 }
				 }
			 }
			 return isContain;
		 }
		 
		 public void doListener()
		 {
			 if(listener!=null)
			 {
				 listener.onClick();
			 }
		 }
		 
		public void setType(ItemType type)	//!< タイプ設定
		 {
			 this.type = type;
		 }
		 
		public void setRectangle(Rectangle rect)	//!< 領域（ＵＶ）設定
		 {
			 this.rect = rect;
		 }
		 
		public void setListener(OnFooterClickListener listener)	//!< クリックリスナー設定
		 {
			 this.listener = listener;
		 }
		 public void setPos(int x,int y)	//!< 座標設定
		 {
			 px = x;
			 py = y;
		 }

		 public void setSelected(boolean b)	//!< 選択状態設定
		 {
			 isSelected = b;
		 }

		 public void setFocus(boolean b)	//!< フォーカス
		 {
			isFocus = b;
		 }

		public boolean isSelected()
		{
			return isSelected;
		}
	}

}
