/* Stand-in for the afinal library (net.tsz.afinal), which no package registry serves: only what this app calls. */
package net.tsz.afinal;

import android.app.Activity;

/** The base activity of afinal; this app uses none of its view injection. */
public abstract class FinalActivity extends Activity {
}
