package com.cybenex.hechat.new_models;

public class ChatMediaData {
}
