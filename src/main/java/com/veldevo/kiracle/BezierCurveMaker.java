/*
 * Evaluates one axis of a quadratic Bezier curve through a shared instance; for example P0=0,
 * P1=10, P2=20 at t=0.5 gives 0+5+5=10, cut to int.
 */
package com.veldevo.kiracle;

class BezierCurveMaker
{
	private static BezierCurveMaker self = new BezierCurveMaker();
	
	public static BezierCurveMaker get()
	{
		return self;
	}

	
	//*****************************************************************
	// クワドラティック・ベジェ曲線算出関数
	// 戻り値：パラメータtにおけるベジェ曲線上の座標
	int quadraticBezier_GetXYofT(int P0, int P1, int P2, float t)
	{
		/** 
		 *  ベジェ曲線の座標算出は，
		 *  (1-t)^2 * a + 2*(1-t)*t * b + t^2 * c
		 */
		return (int)((1-t)*(1-t)*P0 + 2*(1-t)*t*P1 + t*t*P2);
	}
}
