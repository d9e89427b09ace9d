/*
 * Each public method builds one system typeface and applies it across a whole view tree through
 * setTypeface.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Typefaces of the other flavours. Only those flavours call these, and they use the system's
 * families, so no font file ships.
 */
public class Util {

    public static void overrideFonts(Context context, View v) {
        setTypeface(v, Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public static void overrideFontsBodoni(Context context, View v) {
        setTypeface(v, Typeface.create("serif", Typeface.NORMAL));
    }

    public static void overrideFontsBaskerville(Context context, View v) {
        setTypeface(v, Typeface.create("serif", Typeface.ITALIC));
    }

    private static void setTypeface(View v, Typeface typeface) {
        // Groups are checked first and walked depth first. Every TextView subclass found, such as
        // Button or EditText, gets the typeface; other views are left alone.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
