package com.cybenex.app.model;

public class ChangePasswordRequestModel {
}
