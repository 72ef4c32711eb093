// Stand-in for the Giphy UI SDK's GPHContentType, which no registry here serves: the content kinds
// the app names.
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif, sticker, text, emoji, recents
}
