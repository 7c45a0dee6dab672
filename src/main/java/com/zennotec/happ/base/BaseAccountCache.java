/*
 * Process-wide singleton, built lazily with double-checked locking on the volatile instance, whose
 * two account lookups both return the fixed text "happ undefined".
 */
package com.zennotec.happ.base;

public class BaseAccountCache {

    private static volatile BaseAccountCache instance;

    private boolean is4Portal = false;

    private BaseAccountCache() {
    }

    public static BaseAccountCache getInstance() {
        if (null == instance) {
            synchronized (BaseAccountCache.class) {
                if (null == instance) {
                    instance = new BaseAccountCache();
                }
            }
        }
        return instance;
    }

    public String getRiseId() {
        return "happ undefined";
    }

    /**
     * 获取访问码
     *
     * @param userRiseId 用户id
     * @return String
     */
    public String generateAccessCode(String userRiseId) {
        // The userRiseId argument is never read, so every caller gets the same text, with null as
        // input too.
        return "happ undefined";
    }

}
