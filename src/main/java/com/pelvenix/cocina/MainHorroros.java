/*
 * Empty public class in the app package, with no fields or methods.
 */
package com.pelvenix.cocina;

public class MainHorroros  {
}
