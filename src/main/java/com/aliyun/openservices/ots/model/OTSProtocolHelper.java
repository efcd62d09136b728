/*
 * Translates between the SDK's model objects and the OtsProtocol protocol buffer messages, in both
 * directions. Small type mappers and value encoders sit at the bottom, and builders for columns,
 * rows, schemas and table metadata are composed from them. Those builders feed the request
 * methods, which return each finished message serialized with toByteArray. The parse methods walk
 * response messages back into TableMeta, Row, RowListing and per-row status objects. Every method
 * is static and keeps no state, so calls need no order. Unsupported types and missing payload
 * fields raise IllegalArgumentException with a message formatted by OTSUtil.OTS_RESOURCE_MANAGER.
 */
package com.aliyun.openservices.ots.model;

import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.internal.model.RequestMeta;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static conversion methods; request builders reuse the lower-level builders
 * here, so a change to a value or column encoder affects every request that carries that kind of
 * data.
 */
public class OTSProtocolHelper {
    /**
     * Partition keys accept only INTEGER and STRING; any other constant reaches the default branch
     * and throws. A null argument fails in the switch itself with a NullPointerException before
     * any message is built.
     */
    public static OtsProtocol.ColumnType toPBColumnType(PartitionKeyType pkType) {
        OtsProtocol.ColumnType ret = null;
        switch(pkType) {
            case INTEGER:
                ret = OtsProtocol.ColumnType.INTEGER; break;
            case STRING:
                ret = OtsProtocol.ColumnType.STRING; break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPartitionKeyType", pkType.toString()));
        }
        return ret;
    }
    
    /**
     * Same mapping for primary key types, which add BOOLEAN to the integer and string cases.
     */
    public static OtsProtocol.ColumnType toPBColumnType(PrimaryKeyType pkType) {
        OtsProtocol.ColumnType ret = null;
        switch(pkType) {
            case INTEGER:
                ret = OtsProtocol.ColumnType.INTEGER; break;
            case STRING:
                ret = OtsProtocol.ColumnType.STRING; break;
            case BOOLEAN:
                ret = OtsProtocol.ColumnType.BOOLEAN; break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType", pkType.toString()));
        }
        return ret;
    }
    
    /**
     * Reverse of the primary key mapping. Wire types with no primary key counterpart, such as
     * DOUBLE, INF_MIN or INF_MAX, fall to the default branch and throw.
     */
    public static PrimaryKeyType toPrimaryKeyType(OtsProtocol.ColumnType pbColType) {
        PrimaryKeyType colType = null;
        switch(pbColType) {
            case INTEGER:
                colType = PrimaryKeyType.INTEGER; break;
            case STRING:
                colType = PrimaryKeyType.STRING; break;
            case BOOLEAN:
                colType = PrimaryKeyType.BOOLEAN; break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType", pbColType.toString()));
        }
        return colType;
    }
    
    /**
     * Attribute column types add DOUBLE to the three primary key types, so this is the widest of
     * the outgoing type mappings.
     */
    public static OtsProtocol.ColumnType toPBColumnType(ColumnType colType) {
        OtsProtocol.ColumnType ret = null;
        switch(colType) {
            case INTEGER:
                ret = OtsProtocol.ColumnType.INTEGER; break;
            case STRING:
                ret = OtsProtocol.ColumnType.STRING; break;
            case BOOLEAN:
                ret = OtsProtocol.ColumnType.BOOLEAN; break;
            case DOUBLE:
                ret = OtsProtocol.ColumnType.DOUBLE; break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType", colType.toString()));
        }
        return ret;
    }
    
    /**
     * Reverse of the attribute column mapping; the range sentinel types INF_MIN and INF_MAX are
     * not column types and throw here.
     */
    public static ColumnType toColumnType(OtsProtocol.ColumnType pbColType) {
        ColumnType colType = null;
        switch(pbColType) {
            case INTEGER:
                colType = ColumnType.INTEGER; break;
            case STRING:
                colType = ColumnType.STRING; break;
            case BOOLEAN:
                colType = ColumnType.BOOLEAN; break;
            case DOUBLE:
                colType = ColumnType.DOUBLE; break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType", pbColType.toString()));
        }
        return colType;
    }

