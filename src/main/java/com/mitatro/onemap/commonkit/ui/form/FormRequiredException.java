/*
 * Checked exception carrying a message, constructible only within this package.
 */
package com.mitatro.onemap.commonkit.ui.form;

public class FormRequiredException extends Exception {
    FormRequiredException(String msg)
    {
        super(msg);
    }
}
