/*
 * Drives page changes with one Runnable on a main-thread Handler. startAutoScroll schedules it,
 * each run advances one page and reschedules itself, and detaching from the window cancels it.
 * Page-change animations run through FactorScroller, planted into ViewPager by reflection, whose
 * duration is multiplied by the scroll factor.
 */
package rallabex.droid.utils.autoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that, once startAutoScroll() is called, moves to the next page by itself every
 * INTERVAL milliseconds and wraps from the last page to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FactorScroller scroller;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With no adapter or fewer than two pages nothing moves, but the task still
            // reschedules itself. With 3 pages and page 2 showing, (2 + 1) % 3 = 0 wraps to the
            // first.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FactorScroller(context);
        try {
            // ViewPager animates page changes with its own private Scroller: put one in its place
            // whose animations can be slowed down.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field cannot be replaced, the default scroller stays and setScrollFactor has
            // no visible effect.
            Log.w("AutoScrollViewPager", "page animations keep their speed", e);
        }
    }

    public void startAutoScroll() {
        // Removing first keeps a single pending task, so repeated calls restart the wait instead
        // of paging faster.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL);
    }

    /** Makes each page-change animation that many times slower. */
    public void setScrollFactor(double factor) {
        scroller.factor = factor;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A screen that is gone stops paging.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private static class FactorScroller extends Scroller {
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // An ease-out curve, (t − 1)^5 + 1: 0 maps to 0, 1 maps to 1, and 0.5 already maps
                // to 0.96875, so most of the movement happens early.
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        double factor = 1.0;

        FactorScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager asks for is scaled: 400 ms with factor 2.5 becomes 1000 ms,
            // and the cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