    /**
     * Encodes a partition key as a type tag plus exactly one payload field matching that tag:
     * value_i from toLong for integers, value_s from toString for strings. Other types throw
     * before build is called.
     */
    public static OtsProtocol.ColumnValue buildColumnValue(PartitionKeyValue partKey) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch (partKey.getType()) {
            case INTEGER:
                builder.setType(OtsProtocol.ColumnType.INTEGER);
                builder.setValueI(partKey.toLong());
                break;
            case STRING:
                builder.setType(OtsProtocol.ColumnType.STRING);
                builder.setValueS(partKey.toString());
                break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPartitionKeyType", partKey.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Primary key counterpart of the partition key encoder, with a BOOLEAN case that fills value_b
     * from toBoolean.
     */
    public static OtsProtocol.ColumnValue buildColumnValue(PrimaryKeyValue primaryKey) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch (primaryKey.getType()) {
            case INTEGER:
                builder.setType(OtsProtocol.ColumnType.INTEGER);
                builder.setValueI(primaryKey.toLong());
                break;
            case STRING:
                builder.setType(OtsProtocol.ColumnType.STRING);
                builder.setValueS(primaryKey.toString());
                break;
            case BOOLEAN:
                builder.setType(OtsProtocol.ColumnType.BOOLEAN);
                builder.setValueB(primaryKey.toBoolean());
                break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPartitionKeyType", primaryKey.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Encodes one end of a key range, where either end may be an unbounded sentinel instead of a
     * real value.
     */
    public static OtsProtocol.ColumnValue buildRangeKeyValue(PrimaryKeyValue value) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        // The test is by reference, so only the exact PrimaryKeyRange.INF_MIN instance becomes the
        // INF_MIN tag; a sentinel message carries a type but no payload field.
        if (value == PrimaryKeyRange.INF_MIN) {
            builder.setType(OtsProtocol.ColumnType.INF_MIN);
            return builder.build();
        }
        if (value == PrimaryKeyRange.INF_MAX) {
            builder.setType(OtsProtocol.ColumnType.INF_MAX);
            return builder.build();
        }
        // Any value that is not one of the two sentinel instances is encoded like an ordinary
        // primary key, so an unsupported type still throws there.
        return buildColumnValue(value);
    }

    /**
     * Decodes a wire value into a PrimaryKeyValue, choosing the factory by the type tag.
     */
    public static PrimaryKeyValue toPrimaryKeyValue(OtsProtocol.ColumnValue value) {
        PrimaryKeyValue pk = null;
        switch(value.getType()) {
            case INTEGER:
                // The tag alone does not prove the payload was sent, so each case checks its
                // has-method and throws a ValueNotSet error rather than reading a field that was
                // never set.
                if (value.hasValueI()) {
                    pk = PrimaryKeyValue.fromLong(value.getValueI());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_i"));
                }
                break;
            case STRING:
                if (value.hasValueS()) {
                    pk = PrimaryKeyValue.fromString(value.getValueS());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_s"));
                }
                break;
            case BOOLEAN:
                if (value.hasValueB()) {
                    pk = PrimaryKeyValue.fromBoolean(value.getValueB());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_b"));
                }
                break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType", value.getType().toString()));
        }
        return pk;
    }

    public static OtsProtocol.ColumnValue buildColumnValue(ColumnValue column) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch(column.getType()) {
            case INTEGER:
                builder.setType(OtsProtocol.ColumnType.INTEGER);
                builder.setValueI(column.toLong());
                break;
            case STRING:
                builder.setType(OtsProtocol.ColumnType.STRING);
                builder.setValueS(column.toString());
                break;
            case BOOLEAN:
                builder.setType(OtsProtocol.ColumnType.BOOLEAN);
                builder.setValueB(column.toBoolean());
                break;
            case DOUBLE:
                builder.setType(OtsProtocol.ColumnType.DOUBLE);
                builder.setValueD(column.toDouble());
                break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPartitionKeyType", column.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Decodes a wire value into a ColumnValue. As with primary keys, a present tag with an absent
     * payload throws, and an INF_MIN or INF_MAX tag ends in the default branch.
     */
    public static ColumnValue toColumnValue(OtsProtocol.ColumnValue value) {
        ColumnValue columnValue = null;
        switch(value.getType()) {
            case INTEGER:
                if (value.hasValueI()) {
                    columnValue = ColumnValue.fromLong(value.getValueI());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_i"));
                }
                break;
            case STRING:
                if (value.hasValueS()) {
                    columnValue = ColumnValue.fromString(value.getValueS());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_s"));
                }
                break;
            case BOOLEAN:
                if (value.hasValueB()) {
                    columnValue = ColumnValue.fromBoolean(value.getValueB());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_b"));
                }
                break;
            case DOUBLE:
                if (value.hasValueD()) {
                    columnValue = ColumnValue.fromDouble(value.getValueD());
                } else {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "ColumnValue.value_d"));
                }
                break;
            default:
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType", value.getType().toString()));
        }
        return columnValue;
    }

