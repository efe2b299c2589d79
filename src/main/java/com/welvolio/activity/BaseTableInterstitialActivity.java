package com.welvolio.activity;

/**
 * The hubs' interstitial (started by BaseTabActivity with "isMain"): the same screen as the
 * sign-in center's, which shows one interstitial ad and finishes with RESULT_OK.
 */
public class BaseTableInterstitialActivity extends SignInCenterInterstitialActivity {
}
