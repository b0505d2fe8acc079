/*
 * Sets the fragment's presenter field directly to the presenter passed in.
 */
package start;

import app.presenter.StartPresenter;

public final class StartFragmentBinder {
    //將presenter注入fragment
    public static void injectPresenter(StartFragment fragment, StartPresenter presenter) {
        fragment.presenter = presenter;
    }
}
