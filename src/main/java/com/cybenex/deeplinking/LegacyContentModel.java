package com.cybenex.deeplinking;

public class LegacyContentModel {
}
