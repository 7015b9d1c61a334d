/*
 * Extends the Esri TextSymbol so that every constructor first lets the superclass build the symbol
 * and then calls init. init makes sure a font file exists under external storage and sets that
 * file as the symbol's font family. The file is copied from a classpath resource the first time it
 * is needed. It is copied again whenever the file on disk has a length other than the expected
 * byte count.
 */
package com.mitatro.onemap.arcgiskit.map.symbol;

import android.os.Environment;

import com.esri.core.symbol.TextSymbol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.codehaus.jackson.JsonNode;

public class ChsTextSymbol extends TextSymbol {
    public ChsTextSymbol(JsonNode node){
        super(node);
        init();
    }

    public ChsTextSymbol(
            int dpSize,
            String text,
            int color,
            TextSymbol.HorizontalAlignment halign,
            TextSymbol.VerticalAlignment valign)
    {
        super(dpSize, text, color, halign, valign);
        init();
    }

    public ChsTextSymbol(int dpSize, String text, int color){
        super(dpSize, text, color);
        init();
    }

    /**
     * The fontFamily given here only lasts until init runs, because init's setFontFamily replaces
     * it with the stored font path.
     */
    public ChsTextSymbol(String fontFamily, String text, int color){
        super(fontFamily, text, color);
        init();
    }

    public ChsTextSymbol(TextSymbol textSymbol){
        super(textSymbol);
        init();
    }

//----------------------------------------------------------
//--------------------- //
//--------------------- Private
//--------------------- //
//----------------------------------------------------------

    // Copies the bundled CJK fallback font to external storage (unless an intact copy exists) and uses it
    private void init(){
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Geone/arcgiskit/fonts";

        String filePath = dirPath + "/DroidSansFallback.ttf";
        File targetFile = new File(filePath);
        // Any file whose length differs from this fixed byte count is rewritten, such as one cut
        // short by an interrupted earlier copy.
        if(!targetFile.exists() || targetFile.length() != 3189464L){
            File dir = new File(dirPath);
            dir.mkdirs();

            OutputStream os = null;
            InputStream in = null;
            try {
                // An IOException from here on is printed and swallowed, and control still reaches
                // setFontFamily with the same path.
                targetFile.createNewFile();
                in = this.getClass().getResourceAsStream("/assets/DroidSansFallback.ttf");
                byte[] buffer = new byte[1024 * 8];
                os = new FileOutputStream(targetFile);

                int len;
                while((len = in.read(buffer)) != -1){
                    os.write(buffer, 0, len);
                    os.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try{
                    if(os != null){
                        os.close();
                    }
                    if(in != null){
                        in.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        // A file path, not a family name, is passed as the font family.
        setFontFamily(filePath);
    }
}
