// Stand-in for the sign-in SDK's user record (sign-in service, nothing goes to a network).
package com.facebook.model;

public class GraphUser {
}
