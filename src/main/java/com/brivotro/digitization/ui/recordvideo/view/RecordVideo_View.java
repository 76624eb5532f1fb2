package com.brivotro.digitization.ui.recordvideo.view;

/**
 * The recording screen.
 */
public interface RecordVideo_View {
}
