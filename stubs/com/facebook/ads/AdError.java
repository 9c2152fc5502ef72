// Stand-in for the Facebook ad SDK's error type.
package com.facebook.ads;

public class AdError {
}
