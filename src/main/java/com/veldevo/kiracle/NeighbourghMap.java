/*
 * Keeps a 9 by 10 grid where each cell packs two small ids: the first in the low byte and the
 * second in the next byte. A cell value of -1 marks an unset cell, and reading it gives -1 for
 * either id.
 */
package com.veldevo.kiracle;

class NeighbourghMap {
	
	int[][] m_NeighMapData;
	
	public NeighbourghMap() {
		
		m_NeighMapData = new int[9][10];
		for (int i = 0; i < 9; ++i){
			for (int j = 0; j < 10; ++j){
				m_NeighMapData[i][j] = 0;	
			}		
		}			
	}
	
	void neighbourghMap_reset(NeighbourghMap space){
		
		for (int i = 0; i < 9; ++i){
			for (int j = 0; j < 10; ++j){
				space.m_NeighMapData[i][j] = -1;	
			}		
		}
	}
					
	void neighbourghMap_setSign(NeighbourghMap space,int x, int y, int originId,boolean firstOrSecond){
		
			if (firstOrSecond == true){
				space.m_NeighMapData[x][y] = originId;	
			}else{
				// Setting the first id overwrites the whole cell, so set it before ORing in the
				// second. For example, first 3 then second 5 gives 3 | 1280 = 1283.
				space.m_NeighMapData[x][y] |= (originId << 8);
			}						
	}					
					
	int neighbourghMap_getSign(NeighbourghMap space,int x,int y,boolean firstOrSecond){
		
		int sign = -1;
		
		if (space.m_NeighMapData[x][y] != -1){
			
			if (firstOrSecond == true){
				sign = space.m_NeighMapData[x][y] & 255;	
			}else{ 
				sign = (space.m_NeighMapData[x][y] & 65280) >> 8;	
			}	
		}
		return sign;			
	}				
	
	void neighbourghMap_printDebug(FlowMap flowmap){
	}
}
