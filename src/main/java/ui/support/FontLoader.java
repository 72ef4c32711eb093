/*
 * A lazily created shared loader for the semibold and regular font files in the app's assets. Each
 * call builds a new Typeface from the file, and nothing is cached.
 */
package ui.support;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    public static FontLoader instance;

    public static FontLoader getInstance(){
        if(instance == null) instance = new FontLoader();
        return instance;
    }

    public Typeface getSemiboldTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/notosans_semibold.ttf");
    }

    public Typeface getRegularTypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/notosans_regular.ttf");
    }
}
