/*
 * Describes one flow: up to 20 BigBlocks, a count of small blocks for each of 5 colors, and the
 * positions of the first four small blocks of each color as samples. Every method takes the Flow
 * as an explicit self argument instead of using this. flow_init resets only flowIdx and the color
 * counts, so bigBlocksNum and stored samples carry over.
 */
package com.veldevo.kiracle;

class Flow {

    int[] blockNumofColor;
    int bigBlocksNum;
    BigBlock[] bigBlocks;
    XYCoord[][] smallBlockSample;	//色別に、画像用に位置を４つまで保つ。
    int flowIdx;

    public Flow( TezumariChecker tezumari )
    {
        blockNumofColor = new int[5];
        bigBlocks = new BigBlock[20];
        smallBlockSample = new XYCoord[5][4];
        flowIdx = 0;
        for( int i = 0; i < 5; i++ )
        {
            blockNumofColor[i] = 0;
        }

        for( int i = 0; i < 20; i++ )
        {
            // These placeholder blocks count as absent while bigBlocksNum is 0; flow_addBigBlock
            // overwrites them in order.
            bigBlocks[i] = new BigBlock(tezumari);
        }

        bigBlocksNum = 0;
        for ( int i = 0; i < 5; ++ i){
            for (int j = 0; j < 4; j ++){
                smallBlockSample[i][j] = new XYCoord();
            }
        }
    }
    //originIdx が一致する BigBlock を探す
    BigBlock flow_searchBigBlock( Flow self, final int originIdx )
    {
        int i = 0;
        // A count of -1 is treated as an empty list.
        if(self.bigBlocksNum == -1){self.bigBlocksNum = 0;}
        for( i = 0; i < self.bigBlocksNum; i++ ){
            // Linear search that returns the first match, or null when nothing matches.
            if( self.bigBlocks[i].originIdx == originIdx ){
                return self.bigBlocks[i];
            }
        }
        return null;
    }

    //初期化して色別ブロック数は０
    void flow_init( Flow self, int flow_idx )
    {
        self.flowIdx = flow_idx;
        for( int i = 0; i < 5; i++ )
        {
            self.blockNumofColor[i] = 0;
        }
    }

    //Flowオブジェクトに BigBlock を追加する
    void flow_addBigBlock( Flow self, BigBlock addition , int flow_idx)
    {
        if(self.bigBlocksNum == -1){self.bigBlocksNum = 0;}
        // Additions past 20 are dropped, and the dropped block is not registered with the flow.
        if( self.bigBlocksNum < 20 )
        {
            self.bigBlocks[self.bigBlocksNum] = addition;

            //追加した BigBlock にこの流れを登録。
            self.bigBlocks[self.bigBlocksNum].bigBlock_addConnectedFlow( self.bigBlocks[self.bigBlocksNum], flow_idx );
            self.bigBlocksNum++;
        }
    }

    void flow_addSmallBlockOfColor( Flow self, int color, int x, int y)
    {
        // The count keeps rising past 4 so it reflects the true total, but only the first four
        // positions are stored; a sixth block of one color raises the count to 6 and writes
        // nothing.
        if( self.blockNumofColor[color] < 4)
        {
            self.smallBlockSample[color][self.blockNumofColor[color]].x = x;
            self.smallBlockSample[color][self.blockNumofColor[color]].y = y;
        }
        self.blockNumofColor[color]++;
    }

    XYCoord flow_getSmallBlockOfColor( Flow self, int color, int num )
    {
        // num must be 0..3; entries at or above the color's count may hold values from before
        // flow_init.
        return self.smallBlockSample[color][num];
    }

    void flow_printDebug( Flow self )
    {
        //----------
        //BigBlockを出力
        //----------
        for( int i = 0; i < self.bigBlocksNum; i++ )
        {
            // A NullPointerException from one block is swallowed so the remaining blocks still
            // print.
            try {self.bigBlocks[i].bigBlock_printDebug(self.bigBlocks[i]);}
            catch(NullPointerException e){}
        }

        for( int i = 0; i < 5; i++ )
        {
        }

    }

}
