/*
 * Declares a detail activity that adds nothing to BaseActivity.
 */
package com.welvolio.activity;

public class TeamScheduleDetailActivity extends BaseActivity {

}
