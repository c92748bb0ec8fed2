/*
 * Stand-in for the native ad template library (com.google.android.ads.nativetemplates), which is
 * not published to any registry: a view that shows the placeholder native ad.
 */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
