/*
 * Loads images and builds state-based button backgrounds, with offer-wall button themes chosen by
 * OfferWallStyle. One AssetManager is taken from the first context used and cached for all later
 * loads. There are two parallel families of methods. setButtonBackground and createStateDrawable
 * read asset files through loadDrawable, while setButtonDrawableBackground and the themed setters
 * go through DrawableUtils.getDrawable. Static initialization fills the banner background names;
 * the state and style maps start empty.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 资源配置方法
 */
public class ResourceHelper {

    // 预加载背景图片名
    public static HashMap<OfferBanner.OfferBannerStyle, String> bannerBackgroundNames;
    private static HashMap<AppInstallState, String> stateBackgroundNames;
    /**
     * Only read by getStyleConfig in this class; a lookup miss builds a theme that is not stored,
     * so each miss creates a new one.
     */
    private static HashMap<OfferWallStyle, OfferWallTheme> styleConfigs;
    /**
     * Cached from whichever context first reaches a loader; every later call reuses it regardless
     * of its own context.
     */
    private static AssetManager assetManager;

    static {
        initBannerBackgrounds();

        stateBackgroundNames = new HashMap<AppInstallState, String>();
        styleConfigs = new HashMap<OfferWallStyle, OfferWallTheme>();
    }

    /**
     * 获取图像（扩展名为jpg，png，gif等等）
     * 
     * @param context
     * @param fileName assets中的文件名，包括扩展名。
     */
    public static Drawable loadDrawable(Context context, String fileName) {
        // Returns null when the asset cannot be opened or any other exception occurs. A file that
        // opens but does not decode still yields a BitmapDrawable, wrapping whatever decodeStream
        // returned.
        Drawable d = null;
        BitmapDrawable bd = null;
        Bitmap bm = null;
        if (assetManager == null)
            assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            bm = BitmapFactory.decodeStream(is);
            is.close();
            bd = new BitmapDrawable(bm);
            d = bd;
        } catch (IOException e) {
            e.printStackTrace();
            d = null;
        } catch (Exception e) {
            e.printStackTrace();
            d = null;
        }

