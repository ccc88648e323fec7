/*
 * Trail along the straight segment from (p0x,p0y) to (p1x,p1y).
 */
package com.veldevo.kiracle;

class DustMovingStraight extends DustMoving {
    int p0x;
    int p0y;
    int p1x;
    int p1y;

    public DustMovingStraight(final int frame, final int spd, final int x0, final int y0,
                                  final int x1, final int y1){

        super(frame, spd);
        p0x = x0;
        p0y = y0;
        p1x = x1;
        p1y = y1;
    }

    //独自定義
    @Override
    public int getX(final float t)
    {
        // Linear interpolation truncated to int: p0x 10, p1x 20 and t 0.25 give 12.
        return (int)(p0x + (p1x - p0x) * t);
    }
    @Override
    public int getY(final float t)
    {
        return (int)(p0y + (p1y - p0y) * t);
    }
}
