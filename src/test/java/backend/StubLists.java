package backend;

import com.google.gson.JsonArray;

/** Test helper: a copy of one of the stand-in's lists (its state after the app's calls). */
public final class StubLists {

    private StubLists() {
    }

    public static JsonArray list(StubBackend backend, String name) {
        synchronized (backend.store) {
            return backend.store.list(name).deepCopy();
        }
    }
}
