/*
 * Checks that ChsTextSymbol points its font family at a file on storage with the same length as
 * the bundled DroidSansFallback.ttf, and that it keeps its text.
 */
package com.mitatro.onemap.arcgiskit.map.symbol;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChsTextSymbolTest {
    @Test
    public void usesTheBundledFontCopiedToStorage() throws Exception {
        ChsTextSymbol symbol = new ChsTextSymbol(14, "会议标注", Color.RED);
        // getFontFamily is used as a file path here, and only the sizes are compared, not the
        // bytes.
        File font = new File(symbol.getFontFamily());
        assertEquals(new File(getClass().getResource("/assets/DroidSansFallback.ttf").toURI()).length(), font.length());
        assertEquals("会议标注", symbol.getText());
    }
}
