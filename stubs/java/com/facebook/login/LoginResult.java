package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login result; the new token is AccessToken's current one.
 */
public class LoginResult {
}
