/*
 * Touch listener that passes each event to a GestureDetector, records the list row under the
 * finger in GlobalData.lasttouched, opens the list's context menu on long press, and reports
 * horizontal flings to onSwipeRight and onSwipeLeft, which are empty here for subclasses to
 * override.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OnSwipeTouchListener implements View.OnTouchListener {

	public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Pixels and pixels per second; a fling must exceed both.
		 */
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;


   /**
    * Returning true makes onTouch return true for the down event, so the view keeps delivering the
    * rest of the gesture.
    */
   @Override
		public boolean onDown(MotionEvent e) {
			if (list != null) {
				GlobalData.lasttouched = list.pointToPosition((int) e.getX(),(int) e.getY());
			}
			return true;
		}



	public int getPostion(MotionEvent e1){
        return list.pointToPosition((int) e1.getX(),
						(int) e1.getY());
    }

		@Override
   public void onLongPress(MotionEvent e) {
			if (list != null) {
				GlobalData.lasttouched = list.pointToPosition((int) e.getX(),
						(int) e.getY());
   			list.showContextMenu();
			}
   }


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// Only mostly horizontal moves count: x from 50 to 220 with y drift 30 gives diffX
			// 170, over 100, so at speed over 100 it is a right swipe.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0) {
						if (list != null) {
							GlobalData.lasttouched = getPostion(e1);
						}
						onSwipeRight();
					} else {
						if (list != null) {
							GlobalData.lasttouched = getPostion(e1);
						}
						onSwipeLeft();
					}
					result = true;
				}
			}

			return result;
		}
	}

	public static GlobalData app() {
		return GlobalData.getInstance();
	}

	public GestureDetector gestureDetector;
	public ListView list;

	public OnSwipeTouchListener(Context ctx, ListView list1) {
		gestureDetector = new GestureDetector(ctx, new GestureListener());

		list = list1;
	}

	public OnSwipeTouchListener() {

	}

	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onLongPress(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {

	}

}
