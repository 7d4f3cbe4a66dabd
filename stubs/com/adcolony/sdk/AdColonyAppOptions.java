// Stand-in for the AdColony SDK (not served): app options, none used here.
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
