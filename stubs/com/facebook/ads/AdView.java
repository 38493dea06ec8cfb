/* Stand-in for the Facebook ad service, which is not rebuilt here (see README). */
package com.facebook.ads;

public class AdView {
    public void destroy() {
    }
}
