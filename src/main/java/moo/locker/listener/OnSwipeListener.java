/*
 * Turns a fling into one of four swipe directions and passes it to onSwipe, which subclasses
 * override. getAngle maps the start and end points to an angle in degrees with screen y flipped,
 * so up is 90, and Direction.get sorts that angle into four 90-degree sectors centred on the axes.
 */
package moo.locker.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This is a behave of swiping.
 * 스와이프<br>
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * 스와이프할 수 있는 방향을 열거합니다.
     */
    public enum Direction {
        /**
         * 위쪽입니다.
         */
        up,

        /**
         * 아래쪽입니다.
         */
        down,

        /**
         * 왼쪽입니다.
         */
        left,

        /**
         * 오른쪽입니다.
         */
        right;

        /**
         * Ranges are half-open, so 45 is up, 135 is left, 225 is down and 315 is right; whatever
         * is not matched, [135, 225), falls to left.
         */
        public static Direction get(double angle) {
            if(inRange(angle, 45, 135)) {
                return Direction.up;
            } else if(inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return Direction.right;
            } else if(inRange(angle, 225, 315)) {
                return Direction.down;
            } else {
                return Direction.left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    /**
     * Override (SimpleOnGestureListener)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()), e1, e2, velocityX, velocityY);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {
        // Screen y grows downward, so y1-y2 is positive for an upward move; adding PI and then 180
        // degrees is a full turn, which brings the result into [0, 360). Example: (0,100) to (0,0)
        // gives PI/2, so 270 + 180 = 450, and 450 % 360 = 90, which is up.
        double rad = Math.atan2(y1-y2,x2-x1) + Math.PI;
        return (rad*180/Math.PI + 180)%360;
    }

    public boolean onSwipe(Direction direction, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
	    // Returning false reports the fling as not consumed.
	    return false;   /* Over ride this */
    }
}
