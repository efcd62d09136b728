/*
 * Runs OTSClient end to end against a local OTSServiceReplacement that is started fresh before
 * each test and stopped after it, so the tables and groups from one test never show up in another.
 * The tests cover table groups, table metadata round trips, transactions, single-row and multi-row
 * operations with paging, compression, signing, retry-factory lookups and client-side argument
 * checks. Server failures are checked by the error code carried in the OTSException, through
 * assertCode.
 */
package com.aliyun.openservices.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.common.comm.RequestMessage;
import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.comm.RetryStrategy;
import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.ots.internal.OTSRetryStrategyFactroy;
import com.aliyun.openservices.ots.model.*;
import com.prinovik.otsservice.OTSServiceReplacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OTSClientTest {
    private OTSServiceReplacement service;
    private OTSClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the service pick its own port, which client() then reads back through
        // getPort.
        service = new OTSServiceReplacement(0, "testid", "testkey");
        service.start();
        client = client(new OTSServiceConfiguration());
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }

    /**
     * Builds a client with the shared credentials; the configuration argument lets a test switch
     * on request and response compression.
     */
    private OTSClient client(OTSServiceConfiguration config) {
        return new OTSClient("http://127.0.0.1:" + service.getPort(), "testid", "testkey",
                new ClientConfiguration(), config);
    }

    /**
     * fail throws AssertionError, not OTSException, so a call that unexpectedly succeeds escapes
     * the catch and fails the test.
     */
    private static void assertCode(String code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (OTSException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /**
     * Two integer keys, uid then seq; tableMetaComesBackAsSent relies on this order coming back
     * unchanged.
     */
    private static TableMeta table(String name) {
        TableMeta meta = new TableMeta(name);
        meta.addPrimaryKey("uid", PrimaryKeyType.INTEGER);
        meta.addPrimaryKey("seq", PrimaryKeyType.INTEGER);
        return meta;
    }

    private static RowPutChange put(long uid, long seq, String value, CheckingMode checking) {
        RowPutChange change = new RowPutChange();
        change.addPrimaryKey("uid", PrimaryKeyValue.fromLong(uid));
        change.addPrimaryKey("seq", PrimaryKeyValue.fromLong(seq));
        change.addAttributeColumn("v", ColumnValue.fromString(value));
        change.setChecking(checking);
        return change;
    }

    /**
     * Adds the same two keys to any RowChange, such as a RowPutChange or RowDeleteChange, and
     * returns it typed as given so it can be passed on directly.
     */
    private static <C extends RowChange> C key(C change, long uid, long seq) {
        change.addPrimaryKey("uid", PrimaryKeyValue.fromLong(uid));
        change.addPrimaryKey("seq", PrimaryKeyValue.fromLong(seq));
        return change;
    }

    /**
     * Yields null when the row has no v column, which is how the tests detect a row that is absent
     * or not yet visible.
     */
    private String value(String table, long uid, long seq, String transactionId) {
        Map<String, ColumnValue> columns = client.getRow(key(new SingleRowQueryCriteria(table), uid, seq), transactionId).getColumns();
        return columns.containsKey("v") ? columns.get("v").toString() : null;
    }

    /**
     * Overload used for read criteria, which the generic key helper is not used for.
     */
    private static SingleRowQueryCriteria key(SingleRowQueryCriteria criteria, long uid, long seq) {
        criteria.addPrimaryKey("uid", PrimaryKeyValue.fromLong(uid));
        criteria.addPrimaryKey("seq", PrimaryKeyValue.fromLong(seq));
        return criteria;
    }

    /**
     * One partition range from 0 to 100, used both for ranged tables and for table groups.
     */
    private static PartitionRangeSchema ranges() {
        PartitionRangeSchema schema = new PartitionRangeSchema();
        schema.addRange(new PartitionKeyRange(PartitionKeyValue.fromLong(0), PartitionKeyValue.fromLong(100)));
        return schema;
    }

    @Test
    public void tableGroupsAreCreatedListedAndDeleted() {
        client.createTableGroup("byType", PartitionKeyType.STRING);
        client.createTableGroupEx("byRange", ranges());
        // Groups are listed in creation order.
        assertEquals(Arrays.asList("byType", "byRange"), client.listTableGroups());
        // A duplicate name is rejected even when the key type differs.
        assertCode("OTSStorageObjectAlreadyExist", () -> client.createTableGroup("byRange", PartitionKeyType.INTEGER));

        client.deleteTableGroup("byType");
        assertEquals(Arrays.asList("byRange"), client.listTableGroups());
        assertCode("OTSStorageObjectNotExist", () -> client.deleteTableGroup("byType"));
    }

    @Test
    public void tableMetaComesBackAsSent() {
        client.createTableGroup("group", PartitionKeyType.INTEGER);
        TableMeta meta = table("orders");
        meta.setTableGroupName("group");
        ViewMeta view = new ViewMeta("byName");
        view.addPrimaryKey("name", PrimaryKeyType.STRING);
        view.addPrimaryKey("flag", PrimaryKeyType.BOOLEAN);
        view.addAttributeColumn("price", ColumnType.DOUBLE);
        meta.addView(view);
        client.createTable(meta);
        client.createTableEx(table("ranged"), ranges());

        TableMeta back = client.getTableMeta("orders");
        assertEquals("orders", back.getTableName());
        assertEquals("group", back.getTableGroupName());
        assertEquals(meta.getPrimaryKeys(), back.getPrimaryKeys());
        // Map equality may ignore order, so the key names are also compared as lists to check that
        // their order survives.
        assertEquals(new ArrayList<>(meta.getPrimaryKeys().keySet()), new ArrayList<>(back.getPrimaryKeys().keySet()));
        ViewMeta viewBack = back.getViews().get(0);
        assertEquals("byName", viewBack.getViewName());
        assertEquals(view.getPrimaryKeys(), viewBack.getPrimaryKeys());
        assertEquals(view.getAttributeColumns(), viewBack.getAttributeColumns());
        assertEquals(Arrays.asList("orders", "ranged"), client.listTables());

        client.deleteTable("orders");
        assertEquals(Arrays.asList("ranged"), client.listTables());
        assertCode("OTSStorageObjectNotExist", () -> client.getTableMeta("orders"));
        // Creating a table in an unknown group fails with the same not-exist code as a missing
        // table.
        assertCode("OTSStorageObjectNotExist", () -> client.createTable(withGroup(table("lost"), "noGroup")));
        assertCode("OTSStorageObjectAlreadyExist", () -> client.createTable(table("ranged")));
    }

    private static TableMeta withGroup(TableMeta meta, String group) {
        meta.setTableGroupName(group);
        return meta;
    }

    @Test
    public void transactionsCommitOrAbortTheirWrites() {
        client.createTable(table("t"));
        String committed = client.startTransaction("t", PartitionKeyValue.fromLong(1));
        assertFalse(committed.isEmpty());
        client.putData("t", put(1, 1, "a", CheckingMode.NO), committed);
        // Even a read inside the same transaction does not see the uncommitted put.
        assertNull(value("t", 1, 1, committed));
        client.commitTransaction(committed);
        assertEquals("a", value("t", 1, 1, null));

        String aborted = client.startTransaction("t", PartitionKeyValue.fromLong(1));
        client.deleteData("t", key(new RowDeleteChange(), 1, 1), aborted);
        // Aborting discards the delete, so the row still reads "a", and the transaction id is no
        // longer usable afterwards.
        client.abortTransaction(aborted);
        assertEquals("a", value("t", 1, 1, null));
        assertCode("OTSStorageSessionNotExist", () -> client.commitTransaction(aborted));
        assertCode("OTSStorageObjectNotExist", () -> client.startTransaction("none", PartitionKeyValue.fromLong(1)));
    }

    @Test
    public void rowsArePutReadAndDeleted() {
        client.createTable(table("t"));
        client.putData("t", put(1, 1, "a", CheckingMode.INSERT), null);
        assertEquals("a", value("t", 1, 1, null));
        assertCode("OTSStoragePrimaryKeyAlreadyExist", () -> client.putData("t", put(1, 1, "b", CheckingMode.INSERT), null));
        // UPDATE checking refuses a key that does not exist yet, here seq 2.
        assertCode("OTSStoragePrimaryKeyNotExist", () -> client.putData("t", put(1, 2, "b", CheckingMode.UPDATE), null));
        client.putData("t", put(1, 1, "b", CheckingMode.UPDATE), null);
        assertEquals("b", value("t", 1, 1, null));
        client.deleteData("t", key(new RowDeleteChange(), 1, 1), null);
        assertNull(value("t", 1, 1, null));

        List<MultiPutRowItem> puts = new ArrayList<>();
        // Five inserts for uid 7 (seq 1 to 5), one row for uid 8, and one put into a missing table
        // at index 6.
        for (long seq = 1; seq <= 5; seq++) {
            puts.add(new MultiPutRowItem("t", put(7, seq, "s" + seq, CheckingMode.INSERT)));
        }
        puts.add(new MultiPutRowItem("t", put(8, 1, "other", CheckingMode.NO)));
        puts.add(new MultiPutRowItem("missing", put(7, 1, "x", CheckingMode.NO)));
        // Statuses come back one per item, in order, and a failing item does not make the whole
        // call throw.
        List<RowOperationStatus> statuses = client.multiPutRow(puts);
        assertTrue(statuses.get(0).isSucceed());
        assertEquals("OTSStorageObjectNotExist", statuses.get(6).getCode());

        // uid is fixed at 7 and seq runs from 2 up without an upper bound, so the uid 8 row is
        // excluded.
        RangeRowQueryCriteria range = new RangeRowQueryCriteria("t");
        range.addPrimaryKey("uid", PrimaryKeyValue.fromLong(7));
        range.setRange("seq", PrimaryKeyValue.fromLong(2), PrimaryKeyRange.INF_MAX);
        range.setTop(2);
        List<String> read = new ArrayList<>();
        String token = null;
        int pages = 0;
        // With four matching rows (s2 to s5) and top 2, the loop reads two pages, and the second
        // page returns a null token rather than leading to an empty third page.
        do {
            RowListing page = client.getRowsByRange(range, null, token);
            for (Row row : page.getRows()) {
                read.add(row.getColumns().get("v").toString());
            }
            token = page.getNextToken();
            pages++;
        } while (token != null);
        assertEquals(Arrays.asList("s2", "s3", "s4", "s5"), read);
        assertEquals(2, pages);

        RangeRowQueryCriteria reverse = new RangeRowQueryCriteria("t");
        reverse.addPrimaryKey("uid", PrimaryKeyValue.fromLong(7));
        // The reverse range starts at seq 4 and stops before seq 1, giving three rows: 4, 3 and 2.
        reverse.setRange("seq", PrimaryKeyValue.fromLong(4), PrimaryKeyValue.fromLong(1));
        reverse.setIsReverse(true);
        reverse.setTop(10);
        List<Row> rows = client.getRowsByRange(reverse, null, null).getRows();
        assertEquals(3, rows.size());
        // Returned rows include their primary key columns, so seq can be read like any other
        // column.
        assertEquals(4, rows.get(0).getColumns().get("seq").toLong());

        List<SingleRowQueryCriteria> gets = Arrays.asList(key(new SingleRowQueryCriteria("t"), 7, 3),
                key(new SingleRowQueryCriteria("missing"), 7, 3));
        // Each item carries its own result, so the missing table shows up only as the code on item
        // 1.
        List<MultiGetRowItem> items = client.multiGetRow(gets);
        assertEquals("s3", items.get(0).getRow().getColumns().get("v").toString());
        assertEquals("OTSStorageObjectNotExist", items.get(1).getCode());

        assertTrue(client.multiDeleteRow(Arrays.asList(new MultiDeleteRowItem("t", key(new RowDeleteChange(), 7, 5))))
                .get(0).isSucceed());
        assertNull(value("t", 7, 5, null));

        String transactionId = client.startTransaction("t", PartitionKeyValue.fromLong(7));
        client.batchModifyData("t", Arrays.<RowChange>asList(put(7, 9, "s9", CheckingMode.INSERT),
                key(new RowDeleteChange(), 7, 1)), transactionId);
        // The transactional delete of seq 1 is not visible outside the transaction before the
        // commit.
        assertEquals("s1", value("t", 7, 1, null));
        client.commitTransaction(transactionId);
        assertEquals("s9", value("t", 7, 9, null));
        assertNull(value("t", 7, 1, null));

        // Without a transaction the batch is all or nothing: the INSERT on the existing seq 9
        // fails, so the preceding put of seq 10 is not applied either.
        assertCode("OTSStoragePrimaryKeyAlreadyExist", () -> client.batchModifyData("t",
                Arrays.<RowChange>asList(put(7, 10, "s10", CheckingMode.NO), put(7, 9, "again", CheckingMode.INSERT)), null));
        assertNull(value("t", 7, 10, null));
    }

    @Test
    public void sendsCompressedSignedAndAsksTheRegisteredRetryFactory() {
        // The factory registration is global, so the previous factory is saved here and restored
        // in finally to keep it from leaking into other tests.
        OTSRetryStrategyFactroy previous = OTSRetryStrategyFactroy.getFactory();
        List<String> asked = new ArrayList<>();
        OTSRetryStrategyFactroy.registerFactory(new OTSRetryStrategyFactroy() {
            @Override
            public RetryStrategy getStrategy(String otsAction, Map<String, String> parameters) {
                asked.add(otsAction);
                return new RetryStrategy() {
                    @Override
                    public boolean shouldRetry(Exception e, RequestMessage request, ResponseMessage response, int retries) {
                        // Never retrying makes server errors surface from the first attempt.
                        return false;
                    }
                };
            }
        });
        try {
            OTSServiceConfiguration config = new OTSServiceConfiguration();
            config.setEnableRequestCompression(true);
            config.setEnableResponseCompression(true);
            OTSClient compressed = client(config);
            compressed.createTable(table("t"));
            assertEquals(Arrays.asList("t"), compressed.listTables());
            // The factory is asked once per request, with the action names in call order.
            assertEquals(Arrays.asList("CreateTable", "ListTable"), asked);
            assertCode("OTSStorageObjectNotExist", () -> compressed.deleteTable("none"));

            // A client using a different key is rejected by the service with an authentication
            // error, which shows that requests are signed with the key and that the server checks
            // the signature.
            OTSClient wrongKey = new OTSClient("http://127.0.0.1:" + service.getPort(), "testid", "otherkey");
            assertCode("OTSAuthFailed", () -> wrongKey.listTables());
        } finally {
            OTSRetryStrategyFactroy.registerFactory(previous);
        }
    }

    @Test
    public void badRequestsAreRefusedBeforeSending() {
        // Nothing listens on port 1, so a request that was actually sent would fail with some
        // error other than IllegalArgumentException; catching only IllegalArgumentException shows
        // each call was refused before sending.
        OTSClient unreachable = new OTSClient("http://127.0.0.1:1", "testid", "testkey");
        List<Runnable> refused = new ArrayList<>();
        // A table with no primary keys is refused.
        refused.add(() -> unreachable.createTable(new TableMeta("noKeys")));
        TableMeta viewWithoutKey = table("t");
        // A view with no primary keys is refused, both through createTable and through
        // createTableEx.
        viewWithoutKey.addView(new ViewMeta("v"));
        refused.add(() -> unreachable.createTable(viewWithoutKey));
        refused.add(() -> unreachable.createTableEx(viewWithoutKey, ranges()));
        // Anonymous PartitionSchema subclasses are refused for both tables and table groups.
        refused.add(() -> unreachable.createTableEx(table("t"), new PartitionSchema() { }));
        refused.add(() -> unreachable.createTableGroupEx("g", new PartitionSchema() { }));
        // BINARY is refused as a table-group partition key type.
        refused.add(() -> unreachable.createTableGroup("g", PartitionKeyType.BINARY));
        // An empty transaction id is refused for both commit and abort.
        refused.add(() -> unreachable.commitTransaction(""));
        refused.add(() -> unreachable.abortTransaction(""));
        // A table name containing a space and "!" is refused.
        refused.add(() -> unreachable.deleteTable("bad name!"));
        for (Runnable call : refused) {
            try {
                call.run();
                fail("sent a request that should have been refused");
            } catch (IllegalArgumentException expected) {
                // refused on the client
            }
        }
    }
}
