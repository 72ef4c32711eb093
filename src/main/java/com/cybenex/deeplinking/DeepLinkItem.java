/*
 * Response model for a resolved deep link, filled by Gson from the "uuid" and "type" JSON keys,
 * that turns its numeric content kind into the type name used for routing.
 */
package com.cybenex.deeplinking;

import com.google.gson.annotations.SerializedName;

public class DeepLinkItem {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("type")
    private int type;

    public String getUuid() {
        return uuid;
    }

    /**
     * Checks each known kind in turn. Post maps to the News name, and a type that matches none of
     * them returns an empty string rather than null, so callers can call equalsIgnoreCase on the
     * result directly.
     */
    public String getTypeName() {
        if (type == DeepLinkHelper.ContentKind.Event.getValue()) {
            return DeepLinkHelper.ContentTypeName.Event.getValue();
        } else if (type == DeepLinkHelper.ContentKind.PRODUCT.getValue()) {
            return DeepLinkHelper.ContentTypeName.Product.getValue();
        } else if (type == DeepLinkHelper.ContentKind.Post.getValue()) {
            return DeepLinkHelper.ContentTypeName.News.getValue();
        } else if (type == DeepLinkHelper.ContentKind.RECOGNITION.getValue()) {
            return DeepLinkHelper.ContentTypeName.Recognition.getValue();
        } else if (type == DeepLinkHelper.ContentKind.SOCIAL.getValue()) {
            return DeepLinkHelper.ContentTypeName.Social.getValue();
        } else if (type == DeepLinkHelper.ContentKind.FORM.getValue()) {
            return DeepLinkHelper.ContentTypeName.Form.getValue();
        } else if (type == DeepLinkHelper.ContentKind.FEEDBACK.getValue()) {
            return DeepLinkHelper.ContentTypeName.Feedback.getValue();
        } else if (type == DeepLinkHelper.ContentKind.QUIZ.getValue()) {
            return DeepLinkHelper.ContentTypeName.Quiz.getValue();
        } else if (type == DeepLinkHelper.ContentKind.WHATAMI.getValue()) {
            return DeepLinkHelper.ContentTypeName.What_Am_I.getValue();
        } else if (type == DeepLinkHelper.ContentKind.REWARD.getValue()) {
            return DeepLinkHelper.ContentTypeName.Reward.getValue();
        } else if (type == DeepLinkHelper.ContentKind.USER.getValue()) {
            return DeepLinkHelper.ContentTypeName.User.getValue();
        }
        return "";
    }

    /**
     * Raw numeric kind; DeepLinkViewModel routes only items whose value is above zero.
     */
    public int getType() {
        return type;
    }
}
