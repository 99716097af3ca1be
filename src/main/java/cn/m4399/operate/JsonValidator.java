/*
 * Collects required key names through chained require calls. validate then checks them in that
 * order and stops at the first missing one, logging it.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Checks that a JSON object holds every required key.
 */
class JsonValidator {

    private final List<String> keys = new ArrayList<>();

    JsonValidator require(String key) {
        keys.add(key);
        return this;
    }

    boolean validate(JSONObject json) {
        if (json == null) {
            Logger.warn("Validate failed: no json");
            return false;
        }
        // With no keys required, any non-null object passes.
        for (String key : keys) {
            if (!json.has(key)) {
                Logger.warn("Validate failed: '%s' missing", key);
                return false;
            }
        }
        return true;
    }
}
