/*
 * Checks shared pieces that belong to no single screen: the loading dialog, the declared
 * receivers, the display-message broadcast, values stored through AppData and its signing-key
 * hash, the folders StorageUtils makes, Persian calendar arithmetic, and the dialog button wrapper
 * that closes only when its validators pass. Where the result may arrive on a later main-looper
 * turn, a test waits for a condition instead of asserting at once.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.TextView;

import com.dorlera.launcher.preference.dialog.MaterialDialogBuilder;
import com.dorlera.launcher.preference.dialog.listener.OnClickListenerWrapper;
import com.dorlera.launcher.preference.dialog.util.Condition;
import com.dranemex.motonet.communicators.CommonUtilities;
import com.dranemex.motonet.receiver.AlarmReceiver;
import com.dranemex.motonet.receiver.BootReceiver;
import com.dranemex.utils.StorageUtils;

import ir.garlavia.persiandatepicker.util.PersianCalendarUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Loading dialog, receivers, broadcast, AppData, StorageUtils, Persian calendar, dialog wrapper. */
public class UtilityTest extends AppTest {

    @Test
    public void loadingDialogShowsItsMessageAndClosesFromAWorkerThread() throws Exception {
        BaseView view = new BaseView();
        view.mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        view.showLoading("صبر کنید");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("صبر کنید", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());

        // hideLoading is called off the main thread and the worker is joined; the test then waits
        // for the dialog to close, so a dismissal handed over to the main thread also passes.
        Thread worker = new Thread(view::hideLoading);
        worker.start();
        worker.join();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void receiversAreRegisteredAndBroadcastReachesListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> boot = app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(BootReceiver.class.getName(), boot.get(0).activityInfo.name);
        ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        assertEquals(AlarmReceiver.class.getName(), receivers[0].name);
        new AlarmReceiver().onReceive(app, new Intent());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Neither receiver may send a broadcast for these intents; the list is still empty here,
        // so get(0) below is the message broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        CommonUtilities.displayMessage(app, "سلام");
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.getAction());
        assertEquals("سلام", sent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
    }

