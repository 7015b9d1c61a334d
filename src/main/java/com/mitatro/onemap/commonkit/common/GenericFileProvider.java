/*
 * Empty subclass of the support library FileProvider, so all behaviour is inherited.
 */
package com.mitatro.onemap.commonkit.common;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
