/*
 * Keeps up to 20 dust trails in fixed slots indexed by a caller-chosen ID. The add methods put a
 * straight or quadratic-Bezier trail into a slot. update advances every live trail one frame and
 * empties the slot once that trail has fully played out. draw renders the live trails. Callers
 * poll isHeadArrived and isFinished by ID, and isHeadArrived needs the slot to still hold a trail.
 */
package com.veldevo.kiracle;

class DustGenerator {

    private DustMoving[] dustMovings;
    /**
     * Shared instance returned by get(); the constructor is public, so other generators with their
     * own slots can still be made.
     */
    private static DustGenerator self = new DustGenerator();

    public DustGenerator(){
        super();
        dustMovings = new DustMoving[20];
        for( int i=0; i < 20; i++ ){
            dustMovings[i] = null;
        }
    }

    static public DustGenerator get(){
        return self;
    }

    //直線ダスト軌道追加
    public void addStraightDustTrajectory(final int ID, final int frame,
                                   final int st_T, final int st_X0, final int st_Y0,
                                   final int st_X1, final int st_Y1){

        // ID must be 0..19; a trail already in that slot is replaced mid-flight.
        dustMovings[ID] = new DustMovingStraight(frame, st_T, st_X0, st_Y0, st_X1, st_Y1);
    }

    //２次ベジエダスト軌道追加
    public void addBezierDustTrajectory(final int ID, final int frame,
                                 final int st_T, final int st_X0, final int st_Y0,
                                 final int st_X1, final int st_Y1, final int st_X2, final int st_Y2){
        dustMovings[ID] = new DustMovingBezier(frame, st_T, st_X0, st_Y0, st_X1, st_Y1, st_X2, st_Y2);
    }

    //先頭が到着したかどうか確かめる
    public boolean isHeadArrived( final int ID ){
        // Throws NullPointerException once update has emptied the slot, or if nothing was ever
        // added there.
        return dustMovings[ID].isHeadArrived();
    }

    //尾まで消えて領域解放されたかどうか
    public boolean isFinished( final int ID ){
        return dustMovings[ID] == null;
    }

    //１フレーム遷移
    public void update() {

        for( int i=0; i < 20; i++ ){
            if( dustMovings[i] != null ){
                dustMovings[i].advance1Frame();
                if( dustMovings[i].isFinished() ){	//終わった軌道は領域解放。
                    // Emptying the slot is what makes isFinished(ID) report true.
                    dustMovings[i] = null;
                }
            }
        }
    }


    public void draw() {
        for( int i=0; i < 20; i++ ){
            if( dustMovings[i] != null ){
                dustMovings[i].draw();
            }
        }
    }
}
