package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.approvalflow.model.ApprovalModel;

import java.util.List;

import app.base.InteractionViewModel;
import app.upload.ApiService;
import app.upload.LoadingState2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * View model of an approvals list: pages of approvals with one status (STATUS_APPROVED here;
 * the pending and rejected lists are its subclasses), sorted and filtered by type. It also
 * loads an approval's survey submission into interactionDetails, and carries the refresh and
 * toolbar-update events that the detail screens send back after an approval changed.
 */
public class ActivityViewModelHolder extends InteractionViewModel {

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_APPROVED = 1;
    public static final int STATUS_REJECTED = 2;

    private final int status;
    private final MutableLiveData<List<ApprovalModel>> approvalItems = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final MutableLiveData<LoadingState2> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> updateToolbar = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean hasMorePages = true;

    public ActivityViewModelHolder(Application application) {
        this(application, STATUS_APPROVED);
    }

    protected ActivityViewModelHolder(Application application, int status) {
        super(application);
        this.status = status;
    }

    public MutableLiveData<List<ApprovalModel>> getApprovalItems() {
        return approvalItems;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState2> getLoadingState() {
        return loadingState;
    }

    /** Set to true to make the list reload from its first page. */
    public MutableLiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    /** Set to true when the approval counts in the toolbar must be reloaded. */
    public MutableLiveData<Boolean> getUpdateToolbar() {
        return updateToolbar;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    /** Loads page pageIndex in sortOrder ("ASC"/"DESC"); a null approvalType means all types. */
    public void fetchApprovals(int pageIndex, String sortOrder, Integer approvalType) {
        disposables.add(ApiService.getInstance().getApprovals(status, sortOrder, pageIndex, approvalType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState2.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState2.LOADING_COMPLETED))
                .subscribe(this::onApprovals, error::setValue));
    }

    private void onApprovals(BaseModel<List<ApprovalModel>> model) {
        List<ApprovalModel> items = model != null ? model.getData() : null;
        hasMorePages = items != null && !items.isEmpty()
                && (model.getPagination() == null || model.getPagination().getNext());
        approvalItems.setValue(items);
    }

    /** Loads the survey submission behind an approval into interactionDetails. */
    public void fetchInteractionDetails(int contentId, int submissionId) {
        disposables.add(ApiService.getInstance().getApproverItem(contentId, submissionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> interactionDetails.setValue(model != null ? model.getData() : null),
                        throwable -> {
                            interactionDetails.setValue(null);
                            error.setValue(throwable);
                        }));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