    @Test
    public void appDataReadsBackEachStoredValueAndHashesTheSigningKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so the push id must read back as an empty string, not null.
        assertEquals("", AppData.getPushID(app));
        AppData.setGSONData(app, "k", "{\"a\":1}");
        AppData.setUserLocationLatitude(app, 35.7f);
        AppData.setUserLocationLongitude(app, 51.4f);
        AppData.setDeviceId(app, "device");
        AppData.setFirstRunTime(app, 1234L);
        AppData.setPushID(app, "push");
        assertEquals("{\"a\":1}", AppData.getGSONData(app, "k"));
        // A delta of 0 demands that each float comes back exactly as written.
        assertEquals(35.7f, AppData.getUserLocationLatitude(app), 0f);
        assertEquals(51.4f, AppData.getUserLocationLongitude(app), 0f);
        assertEquals("device", AppData.getDeviceId(app));
        assertEquals(1234L, AppData.getFirstRunTime(app));
        assertEquals("push", AppData.getPushID(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no signatures in the package info, printKeyHash must answer null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        assertNull(AppData.printKeyHash(activity));
        Signature signature = new Signature("0a0b0c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        byte[] sha = MessageDigest.getInstance("SHA").digest(signature.toByteArray());
        // The expected hash is the SHA (SHA-1 in Java) digest of the signature bytes,
        // Base64-encoded with flags 0, which appends a newline: 20 digest bytes give 28 characters
        // plus that newline, and printKeyHash must match it exactly.
        assertEquals(new String(Base64.encode(sha, 0)), AppData.printKeyHash(activity));
    }

    @Test
    public void storageUtilsMakesAndNamesTheAppFolders() {
        Application app = RuntimeEnvironment.getApplication();
        StorageUtils.makeAppDirectory(app);
        assertTrue(StorageUtils.getAppDirectory(app).endsWith("/Motonet/"));
        assertTrue(new File(StorageUtils.getAppDirectory(app)).isDirectory());
        assertTrue(new File(StorageUtils.getAppDataDirectory(app)).isDirectory());

        // makeWorkingDirectory takes no context, yet must create the named folder under the same
        // Motonet folder; removeTempFiles must then delete it.
        String dated = StorageUtils.makeWorkingDirectory("1403-09-27");
        assertTrue(dated.endsWith("/Motonet/1403-09-27"));
        assertTrue(new File(dated).isDirectory());
        StorageUtils.removeTempFiles(app);
        assertFalse(new File(dated).exists());
    }

    @Test
    public void persianCalendarConvertsBothWaysAndKnowsLeapYears() {
        long nowruz1403 = 2460390; // Julian day of 20 March 2024
        assertEquals(nowruz1403, PersianCalendarUtils.persianToJulian(1403, 0, 1));
        // julianToPersian packs the date as year shifted left 16, month shifted left 8, then day,
        // with months counted from 0: year 1403, month 0, day 1 gives 1403 × 65536 + 1 = 91947009,
        // and the day before is month 11, day 29 of 1402.
        assertEquals((1403L << 16) | 1, PersianCalendarUtils.julianToPersian(nowruz1403));
        assertEquals((1402L << 16) | (11 << 8) | 29, PersianCalendarUtils.julianToPersian(nowruz1403 - 1));
        assertTrue(PersianCalendarUtils.isPersianLeapYear(1399));
        assertFalse(PersianCalendarUtils.isPersianLeapYear(1403));
        // The gap between the first days of consecutive years is the earlier year's length: 366
        // for the leap year 1399.
        assertEquals(366, PersianCalendarUtils.persianToJulian(1400, 0, 1) - PersianCalendarUtils.persianToJulian(1399, 0, 1));
        // mod must give a non-negative result where Java's % gives -3: -3 mod 2820 is 2817.
        assertEquals(2817, PersianCalendarUtils.mod(-3, 2820));
    }

    @Test
    public void dialogWrapperRunsTheListenerAndClosesOnlyWhenValid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new MaterialDialogBuilder(activity).setMessage("?").create();
        // One-element arrays let the lambdas set flags that the test reads afterwards.
        boolean[] valid = {false}, clicked = {false}, cancelled = {false};
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        MaterialDialogBuilder.Validator validator = () -> valid[0];
        dialog.show();

        // The positive click must run the listener with which set to BUTTON_POSITIVE, yet the
        // dialog stays open while the validator answers false.
        new OnClickListenerWrapper((d, which) -> clicked[0] = which == DialogInterface.BUTTON_POSITIVE,
                new HashSet<>(Arrays.asList(validator)), dialog, DialogInterface.BUTTON_POSITIVE).onClick(null);
        assertTrue(clicked[0]);
        assertTrue(dialog.isShowing());

        valid[0] = true;
        // Once the validator passes, the same click with no listener must dismiss the dialog
        // without cancelling it.
        new OnClickListenerWrapper(null, new HashSet<>(Arrays.asList(validator)), dialog, DialogInterface.BUTTON_POSITIVE).onClick(null);
        assertFalse(dialog.isShowing());
        assertFalse(cancelled[0]);

        dialog.show();
        // The negative button with no validators must cancel; Android runs the cancel listener
        // from a message on the dialog's handler, hence the wait.
        new OnClickListenerWrapper(null, null, dialog, DialogInterface.BUTTON_NEGATIVE).onClick(null);
        waitFor(() -> cancelled[0]);
        assertFalse(dialog.isShowing());

        // ensureNotNull must throw NullPointerException carrying the given text; reaching the line
        // after the catch means it did not throw.
        try {
            Condition.ensureNotNull(null, "missing");
        } catch (NullPointerException e) {
            assertEquals("missing", e.getMessage());
            return;
        }
        throw new AssertionError("ensureNotNull let null through");
    }
}
