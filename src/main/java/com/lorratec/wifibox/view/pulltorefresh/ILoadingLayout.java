/*
 * Sets the texts, loading drawable and typeface that a pull-to-refresh loading layout shows while
 * it is pulled, released and refreshing.
 */
package com.lorratec.wifibox.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
     void setLastUpdatedLabel(CharSequence charSequence);

     void setLoadingDrawable(Drawable drawable);

     void setPullLabel(CharSequence charSequence);

     void setRefreshingLabel(CharSequence charSequence);

     void setReleaseLabel(CharSequence charSequence);

     void setTextTypeface(Typeface typeface);
}
