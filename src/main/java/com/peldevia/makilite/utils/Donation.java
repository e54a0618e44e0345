/*
 * Pairs a display title and a drawable resource id with the SkuDetails of an in-app product, used
 * as one row in the donation list.
 */
package com.peldevia.makilite.utils;

import com.anjlab.android.iab.v3.SkuDetails;

public class Donation {
    /**
     * Package-private, so GridListAdapter reads title and skuDetails.productId directly.
     */
    SkuDetails skuDetails;
    String title;
    private int drawable;

    public Donation(String title, SkuDetails skuDetails, int drawable) {
        this.title = title;
        this.drawable = drawable;
        this.skuDetails = skuDetails;
    }

    public int getDrawable() {
        return drawable;
    }

}
