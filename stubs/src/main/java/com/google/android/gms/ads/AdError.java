// Stand-in for Google Mobile Ads' AdError (parameter type only).
package com.google.android.gms.ads;

public class AdError {
}
