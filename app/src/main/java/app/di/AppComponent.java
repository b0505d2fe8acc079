/*
 * Each inject() call gives StartFragment a new StartPresenter built on the DataManager that the
 * given di.AppComponent supplies.
 */
package app.di;

import app.presenter.StartPresenter;

import dagger.internal.Preconditions;

import start.StartFragment;
import start.StartFragmentBinder;

/**
 * StartFragment's component, written as Dagger would generate it: it depends on the application's
 * component for the DataManager and injects a StartPresenter.
 */
public final class AppComponent {

    private final di.AppComponent appComponent;

    /**
     * Only the builder creates instances, so appComponent is never null.
     */
    private AppComponent(di.AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(StartFragment fragment) {
        // No presenter is reused: two injections build two presenters.
        StartFragmentBinder.injectPresenter(fragment, new StartPresenter(appComponent.getDataManager()));
    }

    public static final class Builder {
        private di.AppComponent appComponent;

        private Builder() {
        }

        public Builder appComponent(di.AppComponent appComponent) {
            // A null argument throws NullPointerException right here.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException when appComponent was never set.
            Preconditions.checkBuilderRequirement(appComponent, di.AppComponent.class);
            return new AppComponent(appComponent);
        }
    }
}
