/*
 * Stand-in for the GCM client library's GCMRegistrar (the push service cannot be had here).
 * It keeps the registration id and the on-server flag in preferences, and register() plays the
 * push service: it hands a new registration id to the app's GCM receiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device here can use the stand-in push service. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is checked by the build: the receiver and the service are declared there. */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        // Registers at once with a random id instead of asking the push service.
        intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // No lifespan check here, while the library reports false once the on-server mark expires.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
