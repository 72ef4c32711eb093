// Stand-in for the Giphy core SDK's RenditionType, which no registry here serves: only the rendition
// the app asks for.
package com.giphy.sdk.core.models.enums;

public enum RenditionType {
    original
}
