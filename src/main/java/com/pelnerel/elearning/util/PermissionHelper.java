/*
 * Checks runtime permissions, asks the system for them and routes the answers back to the code
 * that asked. requestPermissions starts a request, and the activity's own result callback must
 * pass the answer to onRequestPermissionsResult. That method either reports refusals through
 * PermissionCallbacks or runs the receiver's @ResultCode methods. showSettingsDialog is the last
 * step once a permission is permanently denied. No state is kept between calls; the request code
 * alone ties a request to the methods it triggers.
 */
package com.pelnerel.elearning.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: a rationale dialog before asking again, callbacks for denied and
 * permanently denied permissions, the @ResultCode(requestCode) method run on grant, and a dialog
 * leading to the app's system settings.
 */
public class PermissionHelper {

    /**
     * Receivers that want to hear about refusals implement this; a receiver without it gets no
     * call at all when any permission is denied.
     */
    public interface PermissionCallbacks {
        void onPermissionsDenied(int requestCode, List<String> perms);

        /**
         * Called right after onPermissionsDenied with the subset the system will no longer ask
         * about; it is only ever reported to receivers that are an Activity.
         */
        void onPermissionsPermanentlyDenied(int requestCode, List<String> perms);
    }

    /**
     * True only if every permission is granted; with no permissions at all the loop never runs and
     * the result is true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for perms. If the user has already declined one of them once, the rationale is shown
     * first and the request follows its OK button. The dialog is themed from the anchor's context.
     */
    public static void requestPermissions(Activity activity, View anchor, String rationale, int requestCode, String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // OR over all perms: one permission the user declined before is enough to show the
            // rationale for the whole request.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            // No rationale is needed, so the system dialog appears at once; the answer arrives in
            // the activity's onRequestPermissionsResult under requestCode.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Not cancelable, so the user must pick a button; Cancel only dismisses, so no request is
        // made and no callback hears of it.
        new AlertDialog.Builder(anchor != null ? anchor.getContext() : activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sorts the result into granted and denied permissions and tells every receiver: denied ones
     * through PermissionCallbacks (permanently denied when the system will no longer ask), or, when
     * all were granted, by running the receiver's methods annotated @ResultCode(requestCode).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // an empty result means the request was interrupted; nothing was decided
        if (grantResults.length == 0) return;
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays, so a length mismatch never reads past either; e.g. permissions
        // [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] gives denied = [RECORD_AUDIO].
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        // Every receiver gets the same outcome: denial callbacks when any permission was refused,
        // annotated methods only when all were granted.
        for (Object receiver : receivers) {
            if (!denied.isEmpty()) {
                if (receiver instanceof PermissionCallbacks) {
                    PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                    callbacks.onPermissionsDenied(requestCode, denied);
                    List<String> permanentlyDenied = new ArrayList<>();
                    // shouldShowRequestPermissionRationale needs an Activity; for other receivers
                    // the permanent list stays empty and onPermissionsPermanentlyDenied is not
                    // called.
                    if (receiver instanceof Activity) {
                        for (String perm : denied) {
                            // Just after a refusal, false here means the system will not show its
                            // dialog again, so the permission counts as permanently denied.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) receiver, perm)) {
                                permanentlyDenied.add(perm);
                            }
                        }
                    }
                    if (!permanentlyDenied.isEmpty()) {
                        callbacks.onPermissionsPermanentlyDenied(requestCode, permanentlyDenied);
                    }
                }
            } else {
                // All permissions granted: run the receiver's @ResultCode methods whose value
                // equals requestCode; a receiver without any is left alone.
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * Walks the class and its superclasses up to Object, so annotated private methods of parent
     * classes run too; every matching method on every level is invoked, in getDeclaredMethods
     * order, which Java does not fix.
     */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                ResultCode resultCode = method.getAnnotation(ResultCode.class);
                if (resultCode == null || resultCode.value() != requestCode) continue;
                // A matching method that takes parameters throws here instead of being skipped.
                if (method.getParameterTypes().length != 0) {
                    throw new IllegalStateException("@ResultCode method " + method.getName() + " must take no arguments");
                }
                try {
                    // Needed so private annotated methods can be invoked.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    // Reflection failures and exceptions thrown by the method itself, which arrive
                    // wrapped in InvocationTargetException, reach the caller as
                    // IllegalStateException.
                    throw new IllegalStateException("Could not run " + method.getName(), e);
                }
            }
        }
    }

    /**
     * Explains why the permissions are needed and offers the app's system settings page, where
     * permanently denied permissions can still be granted. perms are the permissions concerned.
     */
    public static void showSettingsDialog(Activity activity, View anchor, String rationale, int positiveText, int negativeText,
                                          DialogInterface.OnClickListener negativeListener, List<String> perms) {
        // With no listener given, the negative button only closes the dialog.
        DialogInterface.OnClickListener onNegative = negativeListener != null ? negativeListener
                : (d, which) -> d.dismiss();
        // The title is the app's label, so the user sees whose settings page they will be sent to.
        new AlertDialog.Builder(anchor != null ? anchor.getContext() : activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveText, (d, which) -> {
                    // Opens this package's app details screen, where the permissions can be
                    // switched on; nothing is reported back when the user returns.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(negativeText, onNegative)
                .show();
    }
}
