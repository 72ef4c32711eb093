package com.cybenex.settings.models;

public class UserGroupModel {
}
