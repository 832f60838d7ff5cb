/*
 * Keeps a set of playback controls enabled or disabled from three pieces of state: loading, track
 * count and whether playback is running. The controls are a play/pause button, a more button,
 * optional left and right buttons and a menu item. Each state setter stores its value and repaints
 * the buttons. The side, more and menu rules come from the PlaybackState passed in, while the play
 * button's rule is fixed here. Disabled controls show their icon tinted with the theme's disabled
 * colour, and each tinted copy is built once per resource and then reused.
 */
package com.valmetro.soundparty.android.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.valmetro.soundparty.R;

public class PlaybackButtons {

    private final Context context;

    private final PlaybackState state;

    private final ImageButton playButton;

    private final ImageButton moreButton;

    private ImageButton leftButton;

    private int leftIconRes;

    private ImageButton rightButton;

    private int rightIconRes;

    /**
     * Tinted disabled icons keyed by drawable resource id; cachedIcon fills it lazily and nothing
     * clears it, so it holds at most one entry per distinct icon used.
     */
    private final SparseArray<Drawable> iconCache;

    /**
     * Resolved once in the constructor from the context's theme, so a theme change after
     * construction is not picked up.
     */
    private final int disabledColor;

    private boolean menuDisabled;

    private boolean loading;

    /**
     * Zero disables the play button; for the side and more buttons the decision is left to
     * PlaybackState.
     */
    private int trackCount;

    private boolean playing;

    public PlaybackButtons(Context context, PlaybackState state, ImageButton playButton, ImageButton moreButton) {
        this.context = context;
        this.state = state;
        this.playButton = playButton;
        this.moreButton = moreButton;
        this.iconCache = new SparseArray<>();
        this.disabledColor = getDisabledColor(context);
        leftButton = null;
        leftIconRes = 0;
        rightButton = null;
        rightIconRes = 0;
        menuDisabled = false;
        loading = false;
        trackCount = 0;
        playing = false;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
        refresh();
    }

    /**
     * The setters never refresh a menu item, so callers must re-run this after menuDisabled or
     * loading change; the enabled icon is loaded fresh on each call, while the disabled one comes
     * from the cache.
     */
    public void updateMenuItem(MenuItem menuItem, int iconRes) {
        boolean enabled = state.isMenuEnabled(menuDisabled, loading);
        menuItem.setEnabled(enabled);
        menuItem.setIcon(enabled ? ContextCompat.getDrawable(context, iconRes) : cachedIcon(iconRes));
    }

    public void setPlayClickListener(View.OnClickListener onClickListener) {
        this.playButton.setOnClickListener(onClickListener);
    }

    /**
     * Only stores the button; it is first painted on the next refresh, triggered by setTrackCount,
     * setMenuDisabled or setLoading. While it is null, the side update skips it.
     */
    public void setLeftButton(ImageButton leftButton, int leftIconRes) {
        this.leftButton = leftButton;
        this.leftIconRes = leftIconRes;
    }

    /**
     * Only the play button depends on playing, so the other controls are not repainted.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        updatePlayButton();
    }

    public void setRightButton(ImageButton rightButton, int rightIconRes) {
        this.rightButton = rightButton;
        this.rightIconRes = rightIconRes;
    }

    public void setMenuDisabled(boolean menuDisabled) {
        this.menuDisabled = menuDisabled;
        refresh();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        refresh();
    }

    private static int getDisabledColor(Context context) {
        int color;
        TypedValue typedValue = new TypedValue();
        // Passing true means a reference attribute is followed, so typedValue.data is the colour.
        if (context.getTheme().resolveAttribute(R.attr.iconColorDisabled, typedValue, true)) {
            color = typedValue.data;
        } else {
            color = Color.DKGRAY;
        }
        return color;
    }

    /**
     * Order does not matter here, because each update reads only the stored fields and touches
     * only its own views.
     */
    private void refresh() {
        updatePlayButton();
        updateSideButtons();
        updateMoreButton();
    }

    private void updateButton(ImageButton button, boolean enabled, int enabledIcon) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setImageDrawable(ContextCompat.getDrawable(context, enabledIcon));
        } else {
            button.setImageDrawable(cachedIcon(enabledIcon));
        }
    }

    /**
     * A null from tintedDrawable is stored too, and SparseArray.get reports it the same as a miss,
     * so a resource that fails to load is retried on each call.
     */
    private Drawable cachedIcon(int iconRes) {
        Drawable drawable;
        drawable = iconCache.get(iconRes);
        if (drawable == null) {
            drawable = tintedDrawable(context, iconRes);
            iconCache.put(iconRes, drawable);
        }
        return drawable;
    }

    private void updatePlayButton() {
        // Example: loading false with trackCount 3 enables the button; trackCount 0 or loading
        // true disables it and shows the tinted icon.
        boolean enabled = !loading && trackCount != 0;
        ImageButton button;
        int iconRes;
        if (playing) {
            button = playButton;
            iconRes = R.drawable.ic_pause_circle_outline_white_48dp;
        } else {
            button = playButton;
            iconRes = R.drawable.ic_play_circle_outline_white_48dp;
        }
        updateButton(button, enabled, iconRes);
    }

    private void updateSideButtons() {
        boolean enabled = state.isSideEnabled(loading, trackCount);
        if (leftButton != null) {
            updateButton(leftButton, enabled, leftIconRes);
        }
        if (rightButton != null) {
            updateButton(rightButton, enabled, rightIconRes);
        }
    }

    private void updateMoreButton() {
        boolean enabled = state.isMoreEnabled(loading, trackCount);
        updateButton(moreButton, enabled, R.drawable.ic_more_vert_white_24dp);
    }

    private Drawable tintedDrawable(Context context, int drawableId) {
        Drawable icon = ContextCompat.getDrawable(context, drawableId);
        if (icon != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource, such as the untinted icon shown when
            // the control is enabled.
            icon = icon.mutate();
            // SRC_IN keeps the icon's alpha shape and replaces every visible pixel with the
            // disabled colour.
            icon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }

}
