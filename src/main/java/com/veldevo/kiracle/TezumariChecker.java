/*
 * Decides whether a 9-wide board of jewel pieces still has a clearing move, and stores hint
 * positions for the first move it finds. The board arrives as packed int tables indexed by
 * (y+4)*9+x: bits 12-19 select a piece pattern, bits 20-23 hold color plus one, and bits 4-19 of
 * the id table point at the piece's origin cell. A check flood-fills connected single-cell pieces
 * into flows and attaches same-colored multi-cell pieces to them through a hash keyed by origin
 * index. It then links touching same-colored big pieces and tests each flow color by color.
 * Methods read fields both directly and through their checker argument, and init builds
 * bigBlockHash on this object, so callers pass this same checker.
 */
package com.veldevo.kiracle;

class TezumariChecker {
	/**
	 * Rebuilt by _tezumari_init and keyed by origin cell index, so each multi-cell piece has one
	 * BigBlock object, shared by every flow that reaches it.
	 */
	BigBlockHash bigBlockHash;

	/**
	 * Per-cell id words; (value & 0xffff0) >>> 4 gives the index of the piece's origin cell in
	 * jewel_map.
	 */
	int[] jewel_id = new int[126];
	/**
	 * Per-cell data words for 14 rows of 9 cells; for example 0x312000 gives pattern (0x312000 &
	 * 0xff000) >>> 12 = 18 and color ((0x312000 & 0xf00000) >>> 20) - 1 = 2.
	 */
	int[] jewel_map  = new int[126];
	/**
	 * Maps a pattern number to the number of cells its piece covers; 1 marks a single cell, and
	 * every pattern read from jewel_map must be below the table's length.
	 */
	int[] jewel_res_cnt_tbl  = new int[35];
	/**
	 * Neighbour data handed to a BigBlock through bigBlock_setBlockData before its neighbours are
	 * walked.
	 */
	byte[] jewel_neighbourgh_list = new byte[560];

	/**
	 * The default arrays are replaced by the caller's arrays; Java assigns references, so later
	 * changes the caller makes to them are seen by the next check.
	 */
	public TezumariChecker(int[] jewel_id_list, int[] jewel_no_list, int[] jewel_res_cnt, byte[] neighbour_list)
	{
		super();

		this.jewel_id = jewel_id_list;
		this.jewel_map = jewel_no_list;
		this.jewel_res_cnt_tbl = jewel_res_cnt;
		this.jewel_neighbourgh_list = neighbour_list;
	}
	
	/**
	 * Swaps in a new board between checks; flows, the flow map and the hash are rebuilt by
	 * _tezumari_init, so only these arrays need setting here.
	 */
	void tezumari_BlockIdSet(int[] jewel_id_list, int[] jewel_no_list, int[] jewel_res_cnt, byte[] neighbour_list)
	{
		jewel_id = jewel_id_list;
		jewel_map = jewel_no_list;
		jewel_res_cnt_tbl = jewel_res_cnt;
		jewel_neighbourgh_list = neighbour_list;
	}
	
	//return TRUE if there must be present no possible moves
	boolean tezumari_performCheck(TezumariChecker tezumari) {
		// Order matters: init discards the previous check, flow building fills bigBlockHash, the
		// connection pass reads only pieces already in that hash, and the final check reads both
		// flows and connections.
		_tezumari_init(tezumari);
		_tezumari_printMapDebug(tezumari);
		_tezumari_createFlows(tezumari);
		_tezumari_createBigBlockConnections(tezumari);
		tezumari.flowMap.flowMap_printDebug(tezumari.flowMap);
		_tezumari_printFlowsDebug(tezumari);
		// Returns true only when no flow can clear; on false the hint displayer holds the move
		// found.
		return _tezumari_check(tezumari);
	}

	// A checkerboard of single cells on visible rows 1 to 9 gives the most separate flows: 41.
	Flow[] flows = new Flow[41];
	/**
	 * Set by the last _tezumari_createFlows; only flows[0] to flows[flowsNum-1] describe the
	 * current board.
	 */
	int flowsNum = 0;

