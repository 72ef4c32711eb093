package backend;

import com.google.gson.JsonArray;

import java.util.function.Consumer;

/** Test helper: changes one of the stand-in's lists before a test opens a screen on it. */
public final class StubEdits {

    private StubEdits() {
    }

    public static void edit(StubBackend backend, String name, Consumer<JsonArray> change) {
        synchronized (backend.store) {
            change.accept(backend.store.list(name));
        }
    }
}
