/*
 * Blurs bitmaps with a RenderScript blur intrinsic on a background AsyncTask and delivers the
 * result to a listener or directly into a view. generateBlurredImageAsync starts at most one
 * BlurringTask at a time. The task calls blurBitmap on its worker thread, which either reuses a
 * weakly cached blurred bitmap or builds a new one. onPostExecute then hands the result back on
 * the UI thread unless the task was cancelled. The RenderScript context and the cache are shared
 * by every task of one instance.
 */
package com.zalratec.books.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.view.ViewCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class ImageBlurringUtils{
	static final String TAG = ImageBlurringUtils.class.getSimpleName();

	public static final int BLUR_RADIUS_DEFAULT = 16;
	public static final float BLUR_RADIUS_MAX = 25f;

	/**
	 * Created once per instance and reused for every blur.
	 */
	private final RenderScript renderScript;
	/**
	 * Weak references let blurred bitmaps be garbage-collected. An entry whose bitmap was
	 * collected stays in the map until it is overwritten or the cache is cleared. The map is read
	 * and written on the task's worker thread.
	 */
	private final HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
	/**
	 * Non-null while a blur is running; it also serves as the single-task guard.
	 */
	private BlurringTask blurringTask;

	public ImageBlurringUtils(Context context) {
		renderScript = RenderScript.create(context);
	}

	@Nullable
	@WorkerThread
	private Bitmap blurBitmap(Context c, Bitmap sourceBitmap, float blurRadius, @Nullable String cacheKey) throws IllegalStateException {
		Bitmap blurredBitmap = null;
		Allocation tmpIn = null;
		Allocation tmpOut = null;
		ScriptIntrinsicBlur theIntrinsic = null;

		try{
			// An out-of-range radius, a null context or bitmap, or a recycled source returns null
			// without doing any work.
			if(c != null && sourceBitmap != null && !sourceBitmap.isRecycled() && blurRadius >= 0.1f && blurRadius <= BLUR_RADIUS_MAX){
				// The radius is appended to the key so one image blurred at two radii gets two
				// entries. For example, key "cover" with radius 16 becomes "cover16.00000".
				cacheKey = cacheKey == null ? null : cacheKey + String.format(Locale.US, "%.5f", blurRadius);

				// Returning from the cache
				if(cacheKey != null && bitmapCache.get(cacheKey) != null){
					WeakReference<Bitmap> refCachedBitmap = bitmapCache.get(cacheKey);

					if(refCachedBitmap != null){
						Bitmap cachedBitmap = refCachedBitmap.get();
						if(cachedBitmap != null){
							// A recycled cached bitmap is evicted and the blur is recomputed.
							if(cachedBitmap.isRecycled()){
								bitmapCache.remove(cacheKey);
							} else{
								blurredBitmap = cachedBitmap;
							}
						}
					}
				}

				if(blurredBitmap == null){
					if(!sourceBitmap.isRecycled()){
						tmpIn = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
						// The source may be recycled on another thread while this runs. Each check
						// throws into the catch below, which returns null, and finally still frees
						// the allocations.
						throwIfRecycled(sourceBitmap);
						tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
						throwIfRecycled(sourceBitmap);
						theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
						throwIfRecycled(sourceBitmap);
						theIntrinsic.setRadius(blurRadius);
						throwIfRecycled(sourceBitmap);
						theIntrinsic.setInput(tmpIn);
						throwIfRecycled(sourceBitmap);
						theIntrinsic.forEach(tmpOut);
						if(!sourceBitmap.isRecycled()){
							// The output is a mutable copy of the source in the same config,
							// overwritten with the blurred pixels.
							blurredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
							tmpOut.copyTo(blurredBitmap);

							if(cacheKey != null){
								bitmapCache.put(cacheKey, new WeakReference<>(blurredBitmap));
							}
						}
					}
				}
			}
		} catch (Exception e){
			return null;
		} finally{
			// Frees the RenderScript objects on every path; on a cache hit they are still null and
			// are skipped.
			if(theIntrinsic != null){
				theIntrinsic.destroy();
			}
			if(tmpOut != null){
				tmpOut.destroy();
			}
			if(tmpIn != null){
				tmpIn.destroy();
			}
		}

		return blurredBitmap;
	}

	private static void throwIfRecycled(@NonNull Bitmap bitmap) throws IllegalStateException{
		if(bitmap.isRecycled()){
			throw new IllegalStateException("Bitmap is recycled");
		}
	}

	public void clearCache() {
		bitmapCache.clear();
	}

	public void setBlurredImageAsync(@NonNull Context context, @NonNull View view, @NonNull Bitmap bitmap, float blurRadius){
		setBlurredImageAsync(context, view, bitmap, blurRadius, null);
	}

	@UiThread
	public void setBlurredImageAsync(@NonNull final Context context, @NonNull final View view, @NonNull final Bitmap bitmap, float blurRadius, String cacheKey){
		generateBlurredImageAsync(context, bitmap, blurRadius, cacheKey, blurredBitmap -> {
			BitmapDrawable bitmapDrawable = null;
			try{
				if(blurredBitmap != null && !blurredBitmap.isRecycled()){
					bitmapDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
				}

				// A null result clears the image or background. An ImageView gets the drawable as
				// its image, and any other view gets it as its background.
				if(view instanceof ImageView){
					((ImageView)view).setImageDrawable(bitmapDrawable);
				} else{
					ViewCompat.setBackground(view, bitmapDrawable);
				}
				blurringTask = null;
			} catch (Exception e){
				// Failing to set the background/image is ignored
			}
		});

	}

	@UiThread
	public void generateBlurredImageAsync(@NonNull final Context context, @NonNull final Bitmap bitmap, float blurRadius, String cacheKey, @NonNull final ICompleteListener listener){
		// A call made while a task is running, or with a radius outside (0, 25], is dropped
		// silently and the listener never runs. A radius in (0, 0.1) passes here, but blurBitmap
		// returns null for it.
		if(blurRadius > 0 && blurRadius <= BLUR_RADIUS_MAX && blurringTask == null){
			blurringTask = new BlurringTask(){
				@Override
				public void onBlurred(Bitmap blurredBitmap){
					// Cleared before the listener runs, so the listener can start a new blur.
					blurringTask = null;
					listener.onCompete(blurredBitmap);
				}
			};

			blurringTask.context = context;
			blurringTask.bitmap = bitmap;
			blurringTask.blurRadius = blurRadius;
			blurringTask.cacheKey = cacheKey;
			blurringTask.execute();
		}
	}

	public boolean hasRunningBlurringAsyncProcess(){
		return blurringTask != null;
	}

	public void cancelBlurringAsyncProcess(){
		if(hasRunningBlurringAsyncProcess()){
			// A cancelled task's result is discarded in onPostExecute, so the listener is not
			// called.
			blurringTask.cancel(true);
			blurringTask = null;
		}
	}

	/**
	 * An inner class, so it calls the outer blurBitmap and shares its RenderScript and cache. Its
	 * fields must be set before execute.
	 */
	abstract class BlurringTask extends AsyncTask<Void, Void, Bitmap> {
		Context context;
		Bitmap bitmap;
		float blurRadius;
		String cacheKey;

		private BlurringTask(){}

		@Override
		protected Bitmap doInBackground(Void... params){
			return blurInBackground();
		}

		@Override
		protected void onPostExecute(Bitmap blurredBitmap){
			if(!isCancelled()){
				onBlurred(blurredBitmap);
			}
		}

		private Bitmap blurInBackground(){
			Bitmap blurredBitmap = null;
			try{
				blurredBitmap = blurBitmap(context, bitmap, blurRadius, cacheKey);
			} catch (Exception e){
				blurredBitmap = null;
			}

			return blurredBitmap;
		}

		public abstract void onBlurred(Bitmap blurredBitmap);
	}

	public interface ICompleteListener{
		/**
		 * Receives null when the inputs were rejected or blurring failed.
		 */
		void onCompete(@Nullable Bitmap blurredBitmap);
	}
}
