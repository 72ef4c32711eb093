/*
 * Adds nothing of its own; all behaviour comes from InteractionViewModel.
 */
package app.documents

import android.app.Application
import app.base.InteractionViewModel

class DocumentBaseViewModel(application: Application):  InteractionViewModel(application) {

}
