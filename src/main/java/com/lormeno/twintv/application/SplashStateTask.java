/*
 * Runs exactly one phase of the Splash start-up sequence per execution, chosen by splash.phase.
 * Most phases delegate to static Splash methods. dataLoading and playerInitialize are handled here
 * and call advancePhase themselves when their work is done. The task result is always null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.handlers.DeviceHandler;
import com.lormeno.twintv.data2.handlers.GuideCompilerHandler;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.data2.notification.KeyedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.PersistentMenu;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

final class SplashStateTask extends BackgroundTask {
	SplashStateTask(SplashRunnable param) {
		this.owner = param;
	}

	protected final Object doInBackground(Object[] params) {
		return executeState();
	}

	private String executeState() {
		new StringBuilder("Splash: state =").append(this.owner.splash.phase);

		Splash.logStartup("Splash()"
				+ " start state=" + this.owner.splash.phase);
		switch (this.owner.splash.phase) {
			case init:
				Splash.initializeStartup(this.owner.splash);
				break;
			case languageSelection:
				Splash.checkLanguageSelection(this.owner.splash);
				break;
			case updateCheck:
				Splash.checkForUpdate(this.owner.splash);
				break;
			case login:
				Splash.performLogin(this.owner.splash);
				break;
			case termsAndConditions:
				Splash.checkTermsAndConditions(this.owner.splash);
				break;
			case personalDataUsage:
				Splash.checkDiagnosticsAndAnalytics(this.owner.splash);
				break;
			case masterPincode:
				Splash.checkMasterPincode(this.owner.splash);
				break;
			case iViewDataLoading:
				// Validates language settings and logs the application-opened event against a
				// SplashScreen catalog; this phase does not advance here.
				Splash.validateLanguageSettings(this.owner.splash);
				Splash.logScreenOpenIfReady(new Trigger(TriggerType.system, "APPLICATION_OPENED"), new ContentCatalog(null, "SplashScreen", null));
				break;
			case dataLoading: {
				Splash splash = this.owner.splash;
				// When the browsing resource is not reachable, the handlers are not set up and
				// the bad-network dialog is shown instead.
				if (AndroidUtility.isFeatureAllowed(AccountFlag.BROWSING, false)) {
					try {
						IViewHandler.getInstance().init2();
						GuideCompilerHandler.getInstance();
						DeviceHandler.getInstance();
						NotificationManager2.getInstance().post(new KeyedNotification(NotificationType.NTF_INITIALIZE, null));
						// Only one of PersistentMenu and MenuDialog is initialised.
						if (splash.isMenuVisible()) {
							PersistentMenu.reloadData();
						} else {
							MenuDialog.preload();
						}
						// Reached only when every set-up call above succeeded.
						splash.advancePhase();
					} catch (Throwable e) {
						e.printStackTrace();
						splash.runOnUiThread(new SplashErrorRunnable(splash));
					}
					break;
				}
				splash.showBadNetworkDialog();
				break;
			}
			case playerInitialize:
				try {
					TwinTVVideoView.postInitialize(this.owner.splash);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// Because advancePhase is in finally, a failed player initialisation is only
					// logged and start-up still moves on.
					this.owner.splash.advancePhase();
				}
				break;
			case finished:
				Splash.openStartScreen(this.owner.splash);
				break;
			default:
				break;
		}
		return null;
	}

	private final SplashRunnable owner;
}
