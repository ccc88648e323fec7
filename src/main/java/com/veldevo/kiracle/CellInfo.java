/*
 * Board cell record; type and flowIndex both start at -1 (unused).
 */
package com.veldevo.kiracle;

class CellInfo
{
	int type;	//-1:未使用
	int flowIndex;	//フロー番号
	public CellInfo()
	{
		this.type = -1;
		this.flowIndex = -1;
	}
}
