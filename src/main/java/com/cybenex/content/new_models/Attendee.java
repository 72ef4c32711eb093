package com.cybenex.content.new_models;

public class Attendee {
}
