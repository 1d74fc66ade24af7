/*
 * Turns an uncaught exception into a plain-text crash report and offers it for sending by email.
 * uncaughtException builds the report in the shared report field: exception, version, stack, each
 * nested cause, device and firmware details, then the splash's own device description. It then
 * posts this object's run to the UI thread and passes the exception on to the earlier default
 * handler. run starts an ACTION_SEND intent carrying the report.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lormeno.twintv.vini.R;

public final class CrashReportHandler implements Runnable, Thread.UncaughtExceptionHandler {
    /**
     * This is captured in the constructor, so it is the default handler at construction time, not
     * at crash time.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    String report;
    final Splash splash;
    /**
     * It stays null when the package info lookup fails, and the report then reads "Version: null".
     */
    String versionName;

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        StackTraceElement[] stackTrace = th.getStackTrace();
        this.report = th.toString() + "\n\n";
        this.report = this.report + "--------- Version ---------\n\n";
        this.report += "Version: " + this.versionName + "\n";
        this.report = this.report + "--------- Stack trace ---------\n\n";
        for (int i = 0; i < stackTrace.length; i++) {
            this.report = this.report + "    " + stackTrace[i].toString() + "\n";
        }
        this.report += "";
        Throwable cause = th.getCause();
        // Walks the whole cause chain, appending each cause's header, description and frames in
        // turn.
        while (cause != null) {
            this.report = this.report + "--------- Cause ---------\n\n";
            this.report = this.report + cause.toString() + "\n\n";
            StackTraceElement[] stackTrace2 = cause.getStackTrace();
            for (int i2 = 0; i2 < stackTrace2.length; i2++) {
                this.report = this.report + "    " + stackTrace2[i2].toString() + "\n";
            }
            this.report += "";
            cause = cause.getCause();
        }
        this.report += "";
        this.report = this.report + "--------- Device ---------\n\n";
        this.report += "Brand: " + Build.BRAND + "\n";
        this.report += "Device: " + Build.DEVICE + "\n";
        this.report += "Model: " + Build.MODEL + "\n";
        this.report += Build.ID + "\n";
        this.report += "Product: " + Build.PRODUCT + "\n";
        this.report += "--------- Firmware ---------\n\n";
        this.report += "SDK: " + Build.VERSION.SDK + "\n";
        this.report += "Release: " + Build.VERSION.RELEASE + "\n";
        this.report += "Incremental: " + Build.VERSION.INCREMENTAL + "\n";
        this.report += "";
        this.report += this.splash.describeDevice();
        // Posting keeps the intent launch on the UI thread, whichever thread crashed.
        this.splash.runOnUiThread(this);
        this.defaultHandler.uncaughtException(thread, th);
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = "Error report: " + this.versionName;
        String str2 = "Please send this error report to crash-reports@support.example: \n\n" + this.report + "\n\n";
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{""});
        intent.putExtra("android.intent.extra.TEXT", str2);
        intent.putExtra("android.intent.extra.SUBJECT", str);
        // The message/rfc822 type asks for an email-style sending app.
        intent.setType("message/rfc822");
        this.splash.startActivity(intent);
        this.splash.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
    }

    public CrashReportHandler(Splash splash) {
        this.splash = splash;
        this.report = null;
        this.versionName = null;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            this.versionName = splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