    /**
     * Pairs a column name with its encoded primary key value; the overload picked by the value's
     * static type decides which encoder and which type checks apply.
     */
    public static OtsProtocol.Column buildColumn(String name, PrimaryKeyValue value) {
        OtsProtocol.Column.Builder builder = OtsProtocol.Column.newBuilder();
        builder.setName(name);
        builder.setValue(buildColumnValue(value));
        return builder.build();
    }

    /**
     * Same pairing for attribute columns, which also allow DOUBLE values.
     */
    public static OtsProtocol.Column buildColumn(String name, ColumnValue value) {
        OtsProtocol.Column.Builder builder = OtsProtocol.Column.newBuilder();
        builder.setName(name);
        builder.setValue(buildColumnValue(value));
        return builder.build();
    }

    /**
     * Both ends go through the partition key encoder, so a partition range end can only be an
     * INTEGER or STRING value and cannot be a range sentinel.
     */
    public static OtsProtocol.PartitionRange buildPartitionRange(PartitionKeyRange range) {
        OtsProtocol.PartitionRange.Builder builder = OtsProtocol.PartitionRange.newBuilder();
        builder.setBegin(buildColumnValue(range.getBegin()));
        builder.setEnd(buildColumnValue(range.getEnd()));
        return builder.build();
    }

    /**
     * Schema entry for a primary key column; the type goes through the primary key mapping, so
     * INTEGER, STRING and BOOLEAN are accepted.
     */
    public static OtsProtocol.ColumnSchema buildColumnSchema(String name, PrimaryKeyType type) {
        OtsProtocol.ColumnSchema.Builder builder = OtsProtocol.ColumnSchema.newBuilder();
        builder.setName(name);
        builder.setType(toPBColumnType(type));
        return builder.build();
    }

    /**
     * Schema entry for an attribute column; the attribute mapping also accepts DOUBLE.
     */
    public static OtsProtocol.ColumnSchema buildColumnSchema(String name, ColumnType type) {
        OtsProtocol.ColumnSchema.Builder builder = OtsProtocol.ColumnSchema.newBuilder();
        builder.setName(name);
        builder.setType(toPBColumnType(type));
        return builder.build();
    }

    /**
     * View metadata gets its primary keys and attribute columns as two separate repeated lists,
     * each filled in its map's iteration order.
     */
    public static OtsProtocol.ViewMeta buildViewMeta(ViewMeta viewMeta) {
        OtsProtocol.ViewMeta.Builder builder = OtsProtocol.ViewMeta.newBuilder();
        builder.setViewName(viewMeta.getViewName());
        for (Map.Entry<String, PrimaryKeyType> entry : viewMeta.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumnSchema(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, ColumnType> entry : viewMeta.getAttributeColumns().entrySet()) {
            builder.addColumns(buildColumnSchema(entry.getKey(), entry.getValue()));
        }
        return builder.build();
    }

    /**
     * Table metadata is built from views first, then primary keys; parseGetTableMetaResponse
     * rebuilds a TableMeta from the same parts.
     */
    public static OtsProtocol.TableMeta buildTableMeta(TableMeta tableMeta) {
        OtsProtocol.TableMeta.Builder builder = OtsProtocol.TableMeta.newBuilder();
        builder.setTableName(tableMeta.getTableName());

        // Each view is encoded in full by buildViewMeta, so an unsupported type inside any view
        // throws while encoding the table.
        for (ViewMeta viewMeta : tableMeta.getViews()) {
            builder.addViews(buildViewMeta(viewMeta));
        }

        // Primary keys enter the message in the iteration order of the map returned by
        // getPrimaryKeys.
        for (Map.Entry<String, PrimaryKeyType> entry : tableMeta.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumnSchema(entry.getKey(), entry.getValue()));
        }

        String tableGroupName = tableMeta.getTableGroupName();
        // The group name is set only when it is non-null and non-empty; otherwise the field stays
        // absent rather than being set to an empty value.
        if (tableGroupName != null && !tableGroupName.isEmpty()) {
            builder.setTableGroupName(tableGroupName);
        }
        return builder.build();
    }

