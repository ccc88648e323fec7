/*
 * Trail along a quadratic Bezier curve from (p0x,p0y) through control point (p1x,p1y) to
 * (p2x,p2y). BezierCurveMaker evaluates each axis separately with the same t, so both coordinates
 * stay on one curve.
 */
package com.veldevo.kiracle;

class DustMovingBezier extends DustMoving {

    int p0x;
    int p0y;
    int p1x;
    int p1y;
    int p2x;
    int p2y;
    public DustMovingBezier(final int frame, final int spd, final int x0, final int y0,
                            final int x1, final int y1, final int x2, final int y2){
        super(frame, spd);
        p0x = x0;
        p0y = y0;
        p1x = x1;
        p1y = y1;
        p2x = x2;
        p2y = y2;
    }
    @Override
    public int getX(final float t)
    {
        return BezierCurveMaker.get( ).quadraticBezier_GetXYofT( p0x, p1x, p2x, t);
    }
    @Override
    public int getY(final float t)
    {
        return BezierCurveMaker.get( ).quadraticBezier_GetXYofT( p0y, p1y, p2y, t);
    }
}
