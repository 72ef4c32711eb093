package disposables;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * One app-wide container of the subscriptions that screens and view models start; clear()
 * disposes all that were added since the last clear.
 */
public final class DisposableRegistry {

    private static CompositeDisposable disposables = new CompositeDisposable();

    private DisposableRegistry() {
    }

    public static synchronized void add(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public static synchronized void clear() {
        disposables.clear();
    }
}
