package com.lorratec.wifibox;

/**
 * Membership screen, opened from the settings screens. It only describes the membership: nothing is
 * sold here and nothing is unlocked.
 */
public class VipActivity extends PrivacyActivity {
	{
		// Runs after PrivacyActivity's field initializers, so these replace its defaults.
		layout = R.layout.activity_vip;
		title = R.string.title_activity_vip;
	}
}