        return d;
    }

    /**
     * 获取图像（扩展名为jpg，png，gif等等）
     * 
     * @param context
     * @param fileName assets中的文件名，包括扩展名。
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        // Unlike loadDrawable, catches only IOException, so other exceptions reach the caller.
        // Returns null when the asset cannot be opened.
        Bitmap bm = null;
        if (assetManager == null)
            assetManager = context.getResources().getAssets();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) (context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE));
            wm.getDefaultDisplay().getMetrics(dm);

            InputStream is = assetManager.open(fileName);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }

    @SuppressWarnings("deprecation")
    public static void setOfferWallButtonStyle(Context context,
            Button button, OfferWallStyle style, boolean enabled) {
        // Enabled buttons get the theme's primary pressed and normal images as a state list.
        // Disabled buttons get the single disabled image. An exception while loading it is printed
        // and leaves the background unchanged.
        button.setEnabled(enabled);
        if (enabled) {
            setButtonDrawableBackground(context, button, getStyleConfig(style)
                    .getPrimaryButtonPressed(), getStyleConfig(style).getPrimaryButtonNormal());
        } else {
            try {
                button.setBackgroundDrawable(DrawableUtils.getDrawable(context, getStyleConfig(style)
                        .getPrimaryButtonDisabled()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void setOfferWallButtonTheme(Context context,
            Button button, OfferWallStyle style, boolean enabled) {
        // Same pattern as setOfferWallButtonStyle, but it uses the theme's secondary button
        // images.
        button.setEnabled(enabled);

        if (enabled) {
            setButtonDrawableBackground(context, button, getStyleConfig(style)
                    .getSecondaryButtonPressed(), getStyleConfig(style).getSecondaryButtonNormal());
        } else {
            try {
                button.setBackgroundDrawable(DrawableUtils.getDrawable(context, getStyleConfig(style)
                        .getSecondaryButtonDisabled()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setButtonBackground(Context context, Button button,
            String pressedImagePath, String normalImagePath) {
        setButtonBackgroundWithStates(context, button, pressedImagePath,
                normalImagePath, null);
    }

    /**
     * StateListDrawable uses the first entry whose states match, and the empty state set matches
     * everything. So the pressed-and-enabled and the disabled entries must be added before the
     * normal one: a pressed enabled button shows the pressed image, a disabled one the disabled
     * image, and any other state shows the normal one. Null or empty paths add no entry.
     */
    public static void setButtonBackgroundWithStates(Context context,
            Button button,
            String pressedImgPath,
            String normalImagePath,
            String disabledImagePath) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (!TextUtils.isEmpty(pressedImgPath)) {
            Drawable pressedDrawable = loadDrawable(context, pressedImgPath);
            stateListDrawable.addState(new int[] {
                    android.R.attr.state_pressed, android.R.attr.state_enabled
            }, pressedDrawable);
        }

        if (!TextUtils.isEmpty(disabledImagePath)) {
            Drawable disabledDrawable = loadDrawable(context, disabledImagePath);
            stateListDrawable.addState(new int[] {
                    -android.R.attr.state_enabled
            }, disabledDrawable);
        }
        if (!TextUtils.isEmpty(normalImagePath)) {
            Drawable normalDrawable = loadDrawable(context, normalImagePath);
            stateListDrawable.addState(new int[] {}, normalDrawable);
        }
        button.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Builds the same state list as setButtonBackgroundWithStates from asset files, but returns it
     * instead of applying it to a button.
     */
    public static StateListDrawable createStateDrawable(Context context,
            String pressedImgPath,
            String normalImagePath,
            String disabledImagePath) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (!TextUtils.isEmpty(pressedImgPath)) {
            Drawable pressedDrawable = loadDrawable(context, pressedImgPath);
            stateListDrawable.addState(new int[] {
                    android.R.attr.state_pressed, android.R.attr.state_enabled
            }, pressedDrawable);
        }

        if (!TextUtils.isEmpty(disabledImagePath)) {
            Drawable disabledDrawable = loadDrawable(context, disabledImagePath);
            stateListDrawable.addState(new int[] {
                    -android.R.attr.state_enabled
            }, disabledDrawable);
        }
        if (!TextUtils.isEmpty(normalImagePath)) {
            Drawable normalDrawable = loadDrawable(context, normalImagePath);
            stateListDrawable.addState(new int[] {}, normalDrawable);
        }
        return stateListDrawable;
    }

    public static StateListDrawable createTwoStateDrawable(Context context,
            String pressedImgPath, String normalImagePath) {
        return createStateDrawable(context, pressedImgPath, normalImagePath,
                null);
    }

    /**
     * 功	能：设置资源文件设定背景图(使用资源文件)
     * 参	数：@param context
     * 参	数：@param button
     * 参	数：@param pressedImagePath
     * 参	数：@param normalImagePath
     */
    public static void setButtonDrawableBackground(Context context,
            Button button,
            String pressedImagePath,
            String normalImagePath) {
        setButtonDrawableBackgroundWithStates(context, button, pressedImagePath,
                normalImagePath, null);
    }

    /**
     * All lookups share one try block. If one throws, the remaining states are skipped, but the
     * partly built drawable is still set on the button.
     */
    public static void setButtonDrawableBackgroundWithStates(Context context,
            Button button,
            String pressedImagePath,
            String normalImagePath,
            String disabledImagePath) {
        StateListDrawable stateDrawable = new StateListDrawable();
        try {
            if (!TextUtils.isEmpty(pressedImagePath)) {
                Drawable pressedDrawable = DrawableUtils.getDrawable(context,
                        pressedImagePath);
                stateDrawable.addState(new int[] {
                        android.R.attr.state_pressed,
                        android.R.attr.state_enabled
                }, pressedDrawable);
            }
            if (!TextUtils.isEmpty(disabledImagePath)) {
                Drawable disabledDrawable = DrawableUtils.getDrawable(context, disabledImagePath);
                stateDrawable.addState(new int[] {
                        -android.R.attr.state_enabled
                }, disabledDrawable);
            }
            if (!TextUtils.isEmpty(normalImagePath)) {
                Drawable normalDrawable = DrawableUtils.getDrawable(context, normalImagePath);
                stateDrawable.addState(new int[] {}, normalDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        button.setBackgroundDrawable(stateDrawable);
    }

    /**
     * A style with no stored theme gets a new OfferWallTheme configured by applyStyle for that
     * style.
     */
    public static OfferWallTheme getStyleConfig(OfferWallStyle style) {
        OfferWallTheme theme = styleConfigs.get(style);

        if (theme == null) {
            theme = new OfferWallTheme();
            theme.applyStyle(style);
        }
        return theme;
    }

    /**
     * Maps four banner styles to their asset file names; a lookup for any other style returns
     * null.
     */
    private static void initBannerBackgrounds() {
        if (ResourceHelper.bannerBackgroundNames == null) {
            ResourceHelper.bannerBackgroundNames = new HashMap<OfferBannerStyle, String>();
        }
        ResourceHelper.bannerBackgroundNames.put(OfferBannerStyle.BLUE,
                "dianjin_navbar_blue.png");
        ResourceHelper.bannerBackgroundNames.put(OfferBannerStyle.BROWN,
                "dianjin_navbar_brown.png");
        ResourceHelper.bannerBackgroundNames.put(OfferBannerStyle.PINK,
                "dianjin_navbar_pink.png");
        ResourceHelper.bannerBackgroundNames.put(OfferBannerStyle.ORANGE,
                "dianjin_navbar_orange.png");

    }

}
