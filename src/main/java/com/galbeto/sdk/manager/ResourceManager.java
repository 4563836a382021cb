/*
 * Manages images, drawables and emoji for the UI. The constructor sets up the shared Universal
 * Image Loader with a header-adding downloader, builds the emoji registry, and subscribes to
 * token-refresh and current-user events; each of those events copies the network manager's current
 * headers into the downloader. The request methods choose one of three display option sets and
 * often pass a listener that reads the ProgressImageSwitcher stored in the ImageView's tag to
 * switch between loading and normal states. Drawable lookups are cached by resource id, and the
 * search photo size and the entertainment label drawable are created lazily and then reused.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.model.MemoryListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.EProfileTextView;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.emojismile.Emotion;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.DrawablesCache;
import com.galbeto.sdk.util.ImageDownloaderWithHeaders;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import tn.phoenix.api.PhotoSize;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.data.Photo;

/**
 * Registered as a MemoryListener so low-memory callbacks reach onLowMemory.
 */
public class ResourceManager implements MemoryListener {

    private final Context context;
    private ImageDownloaderWithHeaders imageDownloader;

    /**
     * Links recorded through addImageToLoadedList; a HashSet, so adding the same link twice keeps
     * one entry.
     */
    private Set<String> loadedImages = new HashSet<>();
    /**
     * URLs already shown through AnimatedDisplayListener, used to fade in only the first display.
     * It is synchronized because loader callbacks append to it while clearDisplayedImagesList may
     * be called elsewhere. Entries are added on every completed load, so repeats pile up until the
     * list is cleared.
     */
    private List<String> displayedImagesUrls =  Collections.synchronizedList(new LinkedList<String>());

    /**
     * A single listener instance shared by every request that does not pass its own.
     */
    private AnimatedDisplayListener imageLoaderListener = new AnimatedDisplayListener();

    private DrawablesCache drawableCache;
    /**
     * Built once by initSmiles; getSmileRegistryPhoenix hands out this same list and
     * emotifyUnicodeSpannable searches it.
     */
    private List<com.galbeto.sdk.ui.widget.emojismile.Emotion> smileRegistryPhoenix;

    /**
     * Null until the first getSearchPhotoSize call, then fixed for this instance's lifetime.
     */
    private PhotoSize searchPhotoSize;
    private DisplayImageOptions nonStretchOptions;
    private DisplayImageOptions options;
    private DisplayImageOptions exactlyStretchedOptions;

    private Drawable entertainmentProfileLabel;

    public ResourceManager(Context context) {

        this.context = context;
        this.drawableCache = new DrawablesCache();

        // networkManager must be set before initImageLoader runs and before the header copy below,
        // since both the token-refresh registration and the header lookup go through it.
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
        networkManager.registerServerAction(this, RefreshTokenAction.class);

        initSmiles();
        initImageLoader();

        // Must follow initImageLoader, which is where imageDownloader is created; called earlier
        // it would hit a null field. This gives the downloader its first header list, and the two
        // handlers below replace it later.
        imageDownloader.setHeadersList(networkManager.getHeaders());
        application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
    }

    /**
     * Receives the RefreshTokenAction registered in the constructor and pushes the new headers so
     * later image downloads use the refreshed token.
     */
    private void onServerAction(RefreshTokenAction action) {
        imageDownloader.setHeadersList(networkManager.getHeaders());
    }

