package com.lorsalin.now.lib;

public class LNAccountConfig extends LNBaseAccountConfig {

    @Override
    public int[] allowLoginType() {
        return new int[] {
                3,
                11
        };
    }
}
