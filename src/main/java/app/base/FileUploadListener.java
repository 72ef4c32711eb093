package app.base;

import com.cybenex.hechat.new_models.MessageHistory;

import java.util.ArrayList;

/** Uploads the files of chat messages just stored locally; the chat window implements it. */
public interface FileUploadListener {

    void uploadFiles(ArrayList<MessageHistory> messages);
}
