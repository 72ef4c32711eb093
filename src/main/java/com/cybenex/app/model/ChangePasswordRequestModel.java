/*
 * Carries the three password strings as they were set, with no check here that the new and
 * confirmed values match, so any such check belongs to the code that fills it.
 */
package com.cybenex.app.model;

/**
 * Body of the password change.
 */
public class ChangePasswordRequestModel {

    private String oldPassword;

    private String newPassword;

    private String confirmPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
