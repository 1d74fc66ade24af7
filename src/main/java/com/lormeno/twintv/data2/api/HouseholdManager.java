/*
 * Contract for the household account: logging in and out, resetting the account, unregistering a
 * device, reading and updating household settings, and recording approval of terms and of
 * diagnostics collection.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Device;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.handlers.HandlerException;

public interface HouseholdManager {

	/**
	 * The three login overloads take username and password, a password only, or nothing, and each
	 * returns the household as a Program, the same type getHousehold returns.
	 */
	public Program login(final String username, final String password) throws HandlerException;
	public Program login(final String password) throws HandlerException;
	public Program login() throws HandlerException;
	public void logout() throws HandlerException;

	public void unregisterDevice(final Program household, final Device device) throws HandlerException;
	public void resetAccount(final boolean clearToken) throws HandlerException;
	public Program getHousehold();
	/**
	 * Applies one HouseholdSetting per call; isSupported is the matching per-setting query.
	 */
	public void updateHousehold(Program household, HouseholdSetting setting) throws HandlerException;
	public boolean isSupported(HouseholdSetting setting);

	public boolean termsAndConditionsApprovalNeeded();
	public boolean termsAndConditionsUpdated();
	/**
	 * Takes a boxed Boolean, so null can be passed; unlike the diagnostics approval it declares no
	 * HandlerException.
	 */
	public void approveTermsAndConditions(final Boolean approved);

	public boolean diagnosticsAndAnalyticsApprovalNeeded();
	public void approveDiagnosticsAndAnalytics(final Boolean approved) throws HandlerException;
}
