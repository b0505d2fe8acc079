/*
 * Robolectric checks of shared helpers. TintedStateDrawable swaps its child's colour filter as the
 * state changes, LayoutParamsFactory pins a box to one side of its parent, AppConstants.gson
 * writes Joda DateTime in whole seconds, and FitLog.buildTag caps long tags.
 */
package app.common;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonPartsTest {

    @Test
    public void tintFollowsTheState() {
        int pressed = android.R.attr.state_pressed;
        // ColorStateList takes the first state set that matches, and the empty set matches any
        // state. So {pressed} must come first, and the empty set gives the fallback colour.
        ColorStateList tint = new ColorStateList(new int[][]{{pressed}, {}}, new int[]{Color.RED, Color.BLUE});
        ColorDrawable child = new ColorDrawable(Color.WHITE);
        TintedStateDrawable drawable = new TintedStateDrawable(child, tint, PorterDuff.Mode.SRC_IN);
        drawable.setState(new int[]{pressed});
        // PorterDuffColorFilter equality compares colour and mode. The filter is read back from
        // the child drawable, not from the wrapper.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), child.getColorFilter());
        // A state of enabled without pressed skips the {pressed} entry and falls through to the
        // empty set, so the colour is BLUE.
        drawable.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), child.getColorFilter());
    }

    @Test
    public void layoutParamsPinTheBoxAndPutMarginsOnTheOuterEdge() {
        RelativeLayout.LayoutParams left = LayoutParamsFactory.createLayoutParams(true, 100, 8);
        RelativeLayout.LayoutParams right = LayoutParamsFactory.createLayoutParams(false, 100, 8);
        assertEquals(100, left.height);
        assertEquals(RelativeLayout.TRUE, left.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, right.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, right.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // With margin 8, a left-pinned box gets no right margin and a right-pinned box gets no
        // left margin. The inner edge, facing the other box, stays at 0.
        assertEquals("8 8 0 8", margins(left));
        assertEquals("0 8 8 8", margins(right));
        assertEquals(RelativeLayout.TRUE,
                LayoutParamsFactory.createCenteredLayoutParams().getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    /**
     * Formats the margins in the order left, top, right, bottom.
     */
    private static String margins(RelativeLayout.LayoutParams p) {
        return p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin;
    }

    @Test
    public void gsonRoundTripsDateTimeInWholeSeconds() {
        // The 750 ms are dropped when writing, and the format is "yyyy-MM-dd HH:mm:ss" in the
        // DateTime's zone.
        String json = AppConstants.gson.toJson(new DateTime(2024, 5, 6, 7, 8, 9, 750));
        assertEquals("\"2024-05-06 07:08:09\"", json);
        // Reading the string back gives 07:08:09.000, so the round trip loses the fraction of a
        // second.
        assertEquals(new DateTime(2024, 5, 6, 7, 8, 9), AppConstants.gson.fromJson(json, DateTime.class));
        // A string in any other pattern, such as day.month.year, fails with
        // IllegalArgumentException and does not yield null.
        assertThrows(IllegalArgumentException.class, () -> AppConstants.gson.fromJson("\"06.05.2024\"", DateTime.class));
    }

    @Test
    public void buildTagTrimsLongTags() {
        String forty = "0123456789012345678901234567890123456789";
        assertEquals("FitWoman>>" + forty, FitLog.buildTag(forty));
        // A 40-character tag is kept whole, but a 45-character one keeps only its first 39
        // characters after the "FitWoman>>" prefix.
        assertEquals("FitWoman>>" + forty.substring(0, 39), FitLog.buildTag(forty + "abcde"));
    }
}
