package app.display;

import app.orientation.Orientation;

public class OrientationState {
    private static Orientation state;
    public static Orientation getState(){
        return state;
    }

    /**
     *
     * @param x_ 左右角度
     * @param y_ 上下角度
     * @param z_ 滚动角度
     * @param p_ 正方向
     */
    public static void updateState(float x_,float y_,float z_,float dist,int p_){
        // When p_ is anything other than 1, the roll angle is negated before it is stored.
        z_=p_==1?z_:-z_;
        // Each update replaces the whole object rather than mutating the old one.
        state=new Orientation(x_,y_,z_,dist);
    }

}
