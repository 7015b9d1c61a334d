/*
 * Adds nothing; all state and callbacks come from OneMapBaseApplication.
 */
package com.soltazo.onemap.base;

public class BaseApplication extends OneMapBaseApplication {
}
