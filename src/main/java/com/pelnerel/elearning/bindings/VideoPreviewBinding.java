/*
 * Gives the video chapter screen's player, completion button and toolbar, each found once at
 * construction.
 */
package com.pelnerel.elearning.bindings;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.pelnerel.elearning.R;
import com.pelnerel.elearning.util.bettervideoplayer.BetterVideoPlayer;

/**
 * Binding of R.layout.activity_video_preview: the video chapter screen.
 */
public class VideoPreviewBinding extends LayoutBinding {
    public final BetterVideoPlayer videoPlayer;
    public final Button completeButton;
    public final Toolbar toolbar;

    /**
     * The player is only located here, not configured. A missing id makes find throw
     * IllegalStateException.
     */
    public VideoPreviewBinding(DataBindingComponent component, View root) {
        super(component, root);
        videoPlayer = find(root, R.id.videoPlayer);
        completeButton = find(root, R.id.completeButton);
        toolbar = find(root, R.id.toolbar);
    }
}
