package upload;

/** The loading state that the interaction view models post around each request. */
public enum RequestState {
    LOADING, LOADING_COMPLETED
}
