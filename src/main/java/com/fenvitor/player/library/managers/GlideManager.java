package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

//a glide helper
public class GlideManager {
    private static Drawable launcherIcon;

    // initialize with a context
    public static void initialize(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 640 dpi is the xxxhdpi density. The icon must decode to a BitmapDrawable, or the
            // cast below fails.
            launcherIcon = context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, 640, context.getTheme());
        } else {
            launcherIcon = context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, 640);
        }
        Bitmap source = ((BitmapDrawable) launcherIcon).getBitmap();

        int width = source.getWidth();
        int height = source.getHeight();
        // Keeps the central 90% by cutting 5% from each side: a 192 px icon gives offset 9 and
        // size 172.
        int offsetX = width / 20;
        int offsetY = height / 20;
        int croppedWidth = width * 9 / 10;
        int croppedHeight = height * 9 / 10;
        Bitmap cropedBitmap = Bitmap.createBitmap(
                source,
                offsetX,
                offsetY,
                croppedWidth,
                croppedHeight);
        launcherIcon = new BitmapDrawable(context.getResources(), cropedBitmap);
    }

    public static Drawable getLauncherIcon() {
        return launcherIcon;
    }

    // get glide with resource id, "resource:" name (local) or URL
    public static GlideRequest<Drawable> getGlide(Context context, String location) {

        // Length of the "resource:" prefix.
        final int RESOURCE_PROTOCOL_LENGTH = 9;

        int localIconId = 0;
        // for now try to check if it is a number
        try {
            // A numeric string is taken as a resource id. Null or non-numeric input throws and is
            // ignored, and "0" counts as not a resource.
            localIconId = Integer.parseInt(location);
        } catch (Exception ignore) {}

        // for now if not resource, try to find if it is a local resource by name
        if (localIconId == 0 && location != null && location.startsWith("resource:")) {
            // try to get resource id
            try {
                String iconName = location.substring(RESOURCE_PROTOCOL_LENGTH).trim();
                // getIdentifier returns 0 for an unknown name, so the whole "resource:" string
                // then goes down the URL branch.
                localIconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if it is not a resource, ( maybe change to !isLocalResource)
        if (localIconId == 0) {
            // Remote images go through Psiphon URL formatting and are disk cached. Local resources
            // skip the disk cache since they ship with the app.
            return GlideApp
                    .with(context)
                    .load(PsiphonManager.getInstance().formatUrl(location))
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            return GlideApp
                .with(context)
                .load(localIconId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
    }

    // same as above, with an optional placeholder
    public static GlideRequest<Drawable> getGlide(Context context, String location, Drawable fallbackDrawable) {
        GlideRequest<Drawable> glideRequestManager = getGlide(context, location);
        if (fallbackDrawable != null) {
            glideRequestManager.placeholder(fallbackDrawable);
        }
        return glideRequestManager;
    }

    // get glide for uri ( maybe a local file)
    public static GlideRequest<Drawable> getGlide(Context context, Uri fallbackUri) {
        return GlideApp.with(context)
                .load(fallbackUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    // get glide for resource id ( local)
    public static GlideRequest<Drawable> getGlide(Context context, Integer fallbackId) {
        return GlideApp.with(context)
            .load(fallbackId);
    }

    // get glide with resource id (local) or simple URL
    public static GlideRequest<Bitmap> getGlideAsBitmap(Context context, String location) {

        // Unlike getGlide, a "resource:" name is not resolved here, and resource ids are disk
        // cached too.
        int resourceId =0;

        // for now try to check if it is a number (=resource id  like 198279)
        try {
            resourceId = Integer.parseInt(location);
        } catch (Exception ignore) {}

        // if it is not a resource, ( maybe change to !isLocalResource)
        if(resourceId==0) {
            return GlideApp
                    .with(context)
                    .asBitmap()
                    .load(PsiphonManager.getInstance().formatUrl(location))
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            return GlideApp
                    .with(context)
                    .asBitmap()
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
    }
}
