package com.cybenex.dashboard.newmodels;

public class EncryptionKeyModel {
}
