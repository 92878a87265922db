/*
 * Sets a view's empty view through a public and an internal path.
 */
package com.lorratec.wifibox.view.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
     void setEmptyView(View view);

     void setEmptyViewInternal(View view);
}
