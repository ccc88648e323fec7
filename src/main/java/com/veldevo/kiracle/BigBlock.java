/*
 * Holds one big block on a board nine cells wide: its origin index, pattern, colour, up to five
 * connected flow IDs and up to two linked big blocks. Its origin index counts four rows above the
 * visible board, so y is stored as originIdx/9 minus 4. bigBlock_getNeighbourgh looks up a
 * per-pattern offset, turns it into board x/y, and leaves them in output_x/output_y for the _x/_y
 * getters, so those getters must be read right after that call. Linking spreads recursively to the
 * partners' partners while each block has room for two. The flow methods read small-block counts
 * and sample positions from TezumariChecker.flows.
 */
package com.veldevo.kiracle;

class BigBlock
{

	/** **********************************************
	大ブロック
	-connectedFlowsNum:  −1は初期状態を示す。接続フローが0のときもある
	 *********************************************** */
	int[] connectedFlows; //  接続したフローのID 5こまで
	/**
	 * Starts at 0 in the constructor and in bigBlock_init, but bigBlock_addConnectedFlow also
	 * accepts -1 as empty.
	 */
	int connectedFlowsNum; // 接続フロー数
	/**
	 * Five slots exist, but only the first two are ever filled, because every add checks
	 * connectedBlocksNum < 2.
	 */
	BigBlock[] connectedBlocks; // 同フローに接続したビッグブロック 2こまで
	int connectedBlocksNum; // 接続しているビッグブロック数
	int color; // このビッグブロックからのびるフローのステータス
	/**
	 * -1 means unset, which BigBlockHash.bigBlockHash_get reports as null. For example, originIdx
	 * 49 gives x = 49%9 = 4 and y = 49/9-4 = 1.
	 */
	int originIdx; // 基準位置のインデックス
	int pattern; // ピース・マトリクスのパターン
	/**
	 * Written only when bigBlock_getNeighbourgh finds a cell inside the board; otherwise it keeps
	 * the previous result.
	 */
	int output_x;
	int output_y;
	/**
	 * Read as 16 entries per pattern at pattern*16+hand; bigBlock_setBlockData can swap in another
	 * array.
	 */
	byte jewel_neighbourgh_list[] = new byte[560]; // パターンごとの近傍データ

	/**
	 * The tezumari argument is not read; flow slots start at -1, and originIdx starts at -1 so the
	 * block counts as unregistered.
	 */
	public BigBlock(TezumariChecker tezumari)
	{
		this.connectedFlows = new int[5];
		this.connectedBlocks = new BigBlock[5];

		for (int i = 0; i < 5; i++)
		{
			this.connectedFlows[i] = -1;
		}
		this.connectedFlowsNum = 0;
		this.connectedBlocksNum = 0;
		this.color      = 0;
		this.originIdx  = -1;
		this.pattern    = 0;
		this.output_x = 0;
		this.output_y = 0;
		for (int i = 0; i < 560; i++)
		{
			this.jewel_neighbourgh_list[i] = 0;
		}
	}
	
	/** ******************************************************************************
	接続数を初期化する
	 ****************************************************************************** */
	void bigBlock_init(BigBlock b)
	{
		// Only the counts are reset; old flow IDs and block references stay in the arrays until
		// new adds overwrite them.
		b.connectedBlocksNum = 0;
		b.connectedFlowsNum = 0;
	}
	/** ******************************************************************************
	近傍データの配列を設定する（コピーせず参照を保持する）
	 ****************************************************************************** */
	void bigBlock_setBlockData(byte data_list[])
	{
		// The caller's array is kept by reference, so later writes to it are seen here and the
		// block's own 560-byte array is dropped.
		this.jewel_neighbourgh_list = data_list;
	}
	/** ******************************************************************************
	ヒント表示位置をoriginIdxから計算する
	 ****************************************************************************** */
	int bigBlock_getHintDisplayX(BigBlock b)
	{
		// Unlike bigBlock_getOriginX, this has no per-pattern column shift.
		return b.originIdx % 9;
	}
	int bigBlock_getHintDisplayY(BigBlock b)
	{
		return b.originIdx / 9 - 4;
	}
	
	/** ******************************************************************************
	基準位置のX座標
	-盤面は9x10マスなので，originIdx添字に注意する
	-パターン32,33,34は左にはみ出す分だけ補正する
	 ****************************************************************************** */
	int bigBlock_getOriginX(BigBlock b)
	{
		// Patterns 32 and 33 move the origin two columns left and 34 one column; for example
		// originIdx 20 with pattern 32 gives 20%9-2 = 0.
		if (b.pattern == 32 || b.pattern == 33)
		{
			return b.originIdx % 9 - 2;
		}
		else if (b.pattern == 34)
		{
			return b.originIdx % 9 - 1;
		}
		else
		{
			return b.originIdx % 9;
		}
	}
	int bigBlock_getOriginY(BigBlock b)
	{
		return b.originIdx / 9 - 4;
	}
	
