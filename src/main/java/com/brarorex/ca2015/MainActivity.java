package com.brarorex.ca2015;

/**
 * The same three tabs as com.brarorex.goldcup2015's, showing this package's fragments.
 */
public class MainActivity extends com.brarorex.goldcup2015.MainActivity {

    @Override
    protected Class<?>[] tabs() {
        return new Class<?>[]{FragmentTab1.class, FragmentTab2.class, FragmentTab3.class};
    }
}
