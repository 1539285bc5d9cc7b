package net.gartavo.sharedLib

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager the user cannot swipe or page with the keys. Only code moves it, through
 * setCurrentItem / currentItem.
 */
class NonSwipeableViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Touches are never taken from the children, so a drag over a page does not start a swipe.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Touches reaching the pager itself are not handled, so the page stays where it is.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Arrow and tab keys do not page either; the keys go on to the normal focus handling.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean {
        return false
    }
}
