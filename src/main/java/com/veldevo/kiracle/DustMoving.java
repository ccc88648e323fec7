/*
 * Base trail animation: subclasses map t in [0,1] to a point, a head walks the path one step every
 * animSpd ticks, and a six-step tail follows it. curFrame runs from 0 and stops at
 * numFrames*animSpd + animSpd*6, so the tail can finish after the head arrives.
 */
package com.veldevo.kiracle;

import javax.microedition.khronos.opengles.GL10;

abstract class DustMoving {

    //自身の軌道を保つ。
    int numFrames;
    /**
     * Ticks per path step; must be non-zero because draw divides by it.
     */
    int animSpd;
    int curFrame;
    protected DustMoving(final int frame, final int spd){
        super();
        numFrames = frame;
        animSpd = spd;
        curFrame = 0;
    }

    //抽象メンバ関数
    public abstract int getX(final float t);
    public abstract int getY(final float t);

    public void advance1Frame() {
        if (curFrame < numFrames * animSpd + animSpd* 6) {
            ++curFrame;
        }
    }

    public void draw() {

        //尾の各コマを加算合成で描く
        for (int i=0; i < animSpd * 6; ++i)
        {
        if (curFrame - i >= 0
        &&  curFrame - i <= numFrames * animSpd) {

            // Integer division happens before the cast: with animSpd 2 and curFrame-i of 7, the
            // step is 3 and t is 3/numFrames.
            int dx = getX((float)((curFrame - i) / animSpd) / numFrames);
            int dy = getY((float)((curFrame - i) / animSpd) / numFrames);
            // Tail index 0..5 picks one of six consecutive effect frames starting at 36*7, so
            // older positions use later frames.
            int unitFrame = i / animSpd;	//尾
            Main.getGL().glEnable(GL10.GL_BLEND);
            Main.getGL().glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            Main.get().DrawImage(Main.IMG_EFFECT, unitFrame + 36*7, dx, dy, 0);
            // Restores normal alpha blending after the additive draw.
            Main.getGL().glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        }
    }



    public boolean isHeadArrived() {
        return (curFrame == numFrames * animSpd);
    }

    public boolean isFinished() {
        // Exact equality is enough because advance1Frame stops at this value.
        return (curFrame == numFrames * animSpd + animSpd* 6);
    }
}
