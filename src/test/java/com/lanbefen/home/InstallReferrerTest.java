/*
 * Checks the install-referrer path end to end. A store INSTALL_REFERRER broadcast carrying the
 * inviter's user id is stored, and the next start of MainActivity reports it once to the backend.
 * The inviter's wallet balance then reaches 5 and the stored referrer is cleared. balance reads
 * current_balance from the wallet JSON the backend returns.
 */
package com.lanbefen.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lanbefen.TestSupport;
import com.lanbefen.comun.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private static int balance(String wallet) throws Exception {
        return new JSONObject(TestSupport.request("GET", wallet, null)).getInt("current_balance");
    }

    @Test
    public void storeReferrerIsReportedOnceAndCreditsInviter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String inviter = TestSupport.signIn(app);
        // The salt is the OTP read while the inviter is still the signed-in user, before newUser
        // signs in.
        final String inviterWallet = "https://backend.example/recharge/wallet.php?userid=" + inviter
                + "&salt=" + Utility.getUserOneTimePassword(app);
        String newUser = TestSupport.signIn(app);

        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        // setPackage limits the broadcast to this app's receivers.
        install.setPackage(app.getPackageName());
        install.putExtra("referrer", inviter);
        app.sendBroadcast(install);
        TestSupport.waitFor(() -> inviter.equals(Utility.getInstalledReferrer(app)));

        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> balance(inviterWallet) == 5);
        // forgotten once reported, so a later start reports nothing
        assertEquals("", Utility.getInstalledReferrer(app));
        // split yields 2 pieces when the report for newUser appears exactly once with text after
        // it; a second report would give 3.
        assertEquals(2, TestSupport.backendLog().split("referrel_track.php\\?referrer=" + newUser + "&").length);
    }
}
