// Stand-in for the sign-in SDK's request response (sign-in service, nothing goes to a network).
package com.facebook;

/**
 * Empty, unlike the SDK's Response, which carries the reply's data and error.
 */
public class Response {
}
