package app.upload;

import com.google.gson.Gson;

/** The app's one Gson instance, for turning JSON text into request and model objects. */
public class JsonConverter {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