    /**
     * Recopies headers once the current user's info arrives, since the network manager's headers
     * may have changed by then.
     */
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        imageDownloader.setHeadersList(networkManager.getHeaders());
    }

    /**
     * Creates the downloader and initializes the process-wide ImageLoader singleton, then builds
     * the three option sets. The options differ in scale type, and whether the view is cleared
     * before loading.
     */
    private void initImageLoader() {
        imageDownloader = new ImageDownloaderWithHeaders(context);

        File cacheDir = StorageUtils.getCacheDirectory(context);
        int coresCount = Runtime.getRuntime().availableProcessors();

        // The pool uses half the cores when there are two or more; for example, 8 cores give 4
        // threads, 3 cores give 1 (integer division), and a single core gives 1.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(coresCount >= 2 ? coresCount / 2 : coresCount)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .imageDownloader(imageDownloader)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())

                .build();

        ImageLoader.getInstance().init(config);

        // Used for previews and full-size photos: decoding subsamples by a power of two, so the
        // bitmap can be smaller than the source.
        ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(imageScaleType)
                .build();

        // NONE decodes at the original size, for callers that need the image unscaled.
        imageScaleType = ImageScaleType.NONE;
        nonStretchOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(imageScaleType)
                .build();

        imageScaleType = ImageScaleType.EXACTLY_STRETCHED;
        // Unlike the other two sets, this one does not reset the view before loading, so an
        // ImageView keeps its previous image until the new one arrives.
        exactlyStretchedOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(imageScaleType)
                .build();
    }

    @Override
    public void onLowMemory() {
        // Only asks the VM to collect; bitmaps held by the weak memory cache become eligible once
        // no view references them.
        System.gc();
    }

    private NetworkManager networkManager;
    private DatingApplication application;

    public void requestImage(final ProgressImageSwitcher imageSwitcher, String url) {
        // Tags the switcher's ImageView so the shared listener can find the switcher again in its
        // callbacks.
        requestImage(getTaggedImageView(imageSwitcher), url, imageLoaderListener);
    }

    public void requestImage(final ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, exactlyStretchedOptions, listener);
    }

    public void requestBitmap(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, nonStretchOptions, listener);
    }

    /**
     * The tag set here is the link BaseImageLoadingListener depends on; any view handed to that
     * listener without this tag fails on the cast or on a null tag.
     */
    private ImageView getTaggedImageView(ProgressImageSwitcher imageSwitcher) {
        ImageView iv = imageSwitcher.getImageView();
        iv.setTag(imageSwitcher);
        return iv;
    }

    public void requestPhotoPreview(final ProgressImageSwitcher imageSwitcher, final Photo photo) {
        requestPhotoPreview(imageSwitcher, photo, imageLoaderListener);
    }

    public void requestPhotoPreview(final ProgressImageSwitcher imageSwitcher, final Photo photo, ImageLoadingListener listener) {
        // A null photo or empty preview URL starts no request, so the switcher keeps whatever
        // state it had.
        if( photo != null && !TextUtils.isEmpty( photo.getPreviewUrl() ) ) {
            ImageLoader.getInstance().displayImage( photo.getPreviewUrl(), getTaggedImageView( imageSwitcher ), options, listener );
        }
    }

    public void requestPhotoPreview( User user, final ProgressImageSwitcher imageSwitcher, ImageLoadingListener listener ) {
        // With no user or no vCard, the view is emptied and left in the loading state, and user
        // info is requested. The image is not loaded here; a caller must request the preview again
        // once the info arrives.
        if (user == null || user.getVCard() == null) {
            imageSwitcher.getImageView().setImageDrawable( null );
            imageSwitcher.setCurrentStateLoading();
            imageSwitcher.invalidate();
            Debug.logD("ResourceManager", "requestImage: user is null: " + user);

            networkManager.requestUserInfo( user );
        } else {
            Photo photo = user.getVCard().getPhoto();
            requestPhotoPreview( imageSwitcher, photo, listener );
        }
    }

    public void requestPhotoFullSize(ProgressImageSwitcher imageSwitcher, Photo photo) {
        requestPhotoFullSize(getTaggedImageView(imageSwitcher), photo);
    }

    /**
     * Needs a non-null photo, unlike the preview path, since getFullSizeUrl is called directly. No
     * listener is passed, so a switcher's loading state is not updated by this call.
     */
    public void requestPhotoFullSize(ImageView imageView, Photo photo) {
        ImageLoader.getInstance().displayImage(photo.getFullSizeUrl(), imageView, options);
    }

    public void requestNotStretchedPhoto(ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, nonStretchOptions, listener);
    }

    /**
     * After clearing, the next completed load of any URL fades in again.
     */
    public void clearDisplayedImagesList() {
        displayedImagesUrls.clear();
    }

    /**
     * base listeners
     */
    private class BaseImageLoadingListener extends SimpleImageLoadingListener {
        /**
         * Switches the tagged ProgressImageSwitcher back to normal once loading ends; the failure
         * callback does the same, so the progress indicator stops either way.
         */
        @Override
        public void onLoadingComplete(String url, View view, Bitmap image) {
            ProgressImageSwitcher imageSwitcher = (ProgressImageSwitcher)view.getTag();
            imageSwitcher.setCurrentStateNormal();
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason reason) {
            Debug.logE("ResourceManager", "Loading failed. Reason: " + reason.getCause());
            ((ProgressImageSwitcher)view.getTag()).setCurrentStateNormal();
        }

        /**
         * Puts the switcher into the loading state when a request begins, which is why views must
         * carry the switcher tag before displayImage is called.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ProgressImageSwitcher imageSwitcher = (ProgressImageSwitcher)view.getTag();
            imageSwitcher.setCurrentStateLoading();
        }
    }

    private class AnimatedDisplayListener extends BaseImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the animation and the history update but still calls super, so
            // the switcher still returns to normal.
            if( loadedImage != null ) {
                ProgressImageSwitcher progressImageView = (ProgressImageSwitcher)view.getTag();
                ImageView imageView = progressImageView.getImageView();
                // Example: the first time url A completes, it is not yet in the list, so the view
                // fades in over 300 ms; a later load of A sets the bitmap directly with no fade.
                boolean firstDisplay = !displayedImagesUrls.contains( imageUri );
                if ( firstDisplay ) {
                    FadeInBitmapDisplayer.animate( imageView, 300 );
                } else {
                    imageView.setImageBitmap( loadedImage );
                }
                displayedImagesUrls.add( imageUri );
            }

            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    /**
     * Fills the registry in a fixed order. Lookups take the first entry whose server key matches.
     */
    private void initSmiles() {
        smileRegistryPhoenix = new ArrayList<>();
        smileRegistryPhoenix.add(new Emotion("😉", "[wink]",  R.drawable.wink));
        smileRegistryPhoenix.add(new Emotion("😏", "[smirk]",  R.drawable.smirk));
        smileRegistryPhoenix.add(new Emotion("😎", "[sunglasses]",  R.drawable.sunglasses));
        smileRegistryPhoenix.add(new Emotion("😄", "[smile]",  R.drawable.smile));
        smileRegistryPhoenix.add(new Emotion("😆", "[laughing]",  R.drawable.laughing));
        smileRegistryPhoenix.add(new Emotion("😊", "[blush]",  R.drawable.blush));
        smileRegistryPhoenix.add(new Emotion("😛", "[stuck_out_tongue]",  R.drawable.stuck_out_tongue));
        smileRegistryPhoenix.add(new Emotion("😇", "[innocent]",  R.drawable.innocent));
        smileRegistryPhoenix.add(new Emotion("😶", "[no_mouth]",  R.drawable.no_mouth));
        smileRegistryPhoenix.add(new Emotion("😕", "[confused]",  R.drawable.confused));
        smileRegistryPhoenix.add(new Emotion("😤", "[triumph]",  R.drawable.triumph));
        smileRegistryPhoenix.add(new Emotion("😱", "[scream]",  R.drawable.scream));
        smileRegistryPhoenix.add(new Emotion("😟", "[worried]",  R.drawable.worried));
        smileRegistryPhoenix.add(new Emotion("😢", "[cry]",  R.drawable.cry));
        smileRegistryPhoenix.add(new Emotion("😠", "[smile_angry]",  R.drawable.smile_angry));
        smileRegistryPhoenix.add(new Emotion("👍", "[like]",  R.drawable.like));
        smileRegistryPhoenix.add(new Emotion("👎", "[dislike]",  R.drawable.dislike));
        smileRegistryPhoenix.add(new Emotion("👏", "[clap]",  R.drawable.clap));
        smileRegistryPhoenix.add(new Emotion("👌", "[ok_hand]",  R.drawable.ok_hand));
        smileRegistryPhoenix.add(new Emotion("👋", "[wave]",  R.drawable.wave));
        smileRegistryPhoenix.add(new Emotion("🎂", "[birthday]",  R.drawable.birthday));
        smileRegistryPhoenix.add(new Emotion("🍺", "[smile_beer]",  R.drawable.smile_beer));
        smileRegistryPhoenix.add(new Emotion("🙇", "[bow]",  R.drawable.bow));
        smileRegistryPhoenix.add(new Emotion("🕒", "[clock1130]",  R.drawable.clock1130));
        smileRegistryPhoenix.add(new Emotion("⛅", "[cloud]",  R.drawable.cloud));
        smileRegistryPhoenix.add(new Emotion("☕", "[coffee]",  R.drawable.coffee));
        smileRegistryPhoenix.add(new Emotion("🍔", "[hamburger]",  R.drawable.hamburger));
        smileRegistryPhoenix.add(new Emotion("🙉", "[hear_no_evil]",  R.drawable.hear_no_evil));
        smileRegistryPhoenix.add(new Emotion("💖", "[heart]",  R.drawable.heart));
        smileRegistryPhoenix.add(new Emotion("💋", "[kiss]",  R.drawable.kiss));
        smileRegistryPhoenix.add(new Emotion("💰", "[moneybag]",  R.drawable.moneybag));
        smileRegistryPhoenix.add(new Emotion("💪", "[muscle]",  R.drawable.muscle));
        smileRegistryPhoenix.add(new Emotion("🎵", "[musical_note]",  R.drawable.musical_note));
        smileRegistryPhoenix.add(new Emotion("🌹", "[rose]",  R.drawable.rose));
        smileRegistryPhoenix.add(new Emotion("🌟", "[star]",  R.drawable.star));
        smileRegistryPhoenix.add(new Emotion("⛅", "[cloud]",  R.drawable.cloud));
        smileRegistryPhoenix.add(new Emotion("☀", "[sunny]",  R.drawable.sunny));
        smileRegistryPhoenix.add(new Emotion("💭", "[thought_balloon]",  R.drawable.thought_balloon));
        smileRegistryPhoenix.add(new Emotion("🍹", "[tropical_drink]",  R.drawable.tropical_drink));
    }

    public List<Emotion> getSmileRegistryPhoenix() {
        return smileRegistryPhoenix;
    }

    /**
     * Linear search that returns the first match's resource id, or -1 when nothing matches or the
     * registry is empty.
     */
    public int getResourceIdByServerKey( List<Emotion> smileRegistry, String serverKey) {
        int resourceId = -1;
        for ( Emotion emotion : smileRegistry) {
            if (emotion.getServerKey().equals(serverKey)) {
                resourceId = emotion.getResourceId();
                break;
            }
        }

        return resourceId;
    }

    /**
     * Walks the text one char index at a time, takes the substring covering one code point from
     * that index, trims it, and looks it up in the emoji registry. On a match it covers exactly
     * that code point's range with a bottom-aligned ImageSpan; spans are added to the caller's
     * Spannable in place.
     */
    public void emotifyUnicodeSpannable(Context context, Spannable spannable) {
        String text = spannable.toString();
        String unicodeKey;
        int resourceId = -1;

        for (int charPosition = 0; charPosition < text.length(); charPosition++) {
            // For a character outside the Basic Multilingual Plane this substring is two chars
            // long, so the span covers the whole surrogate pair.
            unicodeKey = text.subSequence(charPosition, text.offsetByCodePoints(charPosition,1)).toString();
            unicodeKey = unicodeKey.trim();

            resourceId = getResourceIdByServerKey(smileRegistryPhoenix, unicodeKey);
            if (resourceId != -1) {
                ImageSpan imageSpan = new ImageSpan(context, resourceId, DynamicDrawableSpan.ALIGN_BOTTOM);
                spannable.setSpan(imageSpan, charPosition, text.offsetByCodePoints(charPosition,1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The cache key is the id as text, optionally suffixed with the orientation; for example id 42
     * in landscape gives "42landscape", so each orientation gets its own cached entry. A hit
     * returns the same Drawable instance every time, so callers share it.
     */
    public Drawable getDrawableById(int drawableId, boolean concatOrientation) {
        String key = String.valueOf(drawableId);
        if (concatOrientation) {
            key += context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        }
        Drawable drawable;
        if (drawableCache.exists(key)) {
            drawable = drawableCache.get(key);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
            drawableCache.put(key, drawable);
        }

        return drawable;
    }

    /**
     * Same as the two-argument form without the orientation suffix, so one instance serves both
     * orientations.
     */
    public Drawable getDrawableById(int resourceId) {
        return getDrawableById(resourceId, false);
    }

    public void addImageToLoadedList(String link){
        loadedImages.add(link);
    }

    /**
     * True only for links passed to addImageToLoadedList on this instance.
     */
    public boolean isImageWasLoaded(String link){
        return loadedImages.contains(link);
    }

    /**
     * Picks a size from the screen width in pixels at first call: up to 320 is SMALL, up to 700
     * NORMAL, up to 1000 LARGE, above that XLARGE. For example 720 gives LARGE and exactly 700
     * gives NORMAL. The result is cached, so a later rotation that changes widthPixels does not
     * change it.
     */
    public PhotoSize getSearchPhotoSize(){
        if(searchPhotoSize == null){
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            if(width <= 320){
                searchPhotoSize = PhotoSize.SMALL;
            }
            else if(width <= 700){
                searchPhotoSize = PhotoSize.NORMAL;
            }
            else if(width <= 1000){
                searchPhotoSize = PhotoSize.LARGE;
            }
            else {
                searchPhotoSize = PhotoSize.XLARGE;
            }
        }
        return searchPhotoSize;
    }

    /**
     * Returns null unless the user has a vCard marked as an entertainment profile. The label
     * drawable is loaded once and shared; each call sets its color filter from the placement's
     * colorRes, so every earlier returned reference shows the most recent placement's color.
     */
    public Drawable getEntertainmentProfileLabel( User user, EProfileTextView.Placement placement ) {
        Drawable label = null;
        if (user != null && user.getVCard() != null && user.getVCard().isEntertainmentProfile()) {
            if ( entertainmentProfileLabel == null ) {
                entertainmentProfileLabel = context.getResources().getDrawable( R.drawable.e_profile_label );
            }

            entertainmentProfileLabel.setColorFilter( context.getResources().getColor(placement.colorRes), PorterDuff.Mode.SRC_IN );
            label = entertainmentProfileLabel;
        }

        return label;
    }
}
