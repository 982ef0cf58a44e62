// Stand-in for the maker's ad banner view: an empty view that the layout places and the
// dashboard shows or hides; it loads and shows no ads.
package com.welrelia.adbreakfast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
