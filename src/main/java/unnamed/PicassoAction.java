/*
 * Holds one pending Picasso image load: the request, memory and network policies, error fallback,
 * cache key, tag and a weakly held target. Subclasses deliver the outcome through complete or
 * error. The target is wrapped in an ActionReference registered on picasso.referenceQueue, so once
 * the target is collected, the queued reference still leads back to its action.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class PicassoAction<T> {
  public final Picasso picasso;
  public final Request request;
  final WeakReference<T> target;
  final int networkPolicy;
  final int errorResId;
  final Drawable errorDrawable;
  public final String key;
  public final Object tag;

  public boolean willReplay;
  public boolean cancelled;

  public final int memoryPolicy;
  final boolean debug;

  PicassoAction(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
      int errorResId, Drawable errorDrawable, String key, Object tag, boolean debug) {
    this.picasso = picasso;
    this.request = request;
    // A null target leaves this field null, and getTarget then returns null.
    this.target = target == null ? null : new ActionReference<T>(this, target, picasso.referenceQueue);
    this.memoryPolicy = memoryPolicy;
    this.networkPolicy = networkPolicy;
    this.debug = debug;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // Without a tag the action tags itself, so tag is never null.
    this.tag = (tag != null ? tag : this);
  }

  public void cancel() {
    cancelled = true;
  }

  public T getTarget() {
    return target == null ? null : target.get();
  }

  public abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  public abstract void error();

  public static final class ActionReference<M> extends WeakReference<M> {
    public final PicassoAction action;

    public ActionReference(PicassoAction action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }
}
