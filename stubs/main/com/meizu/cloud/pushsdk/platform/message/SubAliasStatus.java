// Stand-in for the Meizu push status type SubAliasStatus (com.meizu.cloud.pushsdk, not served); the app reads
// nothing from it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
