/*
 * The callback that SelectPicture_Presenter answers through, once per getPictureUrl call.
 */
package com.brivotro.digitization.ui.selectpicture.view;

import com.brivotro.digitization.bean.PictureList;

import java.util.List;

public interface SelectPicture_View {
    /**
     * The device's pictures, newest last; null when they can't be read.
     */
    void getPicturePath(List<PictureList> pictures);
}
