/*
 * Declares an empty class with no fields or methods.
 */
package oo;

public class ChannelJoinRequest {
}
