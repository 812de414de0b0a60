/*
 * Small static string helpers that join values or append to a StringBuilder the caller passes in.
 * The builder methods change that builder in place and return its whole text, so earlier content
 * is part of the result.
 */
package app.text;

import android.support.v4.app.Fragment;

import a.b.h.g.j1;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static String appendRecordText(j1 holder, StringBuilder sb) {
       sb.append(holder.r());
       return sb.toString();
    }

    public static String concatWithFormat(String prefix, Fragment instance, String suffix) {
        // The fragment is joined through string concatenation, so its toString text is used, or
        // "null" when it is null.
        return prefix + instance + suffix;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String initial) {
        // The adapters' error rows use this to start a builder with given text.
        return new StringBuilder().append(initial);
    }
}
