/*
 * Stand-in for the flipboard bottomsheet library (com.flipboard.bottomsheet), which no registry
 * serves: changes a sheet view as it is shown.
 */
package com.flipboard.bottomsheet;

import android.view.View;

public interface ViewTransformer {
    void transformView(float translation, BottomSheetLayout parent, View view);
}
