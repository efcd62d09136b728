/*
 * Runs the transaction lifecycle for one entity and partition key: startTransaction returns the
 * service's transaction ID, which a caller later passes to commitTransaction or abortTransaction.
 * Each call posts a protocol buffer body built by OTSProtocolHelper through the base class request
 * path, and only startTransaction parses a response.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.internal.model.ResponseContentWithMeta;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.PartitionKeyValue;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.net.URI;

public class OTSTransactionOperation extends OTSOperation {

    /**
     * These action names set the resource path, signer and retry strategy for each call.
     */
    private static final String ACTION_STARTTRANSACTION = "StartTransaction";
    private static final String ACTION_COMMITTRANSACTION = "CommitTransaction";
    private static final String ACTION_ABORTTRANSACTION = "AbortTransaction";

    public OTSTransactionOperation(URI endpoint, ServiceClient client,
            ServiceCredentials credentials, OTSServiceConfiguration serviceConfig) {
        super(endpoint, client, credentials, serviceConfig);
    }

    public OTSTransactionOperation(URI endpoint, ServiceClient client,
            ServiceCredentials credentials) {
        super(endpoint, client, credentials, new OTSServiceConfiguration());
    }

    /**
     * The entity name and key value are checked before sending; the ID is read from the
     * StartTransactionResponse returned by the parser built from that type's default instance.
     */
    public String startTransaction(String entityName, PartitionKeyValue pkValue)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(entityName, " entityName");
        OTSUtil.ensureNameValid(entityName);
        CodingUtils.assertParameterNotNull(pkValue, "pkValue");

        ResponseContentWithMeta result = invoke(ACTION_STARTTRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildStartTransactionRequest(entityName, pkValue),
                OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                        OtsProtocol.StartTransactionResponse.getDefaultInstance()));

        return ((OtsProtocol.StartTransactionResponse) result.getMessage()).getTransactionId();
    }

    /**
     * Rejects a null or empty ID locally; the response body is discarded, so success means only
     * that no exception was thrown.
     */
    public void commitTransaction(String transactionId)
            throws OTSException, ClientException {
        CodingUtils.assertStringNotNullOrEmpty(transactionId, "transactionId");
        invokeNoResult(ACTION_COMMITTRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildCommitTransaction(transactionId));
    }

    /**
     * Same checks and flow as commitTransaction, sent under the abort action.
     */
    public void abortTransaction(String transactionId)
            throws OTSException, ClientException {
        CodingUtils.assertStringNotNullOrEmpty(transactionId, "transactionId");
        invokeNoResult(ACTION_ABORTTRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildAbortTransaction(transactionId));
    }
}
