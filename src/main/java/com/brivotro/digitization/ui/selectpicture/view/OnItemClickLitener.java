/*
 * Receives a tapped item's view and its adapter position, as PictureAdapter reports them.
 */
package com.brivotro.digitization.ui.selectpicture.view;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View view, int position);
}
