package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.twintv.vini.R;

final class MarketOpenListener implements DialogInterface.OnClickListener {
    final UpdateDialogTask task;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pname:" + this.task.splash.getPackageName()));
        intent.setFlags(524288);
        this.task.splash.startActivity(intent);
        this.task.splash.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
        this.task.splash.finish();
    }

    MarketOpenListener(UpdateDialogTask updateDialogTask) {
        this.task = updateDialogTask;
    }
}
