/*
 * Wraps one drawable in a StateListDrawable and recolors it for each view state from a
 * ColorStateList. The empty state set matches every state, so the same drawable always shows and
 * only the color filter changes.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class TintedStateDrawable extends StateListDrawable {
    public ColorStateList tint;
    public PorterDuff.Mode tintMode;

    public TintedStateDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        this.tint = tint;
        this.tintMode = tintMode;
        this.addState(new int[]{}, drawable);
    }

    @Override
    public boolean onStateChange(int[] states) {
        if(tint != null)
            super.setColorFilter(tint.getColorForState(states, 0), tintMode);
        return super.onStateChange(states);
    }
}