	/**
	 * Receives hint slots 0 to 3 for the move found, and is hidden again by every init.
	 */
	HintDisplayer hintDisplayer = new HintDisplayer();

	FlowMap flowMap = new FlowMap();
	/**
	 * Scratch marks per cell, reset at the start of each two-block and one-block test.
	 */
	NeighbourghMap neighbourghMap = new NeighbourghMap();
	
	/**
	 * Rebuilds the hash, the flow map and every flow slot, so nothing from an earlier check
	 * survives. Hints start hidden.
	 */
	public void _tezumari_init(TezumariChecker tezumari) {
		bigBlockHash = new BigBlockHash(this);
		tezumari.flowMap = new FlowMap();
		for (int flow_cnt = 0; flow_cnt < tezumari.flows.length; ++flow_cnt) {
			tezumari.flows[flow_cnt] = new Flow(tezumari);
			tezumari.flows[flow_cnt].flow_init(tezumari.flows[flow_cnt], flow_cnt);
		}
		tezumari.hintDisplayer.hintDisplayer_setVisible(tezumari.hintDisplayer, false);
	}
	
	
	// find flows, one after another, and fill their structures
	void _tezumari_createFlows(TezumariChecker tezumari) {
		// Reset so the flow indexes written into flowMap start at 0 again.
		tezumari.flowsNum = 0;
		

		// Seeds come only from rows 1 to 9; row 0 cells enter flows only as big pieces. For x = 2,
		// y = 1 the index is (1+4)*9+2 = 47, so board row y is table row y+4.
		for (int x = 0 ; x < 9; ++x) {	
			for (int y = 1; y < 10; ++y) {
				
				int jewel_map_idx = (y+4) * 9 + x;
				int pattern_sp = (jewel_map[jewel_map_idx] & 0xff000) >>> 12;
				// A cell starts a new flow only if it is a single-cell piece that no earlier fill
				// reached; otherwise it already belongs to a lower-numbered flow.
				if(
						(jewel_res_cnt_tbl[pattern_sp] == 1)
						&& (tezumari.flowMap.flowMap_getType(tezumari.flowMap, x, y) == -1) // not assigned to a flow yet
				  )
				{
					_tezumari_inflictFlow(tezumari, x, y, tezumari.flowsNum);
					tezumari.flowsNum ++;
				}
			}
		}
	}

	


	//recursive call for finding next place of flow
	void _tezumari_inflictFlow(TezumariChecker tezumari, int x, int y, int currentFlow) {

		// Marking the cell before recursing is what ends the fill: neighbours are followed only
		// while their type is still -1, so each cell is entered at most once and cycles stop.
		tezumari.flowMap.flowMap_setFlowIndex(tezumari.flowMap, x, y, currentFlow);
		tezumari.flowMap.flowMap_setType(tezumari.flowMap, x, y, 0);

		// calculate small block color index
		int originIdx = (jewel_id[(y+4)*9+x] & 0xffff0) >>> 4;
		int color = (jewel_map[originIdx] & 0xf00000) >>>  20;
		color--;
		
		tezumari.flows[currentFlow].flow_addSmallBlockOfColor(tezumari.flows[currentFlow], color, x, y);
		
		// The bounds keep x in 0 to 8 and y in 0 to 9; stepping to row 0 is allowed, but the
		// neighbour test accepts a row 0 cell only as a big piece.
		if(x > 0)
			_tezumari_recurseToNeighbourIfNeeded(tezumari, x-1, y, currentFlow);
		if(x < 8)
			_tezumari_recurseToNeighbourIfNeeded(tezumari, x+1, y, currentFlow);
		if(y > 0)
			_tezumari_recurseToNeighbourIfNeeded(tezumari, x, y-1, currentFlow);
		if(y < 9)
			_tezumari_recurseToNeighbourIfNeeded(tezumari, x, y+1, currentFlow);
	}
	
