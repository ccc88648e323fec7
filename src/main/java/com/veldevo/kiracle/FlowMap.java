/*
 * Grid of 9 columns by 10 rows of CellInfo, indexed [x][y], holding each cell's type and flow
 * index. Callers pass the map explicitly as self. flowMap_printDebug prints the flow indices row
 * by row.
 */
package com.veldevo.kiracle;

class FlowMap {

    //マップ各セルの情報。
    CellInfo[][] m_MapData;

    public FlowMap()
    {
        m_MapData=new CellInfo[9][10];
        for( int i = 0; i < 9; i++ ){
            for(int j=0; j < 10; j++) {
                m_MapData[i][j] = new CellInfo();
            }
        }
    }

    void flowMap_setType( FlowMap self, int x, int y, int type)
    {
        // x must be 0..8 and y 0..9, otherwise ArrayIndexOutOfBoundsException.
        self.m_MapData[x][y].type = type;
    }

    void flowMap_setFlowIndex( FlowMap self, int x, int y, int flowIdx )
    {
        self.m_MapData[x][y].flowIndex = flowIdx;
    }
    int flowMap_getType( FlowMap self, int x, int y )
    {
        return self.m_MapData[x][y].type;
    }

    int flowMap_getFlowIndex( FlowMap self, int x, int y )
    {
        return self.m_MapData[x][y].flowIndex;
    }
    void flowMap_printDebug( FlowMap self )
    {
        System.out.println("====================流れ=====================");
        // Outer loop walks rows (y) and inner loop walks columns (x), so the printout matches the
        // on-screen layout.
        for( int i = 0; i < 10; i++ )
        {
            for(int j = 0; j < 9; j++)
            {
                // Negative values bring their own minus sign, so one less leading space keeps
                // columns aligned: -1 prints " -1" and 3 prints "  3".
                if(self.m_MapData[j][i].flowIndex < 0)
                System.out.print( " " + self.m_MapData[j][i].flowIndex);
                else
                System.out.print("  " + self.m_MapData[j][i].flowIndex);
            }
            System.out.println( " " );
        }
        System.out.println("==================流れ終了===================");

    }
}
