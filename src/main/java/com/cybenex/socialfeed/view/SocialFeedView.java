package com.cybenex.socialfeed.view;

/**
 * The social feed card's options. The comment screens build their overflow menus from the same
 * options and tell them apart by ordinal.
 */
public class SocialFeedView {

    public enum MenuOption {
        DELETE,
        EDIT,
        FLAG
    }
}
