/*
 * Declares a gesture listener type that combines overlay and detector callbacks and leaves every
 * method to subclasses.
 */
package test2.milk.com.myapplication;

import android.gesture.GestureOverlayView;
import android.view.GestureDetector;

public abstract class SwipeDetector implements
        GestureOverlayView.OnGestureListener,
        GestureDetector.OnGestureListener
{
}
