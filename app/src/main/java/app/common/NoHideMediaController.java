package app.common;

import android.content.Context;
import android.widget.MediaController;

/**
 * hide never calls super, so the control bar stays shown once it has been displayed.
 */
public class NoHideMediaController extends MediaController {

    public NoHideMediaController(Context context) {
        super(context);
    }

    @Override
    public void hide() {
        // Left empty so the controller is never hidden
    }
}
