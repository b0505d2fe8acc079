/*
 * Builds RelativeLayout parameters, either for a square view pinned to the top and one side or for
 * a wrap-content view centered in its parent.
 */
package app.common;

import android.widget.RelativeLayout;

public class LayoutParamsFactory {

	public static RelativeLayout.LayoutParams createLayoutParams(boolean leftAlignment, int size, int margin)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

		if (leftAlignment)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Margins go on the top, the bottom and the aligned side only. For example, margin 8
			// gives (8, 8, 0, 8) on the left and (0, 8, 8, 8) on the right.
			params.setMargins(margin, margin, 0, margin);
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, margin, margin, margin);
		}

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		return params;
	}

	public static RelativeLayout.LayoutParams createCenteredLayoutParams()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
}
