package app.upload;

/**
 * Progress states that view models post while a request runs. Each LOADING value pairs with the
 * COMPLETED value of the same kind of indicator.
 */
public enum LoadingState2 {
    LOADING, LOADING_COMPLETED, CIRCULAR_LOADING, CIRCULAR_LOADING_COMPLETED, SHIMMER_LOADING,
    SHIMMER_LOADING_COMPLETED, SURVEY_LOADING, SURVEY_LOADING_COMPLETED
}
