// Replacement of the picker library (com.bigkoo.pickerview): only the members the form views call.
package com.bigkoo.pickerview.model;

/**
 * An option that tells the picker the text to show.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