	void _tezumari_recurseToNeighbourIfNeeded(TezumariChecker tezumari, int newX, int newY, int currentFlow) {

		int jewel_map_idx = (newY+4)*9+newX;
		int pattern =  (tezumari.jewel_map[jewel_map_idx] & 0xff000) >>>  12;
		int blockNum =  jewel_res_cnt_tbl[pattern];
		// newY + 14 - 10 equals newY + 4, the table row, so a single-cell piece at y = 0 gets absY
		// 4 and counts as big.
		boolean isBigBlock = _tezumari_isBlockBig(newY + 14 - 10, pattern);
		// Single cells join the flow by recursion; big pieces are attached whatever their type,
		// because _tezumari_addBlockAndHisContacts skips pieces the flow already holds. Anything
		// else, such as a pattern with count 0, ends the fill there.
		if(tezumari.flowMap.flowMap_getType(tezumari.flowMap, newX, newY) == -1
			&& !isBigBlock
			&& (blockNum==1)
			&& newY != 0
			  )
		{
			_tezumari_inflictFlow(tezumari, newX, newY, currentFlow);
		}
		else if(isBigBlock)
		{
			int originIdx = (jewel_id[(newY+4)*9+newX] & 0xffff0) >>> 4;
			_tezumari_addBlockAndHisContacts(tezumari, originIdx, currentFlow);
		}
	}
	
