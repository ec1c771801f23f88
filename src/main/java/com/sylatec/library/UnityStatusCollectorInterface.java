package com.sylatec.library;

import java.util.Map;

/**
 * Set by the game to add its own entries to the status the analytics module collects.
 */
public interface UnityStatusCollectorInterface {

    void onCollectStatus(Map<String, String> status);
}
