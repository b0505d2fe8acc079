/*
 * Keeps the DataManager given at construction and the view passed to attachView. view stays null
 * until attachView is called, and a later call replaces it.
 */
package app.presenter;

import db.DataManager;

/**
 * Presenter of the next-training screen; holds the app's data and the attached view.
 */
public class StartPresenter {

    public final DataManager dataManager;
    public StartView view;

    public StartPresenter(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void attachView(StartView view) {
        this.view = view;
    }
}
