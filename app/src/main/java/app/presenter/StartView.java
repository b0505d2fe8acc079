package app.presenter;

/**
 * The next-training screen, as StartPresenter sees it.
 */
public interface StartView {
}
