package vf;

public class SignedUrlModel {
}
