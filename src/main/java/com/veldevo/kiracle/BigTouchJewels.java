/*
 * Animates and draws an enlarged view of the jewel at the cursor and its four direct neighbours,
 * moving the drawn size between 48 and 88 pixels by 15 on each animate call. setAnimation starts
 * from the opposite end and setToFinishedState jumps straight to the end. collisionCheck tests a
 * touch against the scaled rectangle of one of those cells, using the same offsets as draw. Board
 * contents, image tables and screen offsets come from Main.
 */
package com.veldevo.kiracle;

class BigTouchJewels
{
	private final int MAX_SIZE = 88;
	public static final int ANIM_REDUCE  = 1;
	public static final int ANIM_ENLARGE = 0;
	public static final int ANIM_SPEED   = 15;
	/**
	 * Offsets for right, down, left, up, then the cursor cell itself, in the order draw visits
	 * them.
	 */
	private static final int dx[] = {  1,  0, -1, 0, 0 };
	private static final int dy[] = {  0,  1,  0,-1, 0 };
	int drawflag = 0;
	int size = 48;
	int animState = ANIM_REDUCE;	// 初期状態は縮小
	
	public void setFlag(int flag)
	{
		drawflag = flag;
	}
	public int getFlag()
	{
		return drawflag;
	}
	
	public int getSize()
	{
		return size;
	}

	public void setToFinishedState(int animOption)
	{
		if(animOption == ANIM_ENLARGE)
			size = MAX_SIZE;		
		else if(animOption == ANIM_REDUCE)
			size = 48;
		
		animState = animOption;
	}
	
	/**
	 * Example while enlarging: 48 → 63 → 78 → 93, clamped to 88; reducing mirrors this down to 48.
	 */
	public void animate()
	{
		switch(animState)
		{
		case ANIM_ENLARGE:
			size += ANIM_SPEED;
			if(size >= MAX_SIZE)
			{
				size = MAX_SIZE;
			}
			break;
		case ANIM_REDUCE:
			size -= ANIM_SPEED;
			if(size <= 48)
			{
				size = 48;
			}
			break;
		default:
			break;
		}
	}

	public void setAnimation(int animOption)
	{
		if(animOption == ANIM_ENLARGE)
			size = 48;
		else if(animOption == ANIM_REDUCE)
			size = MAX_SIZE;
		animState=animOption;
	}

	public boolean collisionCheck(int cur_x, int cur_y, int pl_x, int pl_y, int touch_x, int touch_y)
	{
		int x    = cur_x + pl_x;
		int addx = -1;
		// At size 88 the offset is -60 for the left cell, -20 for the centre and +20 for the
		// right, so the centre cell stays centred on its 48-pixel slot.
		if (pl_x == -1)
			addx = (48-size)*3/2;
		else if (pl_x == 0)
			addx = (48-size)/2;
		else
			addx = (size-48)/2;
		// 横方向のタッチ座標を補正
		int tmpx = Main.get().getGameDefBlockPosX() + Main.get().getJewelDispX() + x*48 + addx;
		int y    = cur_y + pl_y;
		int addy = -1;
		if (pl_y == -1)
			addy = (48-size)*3/2;
		else if (pl_y == 0)
			addy = (48-size)/2;
		else
			addy = (size-48)/2;
		
		// 縦方向のタッチ座標を補正
		int tmpy = Main.get().getGameDefBlockPosY() + (y*48-8) - 192 + addy;
		// The bounds are strict, so a touch exactly on an edge does not count as a hit.
		if( touch_x > tmpx && touch_x < tmpx+size &&
			touch_y > tmpy && touch_y < tmpy+size )
		{
			return true;
		}
		return false;
	}
	
	public void draw(int cursor_x, int cursor_y)
	{
		// Nothing is drawn when the flag is 0 or the size is at its resting value of 48.
		if(drawflag == 0)
			return;
		if(size == 48)
			return;
		int jewel_res_offset_tbl[] = Main.jewel_res_offset_tbl;
		int jewel_map[] = Main.jewel_map;
		int jewel_res_cnt_tbl[] = Main.jewel_res_cnt_tbl;
		for(int i=0;i<5;i++)
		{
			int dtx = dx[i];
			int dty = dy[i];
			int x = cursor_x + dtx;
			int y = cursor_y + dty;

			// Only columns 0–8 and rows 5–13 are drawn; neighbours outside them are skipped.
			if( x >= 0 &&  x < 9 && y >= 5 && y < 14 )
			{
				int addx, addy;
				if (dtx == -1)
					addx = (48-size)*3/2;
				else if (dtx == 0)
					addx = (48-size)/2;
				else
					addx = (size-48)/2;
				
				if (dty == -1)
					addy = (48-size)*3/2;
				else if (dty == 0)
					addy = (48-size)/2;
				else
					addy = (size-48)/2;
				
				
				int idx = y*9+x;
				if(jewel_map[idx] != 0)
				{
					// The pattern sits in bits 12–19 of the map value and the image id in bits
					// 4–11.
					int pattern = (jewel_map[idx] & 0x0FF000) >>> 12;
					int img_id = (jewel_map[idx] & 0x0FF0) >>> 4;
					int bNum = jewel_res_cnt_tbl[pattern];
					// 小さい宝石のみ拡大表示する
					if (Main.image[Main.IMG_JEWEL] != null &&
							bNum == 1 )
					{
						// The sprite sheet has 10 cells per row on a 50-pixel pitch, and the first
						// image id is 1, hence the -1.
						int x_img = (jewel_res_offset_tbl[pattern]+(img_id-1))%10;
						int y_img = (jewel_res_offset_tbl[pattern]+(img_id-1))/10;
					
						Main.get().drawScaledImage(Main.image[Main.IMG_JEWEL], Main.get().getGameDefBlockPosX() + Main.get().getJewelDispX() + x*48 + addx, Main.get().getGameDefBlockPosY() + (y*48-8) - 192 + addy, size, size, x_img*50+0, y_img*50+0, 48,48, 0, 0 );
					}
				}
			}
		}
	}
}
