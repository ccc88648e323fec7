/*
 * Pool of 126 big blocks made in advance and indexed by originIdx. bigBlockHash_add reuses the
 * slot at that index and sets its origin, colour and pattern; bigBlockHash_get returns null for
 * slots never added.
 */
package com.veldevo.kiracle;

class BigBlockHash
{
	BigBlock m_BigBlockHash[];
	BigBlock BB;
	public BigBlockHash(TezumariChecker tezumari) {
		this.m_BigBlockHash = new BigBlock[126];

		for (int i = 0; i < 126; i++)
		{
			this.m_BigBlockHash[i] = new BigBlock(tezumari);
		}
	}
	
	
	public BigBlock bigBlockHash_add(BigBlockHash b, int originIdx, int color, int pattern)
	{
		// Only the link counts are reset; the flow and block arrays keep their old entries.
		b.m_BigBlockHash[originIdx].bigBlock_init(b.m_BigBlockHash[originIdx]);
		b.m_BigBlockHash[originIdx].originIdx = originIdx;
		b.m_BigBlockHash[originIdx].color     = color;
		b.m_BigBlockHash[originIdx].pattern   = pattern;
		return b.m_BigBlockHash[originIdx];
	}
	
	// 未登録（originIdx == -1）ならnullを返す
	public BigBlock bigBlockHash_get(BigBlockHash b, int originIdx)
	{
		return b.m_BigBlockHash[originIdx].originIdx == -1 ? null : b.m_BigBlockHash[originIdx];
	}
	
	public void bigBlockHash_printDebug(BigBlockHash b)
	{
	}
	
}
