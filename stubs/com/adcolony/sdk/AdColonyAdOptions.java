// Stand-in for the AdColony SDK (not served): ad options, none used here.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
