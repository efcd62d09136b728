/*
 * Manages table groups and tables through the shared request path of OTSOperation. Each method
 * checks its arguments, builds a protocol buffer request body with OTSProtocolHelper and posts it
 * under a fixed action name. Create and delete calls ignore the response body. List and get calls
 * parse the reply with a protocol buffer parser built from the matching response type's default
 * instance, then read fields from that message. Argument checks run before any request is sent.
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
import com.aliyun.openservices.ots.model.PartitionKeyType;
import com.aliyun.openservices.ots.model.PartitionSchema;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.model.ViewMeta;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.net.URI;
import java.util.List;

public class OTSTableOperation extends OTSOperation {

    /**
     * Each action name becomes the request's resource path and also selects the signer and retry
     * strategy for that call.
     */
    private static final String ACTION_CREATETABLEGROUP_EX = "CreateTableGroupEx";
    private static final String ACTION_CREATETABLEGROUP = "CreateTableGroup";
    private static final String ACTION_LISTTABLEGROUP = "ListTableGroup";
    private static final String ACTION_DELETETABLEGROUP = "DeleteTableGroup";
    private static final String ACTION_CREATETABLE_EX = "CreateTableEx";
    private static final String ACTION_CREATETABLE = "CreateTable";
    private static final String ACTION_GETTABLEMETA = "GetTableMeta";
    private static final String ACTION_LISTTABLE = "ListTable";
    private static final String ACTION_DELETETABLE = "DeleteTable";

    public OTSTableOperation(URI endpoint, ServiceClient client,
            ServiceCredentials credentials, OTSServiceConfiguration serviceConfig) {
        super(endpoint, client, credentials, serviceConfig);
    }

    /**
     * Without a configuration, a default OTSServiceConfiguration decides compression and MD5
     * checking.
     */
    public OTSTableOperation(URI endpoint, ServiceClient client,
            ServiceCredentials credentials) {
        super(endpoint, client, credentials, new OTSServiceConfiguration());
    }

    /**
     * The name is checked for null and validity locally, but pkType goes to the request builder
     * without a check here.
     */
    public void createTableGroup(String tableGroupName, PartitionKeyType pkType)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableGroupName, "tableGroupName");
        OTSUtil.ensureNameValid(tableGroupName);

        invokeNoResult(
                ACTION_CREATETABLEGROUP, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableGroupRequest(tableGroupName, pkType));
    }

    /**
     * Same flow as createTableGroup but with a full partition schema, sent under the
     * CreateTableGroupEx action; the schema itself is not checked here.
     */
    public void createTableGroupEx(String tableGroupName, PartitionSchema partitionSchema)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableGroupName, "tableGroupName");
        OTSUtil.ensureNameValid(tableGroupName);

        invokeNoResult(
                ACTION_CREATETABLEGROUP_EX, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableGroupExRequest(tableGroupName, partitionSchema));
    }

    /**
     * Sends no body, which the base class turns into an empty request; the cast matches the
     * ListTableGroupResponse prototype the parser was built from.
     */
    public List<String> listTableGroups() throws OTSException, ClientException {
        ResponseContentWithMeta result = invoke(
                ACTION_LISTTABLEGROUP, HttpMethod.POST, null, null,
                OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                        OtsProtocol.ListTableGroupResponse.getDefaultInstance()));

        return ((OtsProtocol.ListTableGroupResponse) result.getMessage()).getTableGroupNamesList();
    }

    /**
     * Checks the name, then sends the delete and ignores the reply body.
     */
    public void deleteTableGroup(String tableGroupName) throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableGroupName, "tableGroupName");
        OTSUtil.ensureNameValid(tableGroupName);

        invokeNoResult(
                ACTION_DELETETABLEGROUP, HttpMethod.POST, null,
                OTSProtocolHelper.buildDeleteTableGroupRequest(tableGroupName));
    }

    /**
     * Rejects a table with no primary key, then any view with no primary key, before sending; for
     * example, a table with two keys and one key-less view fails on the view and no request is
     * made.
     */
    public void createTable(TableMeta tableMeta)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableMeta, "tableMeta");
        if (tableMeta.getPrimaryKeys().size() == 0) {
            throw new IllegalArgumentException(
                    OTSUtil.OTS_RESOURCE_MANAGER.getString("TableMetaHasNoPK"));
        }
        for (ViewMeta viewMeta : tableMeta.getViews()) {
            if (viewMeta.getPrimaryKeys().size() == 0) {
                throw new IllegalArgumentException(
                        OTSUtil.OTS_RESOURCE_MANAGER.getString("ViewMetaHasNoPK"));
            }
        }

        invokeNoResult(ACTION_CREATETABLE, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableRequest(tableMeta));
    }

    /**
     * Applies the same primary key checks as createTable; only the action and the extra partition
     * schema, which is not checked here, differ.
     */
    public void createTableEx(TableMeta tableMeta, PartitionSchema schema)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableMeta, "tableMeta");
        if (tableMeta.getPrimaryKeys().size() == 0) {
            throw new IllegalArgumentException(
                    OTSUtil.OTS_RESOURCE_MANAGER.getString("TableMetaHasNoPK"));
        }
        for (ViewMeta viewMeta : tableMeta.getViews()) {
            if (viewMeta.getPrimaryKeys().size() == 0) {
                throw new IllegalArgumentException(
                        OTSUtil.OTS_RESOURCE_MANAGER.getString("ViewMetaHasNoPK"));
            }
        }

        invokeNoResult(ACTION_CREATETABLE_EX, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableExRequest(tableMeta, schema));
    }

    /**
     * The name is checked before the call, and OTSProtocolHelper converts the protocol buffer
     * reply back into a TableMeta.
     */
    public TableMeta getTableMeta(String tableName)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        OTSUtil.ensureNameValid(tableName);

        ResponseContentWithMeta result = invoke(
                ACTION_GETTABLEMETA, HttpMethod.POST, null, OTSProtocolHelper.buildGetTableMetaRequest(tableName),
                OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                        OtsProtocol.GetTableMetaResponse.getDefaultInstance()));

        return OTSProtocolHelper.parseGetTableMetaResponse((OtsProtocol.GetTableMetaResponse) result.getMessage());
    }

    /**
     * Like listTableGroups, posts an empty body and returns the names read from the
     * ListTableResponse message.
     */
    public List<String> listTables()
            throws OTSException, ClientException {

        ResponseContentWithMeta result = invoke(
                ACTION_LISTTABLE, HttpMethod.POST, null, null,
                OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                        OtsProtocol.ListTableResponse.getDefaultInstance()));

        return ((OtsProtocol.ListTableResponse) result.getMessage()).getTableNamesList();
    }

    /**
     * Checks the name locally and ignores the response body.
     */
    public void deleteTable(String tableName)
            throws OTSException, ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        OTSUtil.ensureNameValid(tableName);

        invokeNoResult(ACTION_DELETETABLE, HttpMethod.POST, null,
                OTSProtocolHelper.buildDeleteTableRequest(tableName));
    }
}
