/*
 * Requests Android runtime permissions for a fixed set of permission names, optionally showing an
 * explanation dialog first, and reports the outcome to a listener stored per request. A caller
 * invokes requestMissingPermissions with an activity and a request code. If needed, the call moves
 * to the main thread, registers this helper with the activity when it implements
 * IPermissionHelperActivity, then either shows the dialog or calls
 * ActivityCompat.requestPermissions. The activity must forward its permission result to
 * onRequestPermissionsResult, which looks up the listener stored under the same request code,
 * reports granted or denied, and removes it. checkPermissionsAreGranted gives a synchronous check
 * that shows no prompt.
 */
package com.zalratec.books.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import com.zalratec.books.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicPermissionsHelper implements ActivityCompat.OnRequestPermissionsResultCallback{
	public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	@NonNull
	private final String[] permissions;
	@Nullable
	private final String explanationMessage;
	@NonNull
	private final SparseArray<IPermissionRequestResultListener> listeners = new SparseArray<>();
	/**
	 * When true, the explanation dialog is shown even if the system gives no rationale hint, as
	 * long as explanationMessage is not null.
	 */
	private boolean forceShowExplanationMessage = false;

	/**
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String[] permissions, @Nullable String explanationMessage, boolean forceShowExplanationMessage) throws IllegalArgumentException{
		this(permissions, explanationMessage, forceShowExplanationMessage);
		// The activity is only checked here and is not stored. The same check repeats on every
		// request.
		if(!(activity instanceof ActivityCompat.OnRequestPermissionsResultCallback)){
			throw new IllegalArgumentException("The activity MUST implement " + ActivityCompat.OnRequestPermissionsResultCallback.class.getSimpleName());
		}
	}

	/**
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String[] permissions, @Nullable String explanationMessage) throws IllegalArgumentException{
		this(activity, permissions, explanationMessage, false);
	}

	/**
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String permission) throws IllegalArgumentException{
		this(activity, new String[]{permission}, null, false);
	}

	/**
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public DynamicPermissionsHelper(@NonNull Activity activity, @NonNull String permission, @Nullable String explanationMessage) throws IllegalArgumentException{
		this(activity, new String[]{permission}, explanationMessage, false);
	}

	/**
	 * These constructors skip the activity check, which then happens only when a request is made.
	 */
	public DynamicPermissionsHelper(@NonNull String[] permissions, @Nullable String explanationMessage, boolean forceShowExplanationMessage){
		this.permissions = permissions;
		this.explanationMessage = explanationMessage;
		this.forceShowExplanationMessage = forceShowExplanationMessage;
	}

	public DynamicPermissionsHelper(@NonNull String[] permissions, @Nullable String explanationMessage){
		this(permissions, explanationMessage, false);
	}

	public DynamicPermissionsHelper(@NonNull String permission, @Nullable String explanationMessage){
		this(new String[]{permission}, explanationMessage);
	}

	public DynamicPermissionsHelper(@NonNull String permission, @Nullable String explanationMessage, boolean forceShowExplanationMessage){
		this(new String[]{permission}, explanationMessage, forceShowExplanationMessage);
	}

	/**
	 * Implement {@link ActivityCompat.OnRequestPermissionsResultCallback} in the activity!
	 * @param activity MUST implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface!
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public void requestMissingPermissions(@NonNull final Activity activity, int requestCode, @Nullable IPermissionRequestResultListener listener) throws IllegalArgumentException{
		if(!(activity instanceof ActivityCompat.OnRequestPermissionsResultCallback)){
			throw new IllegalArgumentException("The activity MUST implement ActivityCompat.OnRequestPermissionsResultCallback");
		}

		// An empty permission array makes the call do nothing: no dialog, no prompt, and the
		// listener is never invoked.
		if(permissions.length>0){
			final Looper mainLooper = Looper.getMainLooper();
			Handler mainThreadHandler = new Handler(mainLooper);

			// Registering the helper lets the activity route its permission result back here. It
			// happens before any dialog or prompt, and also before a posted request runs.
			if(activity instanceof IPermissionHelperActivity){
				((IPermissionHelperActivity)activity).setPendingPermissionHelper(this);
			}

			// The dialog and the system prompt must run on the main thread, so a call from another
			// thread is posted and this method returns before anything is shown.
			if(Looper.myLooper() != mainLooper){
				mainThreadHandler.post(new Runnable(){
					@Override
					public void run(){
						runRequest(activity, requestCode, listener);
					}
				});
			} else{
				requestWithRationale(activity, requestCode, listener);
			}
		}
	}

	private void runRequest(Activity activity, int requestCode, IPermissionRequestResultListener listener){
		requestWithRationale(activity, requestCode, listener);
	}

	/**
	 * Implement {@link ActivityCompat.OnRequestPermissionsResultCallback} in the activity!
	 * @param activity MUST implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface!
	 * @throws IllegalArgumentException will be thrown if activity does NOT implement {@link ActivityCompat.OnRequestPermissionsResultCallback} interface.
	 */
	public void requestMissingPermissions(@NonNull final Activity activity, int requestCode) {
		requestMissingPermissions(activity, requestCode, null);
	}

	/**
	 * The flag is read when the rationale decision is made, so it also affects a request that was
	 * posted but has not run yet.
	 */
	public void setForceShowExplanationMessage(boolean forceShowExplanationMessage) {
		this.forceShowExplanationMessage = forceShowExplanationMessage;
	}

	/**
	 * Checks the grant state only; it ignores rationale and shows no prompt.
	 */
	public boolean checkPermissionsAreGranted(@NonNull Context context){
		return checkPermissionsAreGranted(context, permissions);
	}


	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults){
		// The system callback path never marks the result as cancelled.
		onRequestPermissionsResult(requestCode, permissions, grantResults, false);
	}

	/**
	 * The listener is chosen by requestCode. Results for codes with no stored listener, including
	 * requests made with a null listener, are ignored. The permissions array here is the one the
	 * system returned, not the field. Example: code 7 with [GRANTED, DENIED] calls
	 * onAnyPermissionDenied(cancelled) and then removes code 7.
	 */
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults, boolean cancelled){
		final IPermissionRequestResultListener listener = listeners.get(requestCode);
		if(listener != null){
			PermissionRequestResultParser resultParser = new PermissionRequestResultParser();
			if(resultParser.areAllPermissionsGranted(permissions, grantResults)){
				listener.onAllPermissionsGranted();
			} else{
				listener.onAnyPermissionDenied(cancelled);
			}

			// Removing the entry means a later result with the same code does not fire this
			// listener again.
			listeners.remove(requestCode);
		}
	}

	private void requestPermissions(@NonNull final Activity activity, int requestCode, @Nullable IPermissionRequestResultListener listener) {
		// A null listener is not stored, so the result of this request reaches no one.
		if(listener != null){
			listeners.put(requestCode, listener);
		}

		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Below Lollipop the loop is skipped and true is returned with no check. Otherwise every
	 * permission is checked, and the result is true only when none is missing. An empty array
	 * gives true.
	 */
	public static boolean checkPermissionsAreGranted(@NonNull Context context, @NonNull String[] permissions) {
		boolean permissionsAreGranted = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			List<String> missingPermissions = new ArrayList<>();
			for(String permission : permissions){
				boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
				if(!granted){
					missingPermissions.add(permission);
				}
			}

			permissionsAreGranted = missingPermissions.size() == 0;
		}

		return permissionsAreGranted;
	}

	public static boolean checkPermissionIsGranted(@NonNull Context context, @NonNull String permission) {
		return checkPermissionsAreGranted(context, new String[]{permission});
	}

	@MainThread
	private void requestWithRationale(@NonNull final Activity activity, final int requestCode, @Nullable final IPermissionRequestResultListener listener) {
		// The dialog appears only when the message is not null and either the force flag or the
		// system's rationale hint for the first permission is set. Otherwise the system prompt is
		// shown directly. Example: two permissions, force false, rationale true for the first one,
		// so the dialog is shown.
		if((forceShowExplanationMessage || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) && explanationMessage != null){
			final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog){
					// Back press or an outside tap reports a denial with cancelled=false. No
					// system request is made and no listener is stored.
					notifyCancelled(listener, dialog);
				}
			};

			DialogInterface.OnClickListener onPositiveButtonClicked = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// OK stores the listener and only then starts the system request, so the
					// result finds it.
					onRationalePositive(activity, requestCode, listener, dialog, which);
				}
			};
			DialogInterface.OnClickListener onNegativeButtonClicked = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// The negative button is handled exactly like cancelling the dialog.
					onRationaleNegative(onCancelListener, dialog, which);
				}
			};

			new AlertDialog.Builder(activity)
				.setMessage(explanationMessage)
				.setCancelable(true)
				.setOnCancelListener(onCancelListener)
				.setPositiveButton(R.string.btnOk, onPositiveButtonClicked)
				.setNegativeButton(R.string.btnCancel, onNegativeButtonClicked)
				.show();
		} else{
			requestPermissions(activity, requestCode, listener);
		}
	}

	private static void notifyCancelled(IPermissionRequestResultListener listener, DialogInterface dialog){
		if(listener != null){
			listener.onAnyPermissionDenied(false);
		}
	}

	private void onRationalePositive(Activity activity, int requestCode, IPermissionRequestResultListener listener, DialogInterface dialog, int which){
		requestPermissions(activity, requestCode, listener);
	}

	private static void onRationaleNegative(DialogInterface.OnCancelListener onCancelListener, DialogInterface dialog, int which){
		onCancelListener.onCancel(dialog);
	}

	public static class PermissionRequestResultParser{
		public boolean areAllPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults){
			// Starts true only when there is at least one result and the counts match. For
			// example, two permissions with one result gives false, and an empty result array
			// gives false. The loop then sets it false on any entry that is not granted.
			boolean permissionsAreGranted = grantResults.length > 0 && (permissions.length == grantResults.length);
			for(int res : grantResults){
				if(res != PackageManager.PERMISSION_GRANTED){
					permissionsAreGranted = false;
					break;
				}
			}

			return permissionsAreGranted;
		}
	}

	/**
	 * Lets an activity hold the helper that should receive its permission result. It may receive
	 * null to clear it.
	 */
	public interface IPermissionHelperActivity{
		void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper helper);
	}

	public interface IPermissionRequestResultListener{
		void onAllPermissionsGranted();
		/**
		 * cancelled comes from the four-argument onRequestPermissionsResult; a cancelled dialog
		 * always passes false.
		 */
		void onAnyPermissionDenied(boolean cancelled);
	}
}
