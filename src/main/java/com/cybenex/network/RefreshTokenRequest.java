/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.cybenex.network;

public class RefreshTokenRequest {
}
