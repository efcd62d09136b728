/*
 * Runs one pass against an OTS endpoint through a single client, with each step depending on the
 * one before it. The put, the read and the transaction all use the table created first and the
 * same integer key value. The table is deleted last, so the final listing no longer includes it.
 */
package com.prinovik.example;

import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.CheckingMode;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PartitionKeyValue;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RowPutChange;
import com.aliyun.openservices.ots.model.SingleRowQueryCriteria;
import com.aliyun.openservices.ots.model.TableMeta;

/**
 * Creates a table, puts and reads back a row, lists the tables, starts and commits a transaction,
 * deletes the table and prints what it read. Arguments: endpoint, access id, access key.
 */
public class OTSExample {

    public static void main(String[] args) {
        // Arguments are read by position, so running with fewer than three throws
        // ArrayIndexOutOfBoundsException before any request is sent.
        OTSClient client = new OTSClient(args[0], args[1], args[2]);

        TableMeta meta = new TableMeta("traffic");
        meta.addPrimaryKey("day", PrimaryKeyType.INTEGER);
        client.createTable(meta);
        System.out.println("created table traffic");

        RowPutChange row = new RowPutChange();
        row.addPrimaryKey("day", PrimaryKeyValue.fromLong(20261212));
        row.addAttributeColumn("mobile", ColumnValue.fromLong(3145728));
        row.addAttributeColumn("wifi", ColumnValue.fromString("500KB"));
        // INSERT checking makes the put fail if a row with this key already exists, as
        // OTSClientTest checks with OTSStoragePrimaryKeyAlreadyExist.
        row.setChecking(CheckingMode.INSERT);
        // A null transaction id writes outside any transaction, so the row is visible to the read
        // straight away.
        client.putData("traffic", row, null);

        SingleRowQueryCriteria criteria = new SingleRowQueryCriteria("traffic");
        criteria.addPrimaryKey("day", PrimaryKeyValue.fromLong(20261212));
        System.out.println("read back: " + client.getRow(criteria, null).getColumns());
        System.out.println("tables: " + client.listTables());

        // A transaction is bound to one partition key value, which here is the same value as the
        // row's key; it is committed with no writes in it.
        String transactionId = client.startTransaction("traffic", PartitionKeyValue.fromLong(20261212));
        client.commitTransaction(transactionId);
        System.out.println("committed transaction " + transactionId);

        client.deleteTable("traffic");
        System.out.println("deleted table traffic; tables now: " + client.listTables());
    }
}
