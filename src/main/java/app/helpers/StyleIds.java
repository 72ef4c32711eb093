package app.helpers;

import com.cybenex.R;

/**
 * The app's style resource ids under the names the code uses; each field is the id aapt
 * generates in {@link R} for the resource of the same name.
 */
public final class StyleIds {

    private StyleIds() {
    }

    public static final int Album_Dialog_Folder = R.style.Album_Dialog_Folder;
    public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    public static final int BottomSheetDialogStyle = R.style.BottomSheetDialogStyle;
    public static final int CollapsedAppBar = R.style.CollapsedAppBar;
    public static final int DialogStyle = R.style.DialogStyle;
    public static final int ExpandedAppBar = R.style.ExpandedAppBar;
    public static final int MilestoneBottomSheetDialogStyle = R.style.MilestoneBottomSheetDialogStyle;
    public static final int Style_Base_Content_Title = R.style.Style_Base_Content_Title;
    public static final int Style_UserName_medium = R.style.Style_UserName_medium;
}
