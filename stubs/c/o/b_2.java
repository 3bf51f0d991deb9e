package c.o;

import androidx.multidex.MultiDexApplication;

/**
 * Short-name class: stands for androidx.multidex's MultiDexApplication, SDApp's base.
 */
public class b_2 extends MultiDexApplication {
}
