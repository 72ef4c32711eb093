package com.cybenex.display.model;

public class DisplayGroupModel {
}