	/** ******************************************************************************
	近傍ブロックの位置を求める
	-neighbourghXYは十の位がX，一の位がYのオフセット（1起点），-2は終端
	-isbmap == 0ならハッシュ用（Y+4）のインデックス，それ以外はブロックマップのインデックスを返す
	-終端なら-1，盤面外なら-2を返す
	 ****************************************************************************** */
	int bigBlock_getNeighbourgh(BigBlock b, int hand, int isbmap, int out_x, int out_y)
	{
		// Patterns with pattern%7 == 1 (1, 8, 15, ...) and pattern 27 use fixed tables. In each
		// entry the tens digit is the x offset and the ones digit the y offset, both 1-based, and
		// -2 ends the list. A hand past the end of a table throws ArrayIndexOutOfBoundsException.
		final int EXCEPT_PATTERN = 7;
		int        neighbourghXY;
		if( b.pattern % EXCEPT_PATTERN == 1)
		{
			neighbourghXY = (new int[]{/*11*/1,/*12*/12,/*21*/21,/*22*/-2})[hand];
		}
		else if (b.pattern == 27)
		{
			neighbourghXY = (new int[]{/*11*/10,/*12*/20,/*13*/30,/*14*/40,/*21*/51,/*22*/52,/*23*/53,/*24*/54,/*31*/45,/*32*/35,/*33*/25,/*34*/15,/*41*/4,/*42*/3,/*43*/2,/*44*/1,/*51*/22,/*52*/23,/*53*/32,/*54*/33,/*end*/-2})[hand];
		}
		else
		{
			// パターンごとに16件ずつ並んだ近傍データを参照
			neighbourghXY = b.jewel_neighbourgh_list[b.pattern * 16 + hand];
		}
		if( neighbourghXY == -2)
		{
			return -1;
		}
		else
		{
			// Example: origin x 3, y 2, entry 12 gives x = 3+1-1 = 3 and y = 2+2-1 = 3; entry 1
			// means one column left on the same row.
			int x = bigBlock_getOriginX(b) + neighbourghXY/10 -1;
			int y = bigBlock_getOriginY(b) + (neighbourghXY%10) -1;
			// A cell off the board returns -2 and leaves output_x/output_y unchanged.
			if( x < 0 || 9 <= x )
			{
				return -2;
			}
			if( y < 0 || 10 <= y )
			{
				return -2;
			}
			b.output_x = x;
			b.output_y = y;
			if( isbmap == 0 )
			{
				// isbmap 0 adds back the four hidden rows so the result matches originIdx
				// indexing; x 3, y 3 gives 66 here against 30 below.
				return (y+4)*9 + x;
			}
			else
			{
				return y*9 + x;
			}
		}
		
	}
	int bigBlock_getNeighbourgh_x(BigBlock b)
	{
		return b.output_x;
	}
	int bigBlock_getNeighbourgh_y(BigBlock b)
	{
		return b.output_y;
	}
	/** ******************************************************************************
	接続フローを追加する
	 ****************************************************************************** */
	void bigBlock_addConnectedFlow(BigBlock b, int flow)
	{
		// Also takes -1 as an empty list, even though the constructor sets 0.
		if (b.connectedFlowsNum == -1)
		{
			b.connectedFlowsNum = 0;
		}
		// A sixth flow is dropped without notice, and a flow added twice is stored twice.
		if (b.connectedFlowsNum < 5) // BigBlock.connectedFlow[0...4]ある
		{
			b.connectedFlows[b.connectedFlowsNum] = flow;
			b.connectedFlowsNum++;
		}
	}
	/** ******************************************************************************
	指定フロー以外の接続フローにある指定色の小ブロック数の合計
	 ****************************************************************************** */
	int bigBlock_getConnectedSmallBlocksTotNumOfColorExcept(TezumariChecker tezumari, BigBlock b, int color, int exceptFlowIdx)
	{
		int bflowIdx;
		int total_small_blocks = 0;

		// Sums blockNumofColor[color] over each connected flow except exceptFlowIdx; a flow stored
		// twice is counted twice.
		for (bflowIdx = 0; bflowIdx < b.connectedFlowsNum; bflowIdx++)
		{
			if (exceptFlowIdx != b.connectedFlows[bflowIdx])
			{
				total_small_blocks += tezumari.flows[b.connectedFlows[bflowIdx]].blockNumofColor[color];
			}
		}
		return total_small_blocks;
	}
	/** ******************************************************************************
	大ブロック同士を接続し，接続先の大ブロックにも再帰的に接続を広げる
	 ****************************************************************************** */
	void bigBlock_addConnectedBigBlockToBlockAndConnected(BigBlock baseBigBlock, BigBlock connectedBigBlock)
	{
		int bcnt;

		// The self check and the already-linked check are what stop the mutual recursion below
		// from looping.
		if (baseBigBlock == connectedBigBlock)
			return;
		if (bigBlock_isConnectedBigBlockPresent(baseBigBlock, connectedBigBlock))
			return;

		// 接続する
		bigBlock_addConnectedBlockDirect(baseBigBlock, connectedBigBlock);
		// 空きがあれば接続先の接続ブロックもつなぐ
		if( baseBigBlock.connectedBlocksNum < 2 )
		{
			// While the base block has room, it also links the new partner's own partners, so a
			// chain A–B–C also links A to C.
			for( bcnt = 0; bcnt < 2 && connectedBigBlock.connectedBlocks[bcnt] != null; bcnt++ )
			{
				bigBlock_addConnectedBigBlockToBlockAndConnected(
						baseBigBlock, connectedBigBlock.connectedBlocks[bcnt] );
			}
		}
		// 逆方向も接続する
		if( connectedBigBlock.connectedBlocksNum <  2 )
		{
			// The reverse link calls back into this method, and the presence check there stops it
			// from starting over here.
			bigBlock_addConnectedBigBlockToBlockAndConnected(connectedBigBlock, baseBigBlock );
		}
		// 既に接続済みの大ブロックにも接続先をつなぐ
		for( bcnt = 0; bcnt < 2 && baseBigBlock.connectedBlocks[bcnt] != null; bcnt++ )
		{
			// Existing partners of the base with room are also linked to the new block.
			if( baseBigBlock.connectedBlocks[bcnt] != connectedBigBlock )
			{
				if( baseBigBlock.connectedBlocks[bcnt].connectedBlocksNum < 2 )
				{
					bigBlock_addConnectedBigBlockToBlockAndConnected(
							baseBigBlock.connectedBlocks[bcnt],connectedBigBlock);
				}
			}
		
		}
	}
	/** ******************************************************************************
	connectedBlocksの空きに直接加える（最大2つ）
	 ****************************************************************************** */
	void bigBlock_addConnectedBlockDirect(BigBlock baseBigBlock, BigBlock connectedBigBlock)
	{
		// Once two links are held, further blocks are ignored without notice.
		if(baseBigBlock.connectedBlocksNum < 2)
		{
			baseBigBlock.connectedBlocks[baseBigBlock.connectedBlocksNum] = connectedBigBlock;
			baseBigBlock.connectedBlocksNum++;
		}
	}
	/** ******************************************************************************
	既に接続済みか調べる
	 ****************************************************************************** */
	boolean bigBlock_isConnectedBigBlockPresent(BigBlock baseBigBlock,BigBlock connectedBigBlock)
	{
		int bcnt;
		boolean c = false;
		// Scans only the filled slots, up to connectedBlocksNum.
		for(bcnt=0;bcnt<baseBigBlock.connectedBlocksNum;bcnt++)
		{
			if(baseBigBlock.connectedBlocks[bcnt] == connectedBigBlock)
			{
				c = true;
				break;
			}
		}
		return c;
	}
	/** ******************************************************************************
	指定フロー以外の接続フローにある指定色の小ブロックを，addnum個までヒントに追加する
	 ****************************************************************************** */
	void bigBlock_addToHintConnectedSmalls(TezumariChecker tezumari, BigBlock b, int addnum, int color, int excludeFlowIdx, int hintIdx)
	{
		int small_block_cnt;
		
		small_block_cnt = 0;

		// Hints go to consecutive indices from hintIdx using each flow's smallBlockSample
		// positions. The count is checked after it is raised, so an addnum of 0 or less never
		// matches and every matching block is added.
		for (int bflowIdx = 0; bflowIdx < b.connectedFlowsNum; bflowIdx++)
		{
			if (excludeFlowIdx != b.connectedFlows[bflowIdx])
			{
				for (int bbidx = 0; bbidx < tezumari.flows[b.connectedFlows[bflowIdx]].blockNumofColor[color]; bbidx++)
				{
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, hintIdx++, 
										tezumari.flows[b.connectedFlows[bflowIdx]].smallBlockSample[color][bbidx].x,
										tezumari.flows[b.connectedFlows[bflowIdx]].smallBlockSample[color][bbidx].y,
										0);
					small_block_cnt++;
					if (small_block_cnt == addnum)
						return;
				}
			}
		}
	}
	/** ******************************************************************************
	デバッグ出力
	* ****************************************************************************** */
	void bigBlock_printDebug(BigBlock b)
	{
		if (b.color >= 0 && b.color > 9)
			;
		if (b.pattern >= 0 && b.pattern > 9)
			;
		if (b.originIdx >= 0 && b.originIdx > 9)
			;
		for (int i = 0; i < 5; i++)
		{
			if (b.connectedFlows[i] >= 0 && b.connectedFlows[i] > 9)
				;
		}
		for (int i = 0; i < 2; i++)
		{
			if (b.connectedBlocks[i] != null && b.connectedBlocks[i].originIdx >= 0 && b.connectedBlocks[i].originIdx > 9)
				;
		}
		System.out.println("]");
	}

}