	void _tezumari_addBlockAndHisContacts(TezumariChecker tezumari, int originIdx, int flowIndex) {
		// Checking this flow first ends the recursion below, since two touching same-colored
		// pieces would otherwise keep adding each other.
		BigBlock block = tezumari.flows[flowIndex].flow_searchBigBlock(tezumari.flows[flowIndex], originIdx);
		if(block == null) //if big block not present
		{
			int neighbourghCnt = 0;
			int pattern = (jewel_map[originIdx] & 0xff000) >>>  12;
			int color =(jewel_map[originIdx] & 0xf00000) >>>  20;
			color--;
			
			/*=== original id から big blockへのhash map === */
			// まだないものは登録する
			BigBlock bigStk = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, originIdx);
			if (bigStk == null)
			{
				bigStk = tezumari.bigBlockHash.bigBlockHash_add(tezumari.bigBlockHash, originIdx, color, pattern);
			}
				
			
			/*=== flow から BigBlock*/
			tezumari.flows[flowIndex].flow_addBigBlock(tezumari.flows[flowIndex], bigStk, flowIndex);
			while(true) {
				int neigh_x = 0; int neigh_y = 0;
				bigStk.bigBlock_setBlockData(tezumari.jewel_neighbourgh_list);
				// Java passes ints by value, so this call cannot update neigh_x and neigh_y; the
				// getters on the next lines read them back. Index -1 ends the list, and -2 marks
				// an entry that is skipped but still advances the counter.
				int neighbourghIdx = bigStk.bigBlock_getNeighbourgh(bigStk, neighbourghCnt, 0, neigh_x, neigh_y);
				neigh_x = bigStk.bigBlock_getNeighbourgh_x(bigStk);
				neigh_y = bigStk.bigBlock_getNeighbourgh_y(bigStk);
				if(neighbourghIdx == -1) // end of list
					break;
				if(neighbourghIdx == -2) // ignored entry
				{
					neighbourghCnt++;
					continue;
				}
				int originId = (jewel_id[neighbourghIdx] & 0xffff0) >>> 4;
				int color_ex = (jewel_map[neighbourghIdx] & 0xf00000) >>>  20;
				int pattern_ex = (jewel_map[neighbourghIdx] & 0xff000) >>>  12;
				color_ex--;

				// Only same-colored big neighbours are pulled in, so the flow gets the whole
				// same-colored group touching it; neigh_y + 4 is the table row, as in
				// _tezumari_isBlockBig.
				if(_tezumari_isBlockBig(neigh_y + 4, pattern_ex) && color == color_ex) {
					
					_tezumari_addBlockAndHisContacts(tezumari, originId, flowIndex);

				}
					

				neighbourghCnt++;
			}
		}
	}
	
	void _tezumari_createBigBlockConnections(TezumariChecker tezumari) {
		// Tries every origin index 0 to 125, so each piece in the hash is visited exactly once,
		// after all flows exist.
		for(int big_block_cnt = 0; big_block_cnt < 126; ++ big_block_cnt)
		{
			BigBlock big_block = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, big_block_cnt);

			if(big_block != null) {
				_tezumari_addBigBlockInNeighbourghhood(tezumari, big_block);
			}
		}
	}
	
	void _tezumari_addBigBlockInNeighbourghhood(TezumariChecker tezumari, BigBlock bigBlock) {
		int neigh_x = 0; int neigh_y = 0;
		int neighbourgh_cnt = 0;
		while(true) {
			bigBlock.bigBlock_setBlockData(tezumari.jewel_neighbourgh_list);
			int neighbourghIdx = bigBlock.bigBlock_getNeighbourgh(bigBlock, neighbourgh_cnt, 0, neigh_x, neigh_y);
			neigh_x = bigBlock.bigBlock_getNeighbourgh_x(bigBlock);
			neigh_y = bigBlock.bigBlock_getNeighbourgh_y(bigBlock);
			if(neighbourghIdx == -1) // end of list
				break;
			if(neighbourghIdx == -2) // ignored entry
			{
				neighbourgh_cnt++;
				continue;
			}

			int originId = (jewel_id[neighbourghIdx] & 0xffff0) >>> 4;
			int pattern = (jewel_map[neighbourghIdx] & 0xff000) >>> 12;
			int color =(jewel_map[neighbourghIdx] & 0xf00000) >>> 20;
			color--;
			
			// Links only same-colored big neighbours; the hash lookup by the neighbour's originId
			// returns the piece that covers that neighbour cell.
			if(_tezumari_isBlockBig(neigh_y + 4, pattern) && color == bigBlock.color)
			{
					bigBlock.bigBlock_addConnectedBigBlockToBlockAndConnected(bigBlock, tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, originId));
			}
			neighbourgh_cnt++;
		}
	}
	
	//find whether is possible to clear
	boolean _tezumari_check(TezumariChecker tezumari) {
		// Stops at the first flow with a move, so the hints describe that flow only; with flowsNum
		// 0 the loop is skipped and the board counts as stuck.
		for(int flow_idx = 0; flow_idx < tezumari.flowsNum; flow_idx++) {
			if(_tezumari_canClearWithinFlow(tezumari, tezumari.flows[flow_idx]))
				return false;
		}
		return true;
	}
	
	boolean _tezumari_canClearWithinFlow(TezumariChecker tezumari, Flow flow) {//find whether is possible to clear a given flow
		// Colors 0 to 4 are tried in order and the first one with a move wins. The hints fill
		// slots 0 to 3. With three small blocks the helper puts the big piece in slot 0 and the
		// smalls take 1 to 3. With two, the helper uses 0 and 1 and the smalls take 2 and 3. With
		// one, the helper uses 0 to 2 and the small takes 3.
		for(int color_idx = 0; color_idx < 5; color_idx++) {
			if(flow.blockNumofColor[color_idx] == 0) {
				continue;
			}
			// Four or more smalls of one color in the flow need no big piece; only the first four
			// are hinted.
			if(flow.blockNumofColor[color_idx] >= 4) {
				for(int i = 0; i < 4; i++) {
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, i, flow.flow_getSmallBlockOfColor(flow, color_idx, i).x, flow.flow_getSmallBlockOfColor(flow, color_idx, i).y, 0);
				}
				return true;
			}
			if(flow.blockNumofColor[color_idx] == 3) { //when have three blocks of some color let's check whether have a same colored bigblock adjacent to this flow
				if(_tezumari_canClearFlowWithThreeSmallBlocks(tezumari, flow, color_idx)) {
					for(int i = 1; i < 4; i++) {
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, i, flow.flow_getSmallBlockOfColor(flow, color_idx, i - 1).x, flow.flow_getSmallBlockOfColor(flow, color_idx, i - 1).y, 0);
					}
					return true;
				}
			}
			if(flow.blockNumofColor[color_idx] == 2) { //when have two blocks of some color let's check whether have two same bigblocks adjacent to this flow or one if in crossflow
				if(_tezumari_canClearFlowWithTwoSmallBlocks(tezumari, flow, color_idx)) {
					for(int i = 2; i < 4; i++) {
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, i, flow.flow_getSmallBlockOfColor(flow, color_idx, i - 2).x, flow.flow_getSmallBlockOfColor(flow, color_idx, i - 2).y, 0);
					}
					return true;
				}
			}
			if(flow.blockNumofColor[color_idx] == 1) {
				if(_tezumari_canClearFlowWithOneSmallBlock(tezumari, flow, color_idx)) {
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 3, flow.flow_getSmallBlockOfColor(flow, color_idx, 0).x, flow.flow_getSmallBlockOfColor(flow, color_idx, 0).y, 0);
					return true;
				}
			}
		}
		return false;
	}
	
	//if have a big block of the same color as those three smallblocks, then means we can clear them
	boolean _tezumari_canClearFlowWithThreeSmallBlocks(TezumariChecker tezumari, Flow flow, int color_idx) {	
		boolean result = false;
		// The first same-colored big piece attached to the flow is enough, and it is hinted in
		// slot 0.
		for(int big_block_cnt = 0; big_block_cnt < flow.bigBlocksNum; big_block_cnt++) {
			if(flow.bigBlocks[big_block_cnt].color == color_idx) {
				result = true;
				tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, flow.bigBlocks[big_block_cnt].bigBlock_getHintDisplayX(flow.bigBlocks[big_block_cnt]), flow.bigBlocks[big_block_cnt].bigBlock_getHintDisplayY(flow.bigBlocks[big_block_cnt]), flow.bigBlocks[big_block_cnt].pattern);
				break;
			}
		}
		return result;
	}
	
	//if have two bigblocks of same color adjacent to this flow, then we can clear
	//same if we have a neighbourgh bigblock of a color which is adjacent also to crossflow of another flow
	boolean _tezumari_canClearFlowWithTwoSmallBlocks(TezumariChecker tezumari, Flow flow, int color_idx) {
		// Clears marks left by an earlier test, so only big pieces of this color in this flow
		// leave signs.
		tezumari.neighbourghMap.neighbourghMap_reset(tezumari.neighbourghMap);
		for(int big_block_cnt = 0; big_block_cnt < flow.bigBlocksNum; big_block_cnt++) {
			BigBlock current_big_block = flow.bigBlocks[big_block_cnt];
			if(current_big_block.color == color_idx) {
				//search for connected flow
				for(int bflow_idx = 0; bflow_idx < current_big_block.connectedFlowsNum; bflow_idx++) {
					if(flow != tezumari.flows[current_big_block.connectedFlows[bflow_idx]]  && tezumari.flows[current_big_block.connectedFlows[bflow_idx]].blockNumofColor[color_idx] > 0) {
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, flow.bigBlocks[big_block_cnt].bigBlock_getHintDisplayX(current_big_block), flow.bigBlocks[big_block_cnt].bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , tezumari.flows[current_big_block.connectedFlows[bflow_idx]].flow_getSmallBlockOfColor(tezumari.flows[current_big_block.connectedFlows[bflow_idx]], color_idx, 0).x, tezumari.flows[current_big_block.connectedFlows[bflow_idx]].flow_getSmallBlockOfColor(tezumari.flows[current_big_block.connectedFlows[bflow_idx]], color_idx, 0).y, 0);
						return true;
					}
				}
				//search for big blocks adjacent to crossflow
				int neigh_x = 0; int neigh_y = 0;
				int neighbourgh_cnt = 0;
				while(true) {
					current_big_block.bigBlock_setBlockData(tezumari.jewel_neighbourgh_list);
					int neighbourghIdx = current_big_block.bigBlock_getNeighbourgh(current_big_block, neighbourgh_cnt, 0, neigh_x, neigh_y);
					neigh_x = current_big_block.bigBlock_getNeighbourgh_x(current_big_block);
					neigh_y = current_big_block.bigBlock_getNeighbourgh_y(current_big_block);
					if(neighbourghIdx == -1) // end of list
						break;
					if(neighbourghIdx == -2) // ignored entry
					{
						neighbourgh_cnt++;
						continue;
					}

					int originId = (jewel_id[neighbourghIdx] & 0xffff0) >>> 4;
					int pattern = (jewel_map[neighbourghIdx] & 0xff000) >>> 12;
					int color =(jewel_map[neighbourghIdx] & 0xf00000) >>> 20;
					color--;
					
					// Second case: the big piece borders another big piece of the same color.
					if(_tezumari_isBlockBig(neigh_y + 4, pattern) && color == current_big_block.color)
					{
							BigBlock neighbourgh_big_block = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, originId);
							tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
							tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , neighbourgh_big_block.bigBlock_getHintDisplayX(neighbourgh_big_block), neighbourgh_big_block.bigBlock_getHintDisplayY(neighbourgh_big_block), neighbourgh_big_block.pattern);
							return true;
					}
					// Third case: a cell of this flow touches the big piece. If a different big
					// piece already signed that cell or one of its four neighbours, the two pieces
					// count together. If not, this piece signs the cell for the pieces that
					// follow.
					if(tezumari.flowMap.flowMap_getFlowIndex(tezumari.flowMap, neigh_x, neigh_y) == flow.flowIdx) {
						int sign = _tezumari_twoBlocks_searchNeighboursForSign(tezumari, neigh_x, neigh_y, current_big_block.originIdx);
						if(sign != -1) {
							BigBlock near_big_block = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, sign);
							tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
							tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , near_big_block.bigBlock_getHintDisplayX(near_big_block), near_big_block.bigBlock_getHintDisplayY(near_big_block), near_big_block.pattern);
							return true;
						}
						tezumari.neighbourghMap.neighbourghMap_setSign(tezumari.neighbourghMap, neigh_x, neigh_y, current_big_block.originIdx, true);
					}
					neighbourgh_cnt++;
				}
			}
		}
		return false;
	}
	
	//looks at the given cell and its four neighbours for a sign left by another big block
	int _tezumari_twoBlocks_searchNeighboursForSign(TezumariChecker tezumari, int neigh_x, int neigh_y, int curId) {
		// Offsets check the cell itself first, then x+1, x-1, y+1 and y-1; cells outside the 9 by
		// 10 board are skipped.
		int[] search_x = {0, 1, -1, 0, 0};
		int[] search_y = {0, 0, 0, 1, -1};
		for(int i = 0; i < 5; i++) {
			int x = neigh_x + search_x[i];
			int y = neigh_y + search_y[i];
			if(x < 0 || x >= 9 || y < 0 || y >= 10)
				continue;
			int neighbourghMap_getSign = tezumari.neighbourghMap.neighbourghMap_getSign(tezumari.neighbourghMap, x, y, true);
			// A sign equal to curId was left by the same piece and -1 means no sign, so neither
			// counts.
			if(neighbourghMap_getSign != curId && neighbourghMap_getSign != -1)
				return neighbourghMap_getSign;
		}
		return -1;
	}
	
	//if have neighbourgh with at least two neighbourgh of same color (or 1 if adjacent to crossflow of other flow)
	boolean _tezumari_canClearFlowWithOneSmallBlock(TezumariChecker tezumari, Flow flow, int color_idx) {
		// Number of same-colored small blocks in other flows that this big piece still needs.
		int needed_small_blocks = 0;
		tezumari.neighbourghMap.neighbourghMap_reset(tezumari.neighbourghMap);
		for(int big_block_cnt = 0; big_block_cnt < flow.bigBlocksNum; big_block_cnt++)  {
			BigBlock current_big_block = flow.bigBlocks[big_block_cnt];
			if(current_big_block.color == color_idx) {
				// Two connected same-colored big pieces, plus this one and the flow's single
				// small, give four hints without looking further.
				if(current_big_block.connectedBlocksNum > 1) {
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1, current_big_block.bigBlock_getHintDisplayX(current_big_block.connectedBlocks[0]), current_big_block.bigBlock_getHintDisplayY(current_big_block.connectedBlocks[0]), current_big_block.connectedBlocks[0].pattern);
					tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 2, current_big_block.bigBlock_getHintDisplayX(current_big_block.connectedBlocks[1]), current_big_block.bigBlock_getHintDisplayY(current_big_block.connectedBlocks[1]), current_big_block.connectedBlocks[1].pattern);
					return true;
				}
				else {
					needed_small_blocks = 2;
				}
				// connectedBlocksNum is 0 or 1 here, so needed_small_blocks ends as 2 for no
				// connected piece and 1 for one connected piece.
				if(current_big_block.connectedBlocksNum > 0)
					needed_small_blocks = 1;

				// Example: with one connected big piece only one same-colored small block in
				// another flow is needed. This piece and its connected piece are hinted before the
				// smalls are added. With none connected, only this piece is hinted and two smalls
				// follow.
				if(current_big_block.bigBlock_getConnectedSmallBlocksTotNumOfColorExcept(tezumari, current_big_block, color_idx, flow.flowIdx) >= needed_small_blocks) {
					if(needed_small_blocks == 2) {
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
						current_big_block.bigBlock_addToHintConnectedSmalls(tezumari, current_big_block, 2, color_idx, flow.flowIdx, 1);
					}
					else {
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0, current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
						tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1, current_big_block.connectedBlocks[0].bigBlock_getHintDisplayX(current_big_block.connectedBlocks[0]), current_big_block.connectedBlocks[0].bigBlock_getHintDisplayY(current_big_block.connectedBlocks[0]), current_big_block.connectedBlocks[0].pattern);
						current_big_block.bigBlock_addToHintConnectedSmalls(tezumari, current_big_block, 1, color_idx, flow.flowIdx, 2);
					}
					return true;
				}
			}
			else {
				// Pieces of other colors skip the neighbour walk, so it runs only for same-colored
				// pieces that failed the tests above.
				continue;
			}
			
			//search for neighbourghs
			int neigh_x = 0; int neigh_y = 0;
			int neighbourgh_cnt = 0;
			while(true) {
				current_big_block.bigBlock_setBlockData(jewel_neighbourgh_list);
				int neighbourghIdx = current_big_block.bigBlock_getNeighbourgh(current_big_block, neighbourgh_cnt, 0, neigh_x, neigh_y);
				neigh_x = current_big_block.bigBlock_getNeighbourgh_x(current_big_block);
				neigh_y = current_big_block.bigBlock_getNeighbourgh_y(current_big_block);
				if(neighbourghIdx == -1) // end of list
					break;
				if(neighbourghIdx == -2) // ignored entry
				{
					neighbourgh_cnt++;
					continue;
				}

				int pattern = (jewel_map[neighbourghIdx] & 0xff000) >>> 12;

				// Only single cells of this flow touching the piece are marked; each cell keeps
				// two sign layers, first and second.
				if(!_tezumari_isBlockBig(neigh_y + 4, 
						pattern) 
						&& tezumari.flowMap.flowMap_getFlowIndex(tezumari.flowMap, neigh_x, neigh_y) == flow.flowIdx) {

					int sign_first = tezumari.neighbourghMap.neighbourghMap_getSign(tezumari.neighbourghMap, neigh_x, neigh_y, true);
					int sign_second = tezumari.neighbourghMap.neighbourghMap_getSign(tezumari.neighbourghMap, neigh_x, neigh_y, false);
					
					// A first sign means another same-colored big piece of this flow already
					// touches the same cell.
					if(sign_first != -1) {
							 BigBlock block_signed = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, sign_first);
							 // A second sign other than 0 means a third piece met at this cell,
							 // giving three big hints plus the flow's small.
							 if(sign_second != 0) {
								 BigBlock block_signed_second = tezumari.bigBlockHash.bigBlockHash_get(tezumari.bigBlockHash, sign_second);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0 , current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , block_signed.bigBlock_getHintDisplayX(block_signed), block_signed.bigBlock_getHintDisplayY(block_signed), block_signed.pattern);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 2 , block_signed_second.bigBlock_getHintDisplayX(block_signed_second), block_signed_second.bigBlock_getHintDisplayY(block_signed_second), block_signed_second.pattern);
								 return true;
							 }
							 // Otherwise the earlier piece may reach a small block of this color
							 // in another flow.
							 if(block_signed.bigBlock_getConnectedSmallBlocksTotNumOfColorExcept(tezumari, block_signed, color_idx, flow.flowIdx) > 0) {
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0 , current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , block_signed.bigBlock_getHintDisplayX(block_signed), block_signed.bigBlock_getHintDisplayY(block_signed), block_signed.pattern);
								 block_signed.bigBlock_addToHintConnectedSmalls(tezumari, block_signed, 1, color_idx, flow.flowIdx, 2);
								 return true;
							 }
							 // Or the earlier piece may have its own connected big piece;
							 // requiring that piece not to be the current one stops the same pair
							 // from being counted twice.
							 if(block_signed.connectedBlocksNum > 0 && !block_signed.bigBlock_isConnectedBigBlockPresent(block_signed, current_big_block)) {
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 0 , current_big_block.bigBlock_getHintDisplayX(current_big_block), current_big_block.bigBlock_getHintDisplayY(current_big_block), current_big_block.pattern);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 1 , block_signed.bigBlock_getHintDisplayX(block_signed), block_signed.bigBlock_getHintDisplayY(block_signed), block_signed.pattern);
								 tezumari.hintDisplayer.hintDisplayer_addHint(tezumari.hintDisplayer, 2 , block_signed.connectedBlocks[0].bigBlock_getHintDisplayX(block_signed.connectedBlocks[0]), block_signed.connectedBlocks[0].bigBlock_getHintDisplayY(block_signed.connectedBlocks[0]), block_signed.connectedBlocks[0].pattern);
								 return true;
							 }
							 // With no move found, this piece takes the cell's second sign.
							 tezumari.neighbourghMap.neighbourghMap_setSign(tezumari.neighbourghMap, neigh_x, neigh_y, current_big_block.originIdx, false);
					}	
					else {
						// An unsigned cell takes this piece as its first sign.
						tezumari.neighbourghMap.neighbourghMap_setSign(tezumari.neighbourghMap, neigh_x, neigh_y, current_big_block.originIdx, true);
					}
				}
				
				neighbourgh_cnt++;
			}
		}
		return false;
	}

	
	//debug
	void _tezumari_printFlowsDebug(TezumariChecker tezumari) { //debug
		for(int n = 0; n < tezumari.flowsNum; n++) {
			tezumari.flows[n].flow_printDebug(tezumari.flows[n]);
		}
	}
	
	//debug
	void _tezumari_printMapDebug(TezumariChecker tezumari) { //debug
		int[] data = new int[9];
		int originId[] = new int[9];
		
		// Walks all 14 table rows of 9 cells; jewel_map_idx works out to the same value as idx.
		for(int i = 0; i < 14; i++) {
			for(int j = 0; j < 9; j++) {
				int idx= i*9 + j;

				int jewel_map_idx = (i - 4 + 4) * 9 + j;
				int pattern_sp = (jewel_map[jewel_map_idx] & 0xff000) >>> 12;
				int bcnt = jewel_res_cnt_tbl[pattern_sp];



					if(bcnt == 0) {
						data[j] = -1;
						continue;
					}					
					originId[j] = (jewel_id[idx] & 0xffff0) >>> 4;
					data[j] = (jewel_map[idx] & 0xff000) >>> 12;
				
			}

		}

		// Reads each cell's color from its origin cell, the same way _tezumari_inflictFlow does.
		for(int i = 0; i < 14; i++) {
			for(int j = 0; j < 9; j++) {
				int idx = i*9 + j;
				originId[j] = (jewel_id[idx] & 0xffff0) >>> 4;
				data[j] = (jewel_map[originId[j]] & 0xf00000) >>>  20;
			}
		}
	}
	

	
	/**
	 * A piece counts as big when it covers more than one cell, or when it is a single cell on
	 * table row 4, which is board row y = 0. For example, count 1 at absY 4 gives true, count 1 at
	 * absY 5 gives false and count 0 gives false.
	 */
	boolean _tezumari_isBlockBig(int absY, int pattern)
	{
		int bnum = jewel_res_cnt_tbl[pattern];
		return (bnum == 1 && absY == 4)
				|| bnum > 1 ;
	}
	

}
