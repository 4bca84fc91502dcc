/*
 * Lets Picasso load images from content-scheme URIs: canHandleRequest accepts only that scheme,
 * and load opens the stream through the app's ContentResolver, reporting the result as loaded from
 * disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContentUriRequestHandler extends RequestHandler {
  final Context context;

  public ContentUriRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request request) {
    return "content".equals(request.uri.getScheme());
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    return new Result(openStream(request), Picasso.LoadedFrom.DISK);
  }

  final InputStream openStream(Request request) throws FileNotFoundException {
    ContentResolver contentResolver = context.getContentResolver();
    // openInputStream throws FileNotFoundException when the provider cannot open the URI, and load
    // passes that out as its IOException.
    return contentResolver.openInputStream(request.uri);
  }
}
