/*
 * Base view model that passes a null Application to InteractionViewModel.
 */
package app.hub.settings;

import app.base.InteractionViewModel;

public class ViewModelBase extends InteractionViewModel {
    protected ViewModelBase() {
        super(null);
    }
}
