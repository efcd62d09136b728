/*
 * Holds one process-wide retry strategy factory, which starts as OTSDefaultRetryStrategyFactory;
 * OTSOperation asks it for a strategy per action and query parameters on each call.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.comm.RetryStrategy;
import com.aliyun.common.utils.CodingUtils;

import java.util.Map;

public abstract class OTSRetryStrategyFactroy {

    private static OTSRetryStrategyFactroy registeredFactory = new OTSDefaultRetryStrategyFactory();

    public static OTSRetryStrategyFactroy getFactory() {
        return registeredFactory;
    }

    /**
     * Null is rejected; replacement affects later calls only.
     */
    public static void registerFactory(OTSRetryStrategyFactroy factory) {
        CodingUtils.assertParameterNotNull(factory, "OTSRetryStrategyFactroy");
        registeredFactory = factory;
    }

    public abstract RetryStrategy getStrategy(String otsAction, Map<String, String> parameters);
}
