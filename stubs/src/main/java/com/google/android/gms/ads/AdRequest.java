// Stand-in for Google Mobile Ads' AdRequest; a_2 is the Builder under its obfuscated name, d() its build().
package com.google.android.gms.ads;

public final class AdRequest {
    AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }

    public static class a_2 extends Builder {
        public AdRequest d() { return build(); }
    }
}