    /**
     * Single-row read parameter shared by the single read and the multi read requests. The table
     * name comes from OTSUtil.getQueryEntityName, and the primary keys keep the map's iteration
     * order.
     */
    public static OtsProtocol.GetRowParameter buildGetRowParameter(SingleRowQueryCriteria criteria) {
        OtsProtocol.GetRowParameter.Builder builder = OtsProtocol.GetRowParameter.newBuilder();
        builder.setTableName(OTSUtil.getQueryEntityName(criteria));
        for (Map.Entry<String, PrimaryKeyValue> entry : criteria.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        // Requested column names are copied in iteration order; an empty collection adds no names.
        for (String name : criteria.getColumnNames()) {
            builder.addColumnNames(name);
        }
        return builder.build();
    }

    /**
     * Row message with primary keys and attribute columns in separate lists; each key or value is
     * encoded by the matching buildColumn overload, so both maps are required and an unsupported
     * type anywhere aborts the whole row.
     */
    public static OtsProtocol.Row buildRow(Map<String, PrimaryKeyValue> primaryKeys, Map<String, ColumnValue> attributeColumns) {
        OtsProtocol.Row.Builder builder = OtsProtocol.Row.newBuilder();
        for (Map.Entry<String, PrimaryKeyValue> entry : primaryKeys.entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, ColumnValue> entry : attributeColumns.entrySet()) {
            builder.addColumns(buildColumn(entry.getKey(), entry.getValue()));
        }
        return builder.build();
    }

    /**
     * Put change holding the full row plus the row-existence check mode.
     */
    public static OtsProtocol.RowPutChange buildRowPutChange(RowPutChange rowChange) {
        OtsProtocol.RowPutChange.Builder builder = OtsProtocol.RowPutChange.newBuilder();
        builder.setRow(OTSProtocolHelper.buildRow(rowChange.getPrimaryKeys(), rowChange.getAttributeColumns()));
        // A null checking value throws a NullPointerException in this switch. A constant other
        // than the three listed hits the empty default and leaves the checking type unset.
        switch (rowChange.getChecking()) {
            case INSERT:
                builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.INSERT);
                break;
            case NO:
                builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.NO);
                break;
            case UPDATE:
                builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.UPDATE);
                break;
            default:
                break;
        }
        return builder.build();
    }

    /**
     * Delete change carrying only primary keys and the names of columns to delete, with no
     * attribute values.
     */
    public static OtsProtocol.RowDeleteChange buildRowDeleteChange(RowDeleteChange rowChange) {
        OtsProtocol.RowDeleteChange.Builder builder = OtsProtocol.RowDeleteChange.newBuilder();

        for (Map.Entry<String, PrimaryKeyValue> entry : rowChange.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        for (String name : rowChange.getColumnNames()) {
            builder.addColumnNames(name);
        }

        return builder.build();
    }

    /**
     * Wraps a put change with its target table name; both the single put and the multi put
     * requests build their entries through this method.
     */
    public static OtsProtocol.PutRowParameter buildPutRowParameter(String tableName, RowPutChange rowChange) {
        OtsProtocol.PutRowParameter.Builder builder = OtsProtocol.PutRowParameter.newBuilder();
        builder.setTableName(tableName);
        builder.setRowChange(buildRowPutChange(rowChange));
        return builder.build();
    }

    /**
     * Wraps a delete change with its table name, used by both the single delete and the multi
     * delete requests.
     */
    public static OtsProtocol.DeleteRowParameter buildDeleteRowParameter(String tableName, RowDeleteChange rowChange) {
        OtsProtocol.DeleteRowParameter.Builder builder = OtsProtocol.DeleteRowParameter.newBuilder();
        builder.setTableName(tableName);
        builder.setRowChange(buildRowDeleteChange(rowChange));
        return builder.build();
    }

    /**
     * The partition key type is converted with the partition key mapping, so only INTEGER or
     * STRING groups can be requested; the result is the serialized message bytes.
     */
    public static byte[] buildCreateTableGroupRequest(String tableGroupName, PartitionKeyType pkType) {
        OtsProtocol.CreateTableGroupRequest.Builder builder = OtsProtocol.CreateTableGroupRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        builder.setPartitionKeyType(toPBColumnType(pkType));
        return builder.build().toByteArray();
    }

    /**
     * Only a PartitionRangeSchema is accepted. A null schema also fails the instanceof test and
     * throws IllegalArgumentException rather than NullPointerException.
     */
    public static byte[] buildCreateTableGroupExRequest(String tableGroupName, PartitionSchema partitionSchema) {
        OtsProtocol.CreateTableGroupExRequest.Builder builder = OtsProtocol.CreateTableGroupExRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        if (!(partitionSchema instanceof PartitionRangeSchema)) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidPartitionSchema"));
        }
        PartitionRangeSchema ps = (PartitionRangeSchema) partitionSchema;
        // Each range becomes one partitions entry in the schema's iteration order, with both ends
        // limited to INTEGER or STRING.
        for (PartitionKeyRange range : ps.getRanges()) {
            builder.addPartitions(buildPartitionRange(range));
        }
        return builder.build().toByteArray();
    }

    public static byte[] buildDeleteTableGroupRequest(String tableGroupName) {
        OtsProtocol.DeleteTableGroupRequest.Builder builder = OtsProtocol.DeleteTableGroupRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        return builder.build().toByteArray();
    }

    /**
     * The request body is just the encoded table metadata, including any views, primary keys and
     * table group name.
     */
    public static byte[] buildCreateTableRequest(TableMeta tableMeta) {
        OtsProtocol.CreateTableRequest.Builder builder = OtsProtocol.CreateTableRequest.newBuilder();
        builder.setTableMeta(buildTableMeta(tableMeta));
        return builder.build().toByteArray();
    }

    /**
     * The table metadata is encoded before the schema is checked, so a bad key type in the
     * metadata throws before an unsupported schema would be reported.
     */
    public static byte[] buildCreateTableExRequest(TableMeta tableMeta, PartitionSchema schema) {
        OtsProtocol.CreateTableExRequest.Builder builder = OtsProtocol.CreateTableExRequest.newBuilder();
        builder.setTableMeta(buildTableMeta(tableMeta));
        if (!(schema instanceof PartitionRangeSchema)) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidPartitionSchema"));
        }
        PartitionRangeSchema ps = (PartitionRangeSchema) schema;
        for (PartitionKeyRange range : ps.getRanges()) {
            builder.addPartitions(buildPartitionRange(range));
        }
        return builder.build().toByteArray();
    }

    /**
     * Request naming the table whose metadata is wanted; parseGetTableMetaResponse decodes the
     * reply.
     */
    public static byte[] buildGetTableMetaRequest(String tableName) {
        OtsProtocol.GetTableMetaRequest.Builder builder = OtsProtocol.GetTableMetaRequest.newBuilder();
        builder.setTableName(tableName);
        return builder.build().toByteArray();
    }

    /**
     * Request naming the table to delete; nothing else is sent.
     */
    public static byte[] buildDeleteTableRequest(String tableName) {
        OtsProtocol.DeleteTableRequest.Builder builder = OtsProtocol.DeleteTableRequest.newBuilder();
        builder.setTableName(tableName);
        return builder.build().toByteArray();
    }

    /**
     * Single-row read. The transaction id is attached only when it is non-null and non-empty, so a
     * null or empty id sends a request outside any transaction.
     */
    public static byte[] buildGetRowRequest(SingleRowQueryCriteria criteria, String transactionId) {
        OtsProtocol.GetRowRequest.Builder builder = OtsProtocol.GetRowRequest.newBuilder();

        builder.setGetRowParameter(buildGetRowParameter(criteria));
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }

        return builder.build().toByteArray();
    }

    /**
     * Range read: fixed primary key values form a prefix, then one named key is bounded by begin
     * and end, either of which may be a range sentinel.
     */
    public static byte[] buildGetRowsByRangeRequest(RangeRowQueryCriteria criteria,
                                                                          String transactionId, String nextToken) {
        OtsProtocol.GetRowsByRangeRequest.Builder builder = OtsProtocol.GetRowsByRangeRequest.newBuilder();

        builder.setTableName(OTSUtil.getQueryEntityName(criteria));
        for (Map.Entry<String, PrimaryKeyValue> entry : criteria.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeyPrefix(buildColumn(entry.getKey(), entry.getValue()));
        }
        // Name and both bounds come from the same range object, and the bounds use
        // buildRangeKeyValue so INF_MIN and INF_MAX can be sent.
        builder.setRangeKeyName(criteria.getRange().getPrimaryKeyName());
        builder.setRangeBegin(buildRangeKeyValue(criteria.getRange().getBegin()));
        builder.setRangeEnd(buildRangeKeyValue(criteria.getRange().getEnd()));
        for (String name : criteria.getColumnNames()) {
            builder.addColumnNames(name);
        }
        builder.setIsReverse(criteria.getIsReverse());

        // A negative top leaves the limit field absent. For example, top -1 sends no limit, while
        // top 0 sends a limit of 0.
        if (criteria.getTop() >= 0) {
            builder.setLimit(criteria.getTop());
        }
        // The next-token field is set on every request: the caller's token when it is non-null and
        // non-empty, otherwise an empty string.
        if (nextToken != null && !nextToken.isEmpty()) {
            builder.setNextToken(nextToken);
        } else {
            builder.setNextToken("");
        }
        // Transaction id follows the same non-null, non-empty rule as the other row requests.
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * One GetRowParameter per criteria in list order; parseMultiGetRowResponse returns one result
     * item per response item.
     */
    public static byte[] buildMultiGetRowRequest(List<SingleRowQueryCriteria> criterias) {
        OtsProtocol.MultiGetRowRequest.Builder builder = OtsProtocol.MultiGetRowRequest.newBuilder();
        for (SingleRowQueryCriteria criteria : criterias) {
            builder.addParameters(buildGetRowParameter(criteria));
        }
        return builder.build().toByteArray();
    }

    /**
     * Single-row delete; the transaction id is added only when non-null and non-empty.
     */
    public static byte[] buildDeleteRowRequest(String tableName, RowDeleteChange rowChange, String transactionId) {
        OtsProtocol.DeleteRowRequest.Builder builder = OtsProtocol.DeleteRowRequest.newBuilder();
        builder.setDeleteRowParameter(buildDeleteRowParameter(tableName, rowChange));
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * Each item contributes its own table name, so one request can delete rows from several
     * tables; parseMultiDeleteRowResponse maps the reply messages to statuses.
     */
    public static byte[] buildMultiDeleteRowRequest(List<MultiDeleteRowItem> rowChanges) {
        OtsProtocol.MultiDeleteRowRequest.Builder builder = OtsProtocol.MultiDeleteRowRequest.newBuilder();
        for (MultiDeleteRowItem item : rowChanges) {
            builder.addParameters(buildDeleteRowParameter(item.getTableName(), item.getRowDeleteChange()));
        }
        return builder.build().toByteArray();
    }

    /**
     * Batch of puts and deletes against one table, each wrapped in a ModifyItem that records which
     * kind of change it holds.
     */
    public static byte[] buildBatchModifyRowRequest(String tableName, Collection<RowChange> rowChanges, String transactionId) {
        OtsProtocol.BatchModifyRowRequest.Builder builder = OtsProtocol.BatchModifyRowRequest.newBuilder();
        builder.setTableName(tableName);
        for (RowChange rowChange : rowChanges) {
            OtsProtocol.ModifyItem.Builder miBuilder = OtsProtocol.ModifyItem.newBuilder();
            // The instanceof checks pick the branch; a RowChange of any other subtype matches
            // neither, so its ModifyItem is added with no type and no change set.
            if (rowChange instanceof RowPutChange) {
                miBuilder.setType(OtsProtocol.ModifyItem.ModifyType.PUT);
                miBuilder.setRowPutChange(buildRowPutChange((RowPutChange)rowChange));
            } else if (rowChange instanceof RowDeleteChange) {
                miBuilder.setType(OtsProtocol.ModifyItem.ModifyType.DELETE);
                miBuilder.setRowDeleteChange(buildRowDeleteChange((RowDeleteChange)rowChange));
            }
            builder.addModifyItems(miBuilder.build());
        }
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * Single-row put; the transaction id is added only when non-null and non-empty.
     */
    public static byte[] buildPutRowRequest(String tableName, RowPutChange rowChange, String transactionId) {
        OtsProtocol.PutRowRequest.Builder builder = OtsProtocol.PutRowRequest.newBuilder();
        builder.setPutRowParameter(buildPutRowParameter(tableName, rowChange));
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * Each entry names its own table; parseMultiPutRowResponse turns the reply messages into
     * statuses.
     */
    public static byte[] buildMultiPutRowRequest(List<MultiPutRowItem> rowChanges) {
        OtsProtocol.MultiPutRowRequest.Builder builder = OtsProtocol.MultiPutRowRequest.newBuilder();
        for (MultiPutRowItem item : rowChanges) {
            builder.addParameters(buildPutRowParameter(item.getTableName(), item.getRowPutChange()));
        }
        return builder.build().toByteArray();
    }

    /**
     * Starts a transaction scoped to one entity and one partition key value, encoded by the
     * partition key overload, so only INTEGER or STRING keys are accepted.
     */
    public static byte[] buildStartTransactionRequest(String entityName, PartitionKeyValue pkValue) {
        OtsProtocol.StartTransactionRequest.Builder builder = OtsProtocol.StartTransactionRequest.newBuilder();
        builder.setEntityName(entityName);
        builder.setPartitionKeyValue(buildColumnValue(pkValue));
        return builder.build().toByteArray();
    }

    /**
     * Commit request carrying only the transaction id, which is set as given without a null or
     * empty check.
     */
    public static byte[] buildCommitTransaction (String transactionId) {
        OtsProtocol.CommitTransactionRequest.Builder builder = OtsProtocol.CommitTransactionRequest.newBuilder();
        builder.setTransactionId(transactionId);
        return builder.build().toByteArray();
    }

    /**
     * Abort request carrying only the transaction id, set as given without a null or empty check.
     */
    public static byte[] buildAbortTransaction (String transactionId) {
        OtsProtocol.AbortTransactionRequest.Builder builder = OtsProtocol.AbortTransactionRequest.newBuilder();
        builder.setTransactionId(transactionId);
        return builder.build().toByteArray();
    }

    /**
     * Inverse of buildTableMeta: views are rebuilt first, then table primary keys, in the order
     * the lists appear in the message. Any unsupported wire type makes toPrimaryKeyType or
     * toColumnType throw, so no partial TableMeta is returned.
     */
    public static TableMeta parseGetTableMetaResponse(OtsProtocol.GetTableMetaResponse response) {
        OtsProtocol.TableMeta tm = response.getTableMeta();
        TableMeta tableMeta = new TableMeta(tm.getTableName());
        for (OtsProtocol.ViewMeta pbViewMeta : tm.getViewsList()) {
            ViewMeta viewMeta = new ViewMeta(pbViewMeta.getViewName());
            for (OtsProtocol.ColumnSchema pk : pbViewMeta.getPrimaryKeysList()) {
                viewMeta.addPrimaryKey(pk.getName(), OTSProtocolHelper.toPrimaryKeyType(pk.getType()));
            }
            for (OtsProtocol.ColumnSchema col : pbViewMeta.getColumnsList()) {
                viewMeta.addAttributeColumn(col.getName(), OTSProtocolHelper.toColumnType(col.getType()));
            }
            tableMeta.addView(viewMeta);
        }
        for (OtsProtocol.ColumnSchema pk : tm.getPrimaryKeysList()) {
            tableMeta.addPrimaryKey(pk.getName(), OTSProtocolHelper.toPrimaryKeyType(pk.getType()));
        }
        // The table group name is copied only when the field is present; otherwise the TableMeta
        // keeps whatever its constructor set.
        if (tm.hasTableGroupName()) {
            tableMeta.setTableGroupName(tm.getTableGroupName());
        }
        return tableMeta;
    }

    /**
     * Primary keys and attribute columns are added to the same Row, both decoded with
     * toColumnValue, keys first and then attributes.
     */
    public static Row parseRow(OtsProtocol.Row pbRow) {
        Row row = new Row();
        for (OtsProtocol.Column pk : pbRow.getPrimaryKeysList()) {
            row.addColumn(pk.getName(), OTSProtocolHelper.toColumnValue(pk.getValue()));
        }
        for (OtsProtocol.Column col : pbRow.getColumnsList()) {
            row.addColumn(col.getName(), OTSProtocolHelper.toColumnValue(col.getValue()));
        }
        return row;
    }

    /**
     * A single read reply is decoded with the same row parser as range and multi reads.
     */
    public static Row parseGetRowResponse(OtsProtocol.GetRowResponse response) {
        return parseRow(response.getRow());
    }

    /**
     * The row list is presized to the reply's row count; the next token is copied only when
     * present, so without it the listing keeps its default.
     */
    public static RowListing parseGetRowsByRangeResponse(OtsProtocol.GetRowsByRangeResponse response) {
        RowListing result = new RowListing();
        List<Row> rows = new ArrayList<Row>(response.getRowsCount());
        for (OtsProtocol.Row pbRow : response.getRowsList()) {
            rows.add(parseRow(pbRow));
        }
        result.setRows(rows);
        if (response.hasNextToken()) {
            result.setNextToken(response.getNextToken());
        }
        return result;
    }

    /**
     * Decodes per-row read results, stamping every item with the request and host ids from the
     * shared RequestMeta and copying the item's table name.
     */
    public static List<MultiGetRowItem> parseMultiGetRowResponse(OtsProtocol.MultiGetRowResponse response, RequestMeta requestMeta) {
        List<MultiGetRowItem> result = new ArrayList<MultiGetRowItem>(response.getItemsCount());
        for (OtsProtocol.MultiGetRowResponseItem itemRes : response.getItemsList()) {
            MultiGetRowItem item = new MultiGetRowItem();
            item.setRequestID(requestMeta.getRequestID());
            item.setHostID(requestMeta.getHostID());
            item.setTableName(itemRes.getTableName());
            // A successful item must carry both a table name and a row, otherwise decoding stops
            // with an exception.
            if (itemRes.getIsSucceed()) {
                if (!(itemRes.hasTableName() && itemRes.hasRow())) {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "MultiGetRowResponseItem.table_name or MultiGetRowResponseItem.row"));
                }
                // Success without an error message gives the code OK; with one, the error code is
                // used while the row is still parsed.
                if (!itemRes.hasError()) {
                    item.setCode("OK");
                } else {
                    item.setCode(itemRes.getError().getCode());
                }

                item.setRow(OTSProtocolHelper.parseRow(itemRes.getRow()));
            } else {
                // A failed item must carry an error; its code is always copied, and its message
                // only when present.
                if (!itemRes.hasError()) {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet", "MultiGetRowResponseItem.error"));
                }
                OtsProtocol.ErrorMessage errMsg = itemRes.getError();
                item.setCode(errMsg.getCode());
                if (errMsg.hasMessage()) {
                    item.setMessage(errMsg.getMessage());
                }
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Builds one status per error message in reply order, each stamped with the shared request and
     * host ids; the message text is copied only when present.
     */
    public static List<RowOperationStatus> parseMultiPutRowResponse(OtsProtocol.MultiPutRowResponse response, RequestMeta requestMeta) {
        List<RowOperationStatus> result = new ArrayList<RowOperationStatus>();
        for (OtsProtocol.ErrorMessage errMsg : response.getMessagesList()) {
            RowOperationStatus status = new RowOperationStatus();
            status.setRequestID(requestMeta.getRequestID());
            status.setHostID(requestMeta.getHostID());
            status.setCode(errMsg.getCode());
            if (errMsg.hasMessage()) {
                status.setMessage(errMsg.getMessage());
            }
            result.add(status);
        }
        return result;
    }

    /**
     * Same decoding as for multi-put replies, applied to the multi-delete error messages.
     */
    public static List<RowOperationStatus> parseMultiDeleteRowResponse(OtsProtocol.MultiDeleteRowResponse response, RequestMeta requestMeta) {
        List<RowOperationStatus> result = new ArrayList<RowOperationStatus>();
        for (OtsProtocol.ErrorMessage errMsg : response.getMessagesList()) {
            RowOperationStatus status = new RowOperationStatus();
            status.setRequestID(requestMeta.getRequestID());
            status.setHostID(requestMeta.getHostID());
            status.setCode(errMsg.getCode());
            if (errMsg.hasMessage()) {
                status.setMessage(errMsg.getMessage());
            }
            result.add(status);
        }
        return result;
    }
}
