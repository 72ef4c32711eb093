package com.cybenex.publiccontent.models;

public class PublicAppStyle {
}
