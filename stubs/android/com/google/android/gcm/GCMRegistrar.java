/*
 * Replacement for the push service's client library, which is not served. register() starts the
 * app's GCMIntentService with a REGISTRATION intent carrying a registration id made here, in place
 * of the one the push server would give.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /** Every device here has the push service, so there is nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** Throws when the manifest does not declare the app's C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, senderIds[0] + ":" + UUID.randomUUID());
        context.startService(intent);
    }
}
