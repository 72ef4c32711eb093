package com.cybenex.hemediapicker.album.app.album;

import com.cybenex.hemediapicker.album.AlbumFile;

import java.util.ArrayList;

/**
 * The files already picked (AlbumActivity.checkedFiles, or the intent's checked list), all
 * checked: the user unchecks what to leave out and confirms. Callbacks as in AlbumActivity.
 */
public class SelectedListActivity extends AlbumActivity {

    @Override
    protected ArrayList<AlbumFile> loadFiles() {
        // The picked files themselves, so what the caller set on them (crop, type) comes back.
        return new ArrayList<>(checkedFiles != null ? checkedFiles : checkedList());
    }
}
