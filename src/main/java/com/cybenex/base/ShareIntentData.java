package com.cybenex.base;

public class ShareIntentData {
}
