/*
 * Adds no behaviour of its own: both constructors pass straight to CircleIndicator. The
 * AttributeSet constructor is the one layout inflation calls, so the view can be declared in XML.
 */
package rallabex.droid.utils.circleIndicator;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator;

/**
 * The home pager's indicator: me.relex's CircleIndicator, which draws one dot per page of the
 * ViewPager given to setViewPager.
 */
public class CircleIndicatorPager extends CircleIndicator {

    public CircleIndicatorPager(Context context) {
        super(context);
    }

    public CircleIndicatorPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
