package com.cybenex.base.model;

public class UserData {
}
