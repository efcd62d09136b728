/*
 * Every table group, table, row and open transaction lives only in this process's memory and is
 * gone once it exits, while the hosted service keeps stored data.
 */
package com.prinovik.otsservice;

import com.aliyun.openservices.ots.protocol.OtsProtocol;
import com.aliyun.openservices.ots.protocol.OtsProtocol.Column;
import com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnSchema;
import com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnType;
import com.aliyun.openservices.ots.protocol.OtsProtocol.ColumnValue;
import com.aliyun.openservices.ots.protocol.OtsProtocol.ErrorMessage;
import com.aliyun.openservices.ots.protocol.OtsProtocol.Row;
import com.aliyun.openservices.ots.protocol.OtsProtocol.RowDeleteChange;
import com.aliyun.openservices.ots.protocol.OtsProtocol.RowPutChange;
import com.google.protobuf.Message;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement of the OTS table service, which can't be had here: an HTTP server on
 * 127.0.0.1 that answers the SDK's protobuf actions (POST /Action) and keeps its table groups,
 * tables, rows and transactions in memory. Requests must carry the configured access id and be
 * signed with the configured access key; answers are signed with that key as the SDK checks them.
 * Start: {@code java com.prinovik.otsservice.OTSServiceReplacement <port> <accessId> <accessKey>}.
 */
public class OTSServiceReplacement {
    private static final String HOST_ID = "ots-replacement";

    /**
     * Only this one access id, with its key, is accepted, where the hosted service checks the keys
     * of its many accounts.
     */
    private final String accessId;
    private final String accessKey;
    private final ServerSocket serverSocket;
    private final HttpService httpService;
    private final Set<String> tableGroups = new LinkedHashSet<String>();
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final Map<String, List<Write>> transactions = new HashMap<String, List<Write>>();

    /** A service error: the HTTP status and the OTS error code the SDK raises. */
    static class OTSError extends Exception {
        final int status;
        final String code;

        OTSError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static class Table {
        final OtsProtocol.TableMeta meta;
        final NavigableMap<List<ColumnValue>, Map<String, ColumnValue>> rows =
                new TreeMap<List<ColumnValue>, Map<String, ColumnValue>>(KEY_ORDER);

        Table(OtsProtocol.TableMeta meta) {
            this.meta = meta;
        }
    }

    /** A row change waiting for its batch or transaction to be applied. */
    private static class Write {
        final String tableName;
        final RowPutChange put;
        final RowDeleteChange delete;

        Write(String tableName, RowPutChange put, RowDeleteChange delete) {
            this.tableName = tableName;
            this.put = put;
            this.delete = delete;
        }

        List<Column> primaryKeys() {
            return put != null ? put.getRow().getPrimaryKeysList() : delete.getPrimaryKeysList();
        }
    }

    /** INF_MIN first and INF_MAX last; values of one type by value. */
    private static final Comparator<ColumnValue> VALUE_ORDER = new Comparator<ColumnValue>() {
        @Override
        public int compare(ColumnValue a, ColumnValue b) {
            int ra = rank(a.getType()), rb = rank(b.getType());
            if (ra != rb) {
                return ra - rb;
            }
            switch (a.getType()) {
                case INTEGER: return Long.compare(a.getValueI(), b.getValueI());
                case STRING: return a.getValueS().compareTo(b.getValueS());
                case BOOLEAN: return Boolean.compare(a.getValueB(), b.getValueB());
                case DOUBLE: return Double.compare(a.getValueD(), b.getValueD());
                default: return 0;
            }
        }

        private int rank(ColumnType type) {
            return type == ColumnType.INF_MIN ? -1 : type == ColumnType.INF_MAX ? 99 : type.getNumber();
        }
    };

    private static final Comparator<List<ColumnValue>> KEY_ORDER = new Comparator<List<ColumnValue>>() {
        @Override
        public int compare(List<ColumnValue> a, List<ColumnValue> b) {
            for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
                int c = VALUE_ORDER.compare(a.get(i), b.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return a.size() - b.size();
        }
    };

    public OTSServiceReplacement(int port, String accessId, String accessKey) throws IOException {
        this.accessId = accessId;
        this.accessKey = accessKey;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        HttpRequestHandlerRegistry handlers = new HttpRequestHandlerRegistry();
        handlers.register("*", new HttpRequestHandler() {
            @Override
            public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
                OTSServiceReplacement.this.handle(request, response);
            }
        });
        httpService = new HttpService(new ImmutableHttpProcessor(new org.apache.http.HttpResponseInterceptor[] {
                new ResponseContent(), new ResponseConnControl() }), new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory(), handlers, new BasicHttpParams());
    }

    public static void main(String[] args) throws IOException {
        OTSServiceReplacement service = new OTSServiceReplacement(
                Integer.parseInt(args[0]), args[1], args[2]);
        service.start();
        System.out.println("OTS replacement listening on http://127.0.0.1:" + service.getPort());
    }

    /** Accepts connections on a thread of its own until stop(), each served on a daemon thread. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        serve(serverSocket.accept());
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "ots-replacement").start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve(final Socket socket) throws IOException {
        final DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
        connection.bind(socket, new BasicHttpParams());
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (connection.isOpen() && !serverSocket.isClosed()) {
                        httpService.handleRequest(connection, new BasicHttpContext());
                    }
                } catch (Exception e) {
                    // the client closed the connection
                } finally {
                    try {
                        connection.shutdown();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "ots-replacement-connection");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpRequest request, HttpResponse response) throws IOException {
        URI uri = URI.create(request.getRequestLine().getUri());
        String action = uri.getPath().substring(1);
        byte[] body;
        int status = 200;
        try {
            body = answer(action, uri.getRawQuery(), request);
        } catch (OTSError e) {
            status = e.status;
            body = error(e).toByteArray();
        } catch (IOException | RuntimeException e) {
            status = 400;
            body = ErrorMessage.newBuilder().setCode("OTSParameterInvalid").setMessage(String.valueOf(e)).build().toByteArray();
        }
        Map<String, String> headers = new TreeMap<String, String>();
        if (status == 200 && body.length > 0 && "deflate".equals(header(request, "x-ots-response-compress-type"))) {
            headers.put("x-ots-response-compress-type", "deflate");
            headers.put("x-ots-response-compress-size", Integer.toString(body.length));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
                deflater.write(body);
            }
            body = out.toByteArray();
        }
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        headers.put("x-ots-date", rfc822.format(new Date()));
        headers.put("x-ots-requestid", UUID.randomUUID().toString());
        headers.put("x-ots-hostid", HOST_ID);
        headers.put("x-ots-contentmd5", Base64.getEncoder().encodeToString(md5(body)));
        headers.put("x-ots-contenttype", "application/x-protobuf");
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            response.addHeader(header.getKey(), header.getValue());
        }
        toSign.append('/').append(action);
        response.addHeader("Authorization", "OTS " + accessId + ":" + sign(toSign.toString()));
        response.setStatusCode(status);
        response.setEntity(new ByteArrayEntity(body));
    }

    private byte[] answer(String action, String query, HttpRequest request) throws IOException, OTSError {
        StringBuilder toSign = new StringBuilder("/" + action + "\n" + request.getRequestLine().getMethod() + "\n");
        toSign.append(query == null ? "" : query).append('\n');
        for (Map.Entry<String, String> header : otsHeaders(request).entrySet()) {
            if (!header.getKey().equals("x-ots-signature")) {
                toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
        }
        if (!accessId.equals(header(request, "x-ots-accesskeyid"))
                || !sign(toSign.toString()).equals(header(request, "x-ots-signature"))) {
            throw new OTSError(403, "OTSAuthFailed", "the access id or the signature is wrong");
        }
        byte[] sent = request instanceof HttpEntityEnclosingRequest
                ? EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity()) : new byte[0];
        String md5 = header(request, "x-ots-contentmd5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(sent)))) {
            throw new OTSError(400, "OTSParameterInvalid", "content MD5 does not match");
        }
        byte[] in = "deflate".equals(header(request, "x-ots-request-compress-type"))
                ? readAll(new InflaterInputStream(new ByteArrayInputStream(sent))) : sent;
        synchronized (this) {
            Message out = perform(action, in);
            return out == null ? new byte[0] : out.toByteArray();
        }
    }

    private Message perform(String action, byte[] in) throws IOException, OTSError {
        switch (action) {
            case "CreateTableGroup": {
                createTableGroup(OtsProtocol.CreateTableGroupRequest.parseFrom(in).getTableGroupName());
                return null;
            }
            case "CreateTableGroupEx": {
                createTableGroup(OtsProtocol.CreateTableGroupExRequest.parseFrom(in).getTableGroupName());
                return null;
            }
            case "ListTableGroup":
                return OtsProtocol.ListTableGroupResponse.newBuilder().addAllTableGroupNames(tableGroups).build();
            case "DeleteTableGroup": {
                String name = OtsProtocol.DeleteTableGroupRequest.parseFrom(in).getTableGroupName();
                if (!tableGroups.remove(name)) {
                    throw notExist("table group " + name);
                }
                return null;
            }
            case "CreateTable":
                createTable(OtsProtocol.CreateTableRequest.parseFrom(in).getTableMeta());
                return null;
            case "CreateTableEx":
                createTable(OtsProtocol.CreateTableExRequest.parseFrom(in).getTableMeta());
                return null;
            case "GetTableMeta":
                return OtsProtocol.GetTableMetaResponse.newBuilder()
                        .setTableMeta(table(OtsProtocol.GetTableMetaRequest.parseFrom(in).getTableName()).meta).build();
            case "ListTable":
                return OtsProtocol.ListTableResponse.newBuilder().addAllTableNames(tables.keySet()).build();
            case "DeleteTable": {
                String name = OtsProtocol.DeleteTableRequest.parseFrom(in).getTableName();
                if (tables.remove(name) == null) {
                    throw notExist("table " + name);
                }
                return null;
            }
            case "StartTransaction": {
                table(OtsProtocol.StartTransactionRequest.parseFrom(in).getEntityName());
                String id = UUID.randomUUID().toString();
                transactions.put(id, new ArrayList<Write>());
                return OtsProtocol.StartTransactionResponse.newBuilder().setTransactionId(id).build();
            }
            case "CommitTransaction": {
                String id = OtsProtocol.CommitTransactionRequest.parseFrom(in).getTransactionId();
                apply(transaction(id));
                transactions.remove(id);
                return null;
            }
            case "AbortTransaction": {
                String id = OtsProtocol.AbortTransactionRequest.parseFrom(in).getTransactionId();
                transaction(id);
                transactions.remove(id);
                return null;
            }
            case "GetRow": {
                OtsProtocol.GetRowRequest request = OtsProtocol.GetRowRequest.parseFrom(in);
                checkTransaction(request.hasTransactionId(), request.getTransactionId());
                OtsProtocol.GetRowParameter get = request.getGetRowParameter();
                return OtsProtocol.GetRowResponse.newBuilder().setTableName(get.getTableName())
                        .setRow(getRow(get)).build();
            }
            case "GetRowsByRange":
                return getRowsByRange(OtsProtocol.GetRowsByRangeRequest.parseFrom(in));
            case "MultiGetRow": {
                OtsProtocol.MultiGetRowResponse.Builder response = OtsProtocol.MultiGetRowResponse.newBuilder();
                for (OtsProtocol.GetRowParameter get : OtsProtocol.MultiGetRowRequest.parseFrom(in).getParametersList()) {
                    OtsProtocol.MultiGetRowResponseItem.Builder item =
                            OtsProtocol.MultiGetRowResponseItem.newBuilder().setTableName(get.getTableName());
                    try {
                        item.setRow(getRow(get)).setIsSucceed(true);
                    } catch (OTSError e) {
                        item.setIsSucceed(false).setError(error(e));
                    }
                    response.addItems(item);
                }
                return response.build();
            }
            case "PutRow": {
                OtsProtocol.PutRowRequest request = OtsProtocol.PutRowRequest.parseFrom(in);
                OtsProtocol.PutRowParameter put = request.getPutRowParameter();
                write(request.hasTransactionId(), request.getTransactionId(),
                        new Write(put.getTableName(), put.getRowChange(), null));
                return null;
            }
            case "DeleteRow": {
                OtsProtocol.DeleteRowRequest request = OtsProtocol.DeleteRowRequest.parseFrom(in);
                OtsProtocol.DeleteRowParameter delete = request.getDeleteRowParameter();
                write(request.hasTransactionId(), request.getTransactionId(),
                        new Write(delete.getTableName(), null, delete.getRowChange()));
                return null;
            }
            case "MultiPutRow": {
                List<Write> writes = new ArrayList<Write>();
                for (OtsProtocol.PutRowParameter put : OtsProtocol.MultiPutRowRequest.parseFrom(in).getParametersList()) {
                    writes.add(new Write(put.getTableName(), put.getRowChange(), null));
                }
                return OtsProtocol.MultiPutRowResponse.newBuilder().addAllMessages(applyEach(writes)).build();
            }
            case "MultiDeleteRow": {
                List<Write> writes = new ArrayList<Write>();
                for (OtsProtocol.DeleteRowParameter delete : OtsProtocol.MultiDeleteRowRequest.parseFrom(in).getParametersList()) {
                    writes.add(new Write(delete.getTableName(), null, delete.getRowChange()));
                }
                return OtsProtocol.MultiDeleteRowResponse.newBuilder().addAllMessages(applyEach(writes)).build();
            }
            case "BatchModifyRow": {
                OtsProtocol.BatchModifyRowRequest request = OtsProtocol.BatchModifyRowRequest.parseFrom(in);
                List<Write> writes = new ArrayList<Write>();
                for (OtsProtocol.ModifyItem item : request.getModifyItemsList()) {
                    boolean put = item.getType() == OtsProtocol.ModifyItem.ModifyType.PUT;
                    writes.add(new Write(request.getTableName(), put ? item.getRowPutChange() : null,
                            put ? null : item.getRowDeleteChange()));
                }
                if (request.hasTransactionId()) {
                    transaction(request.getTransactionId()).addAll(writes);
                } else {
                    apply(writes);
                }
                return null;
            }
            default:
                throw new OTSError(400, "OTSParameterInvalid", "unknown action " + action);
        }
    }

    private void createTableGroup(String name) throws OTSError {
        if (!tableGroups.add(name)) {
            throw alreadyExist("table group " + name);
        }
    }

    private void createTable(OtsProtocol.TableMeta meta) throws OTSError {
        if (tables.containsKey(meta.getTableName())) {
            throw alreadyExist("table " + meta.getTableName());
        }
        if (meta.hasTableGroupName() && !tableGroups.contains(meta.getTableGroupName())) {
            throw notExist("table group " + meta.getTableGroupName());
        }
        tables.put(meta.getTableName(), new Table(meta));
    }

    private Table table(String name) throws OTSError {
        Table table = tables.get(name);
        if (table == null) {
            throw notExist("table " + name);
        }
        return table;
    }

    private List<Write> transaction(String id) throws OTSError {
        List<Write> writes = transactions.get(id);
        if (writes == null) {
            throw new OTSError(404, "OTSStorageSessionNotExist", "transaction " + id + " does not exist");
        }
        return writes;
    }

    private void checkTransaction(boolean has, String id) throws OTSError {
        if (has) {
            transaction(id);
        }
    }

    /** The row's key in the order of the table's primary keys. */
    private static List<ColumnValue> key(Table table, List<Column> primaryKeys) throws OTSError {
        Map<String, ColumnValue> byName = columns(primaryKeys);
        List<ColumnValue> key = new ArrayList<ColumnValue>();
        for (ColumnSchema schema : table.meta.getPrimaryKeysList()) {
            ColumnValue value = byName.get(schema.getName());
            if (value == null || value.getType() != schema.getType()) {
                throw new OTSError(400, "OTSStorageInvalidPK", "primary key " + schema.getName() + " is missing or of another type");
            }
            key.add(value);
        }
        return key;
    }

    private static Map<String, ColumnValue> columns(List<Column> columns) {
        Map<String, ColumnValue> byName = new LinkedHashMap<String, ColumnValue>();
        for (Column column : columns) {
            byName.put(column.getName(), column.getValue());
        }
        return byName;
    }

    private static Row row(Table table, List<ColumnValue> key, Map<String, ColumnValue> values, List<String> names) {
        Row.Builder row = Row.newBuilder();
        for (int i = 0; i < key.size(); i++) {
            row.addPrimaryKeys(Column.newBuilder().setName(table.meta.getPrimaryKeys(i).getName()).setValue(key.get(i)));
        }
        for (Map.Entry<String, ColumnValue> column : values.entrySet()) {
            if (names.isEmpty() || names.contains(column.getKey())) {
                row.addColumns(Column.newBuilder().setName(column.getKey()).setValue(column.getValue()));
            }
        }
        return row.build();
    }

    /** The stored row, or an empty one when there is none. */
    private Row getRow(OtsProtocol.GetRowParameter get) throws OTSError {
        Table table = table(get.getTableName());
        List<ColumnValue> key = key(table, get.getPrimaryKeysList());
        Map<String, ColumnValue> values = table.rows.get(key);
        return values == null ? Row.getDefaultInstance() : row(table, key, values, get.getColumnNamesList());
    }

    private Message getRowsByRange(OtsProtocol.GetRowsByRangeRequest request) throws IOException, OTSError {
        checkTransaction(request.hasTransactionId(), request.getTransactionId());
        Table table = table(request.getTableName());
        List<ColumnSchema> schema = table.meta.getPrimaryKeysList();
        Map<Integer, ColumnValue> prefix = new LinkedHashMap<Integer, ColumnValue>();
        for (Column fixed : request.getPrimaryKeyPrefixList()) {
            prefix.put(indexOf(schema, fixed.getName()), fixed.getValue());
        }
        int rangeIndex = indexOf(schema, request.getRangeKeyName());
        if (rangeIndex < 0) {
            throw new OTSError(400, "OTSStorageInvalidPK", "no primary key " + request.getRangeKeyName());
        }
        boolean reverse = request.getIsReverse();
        List<ColumnValue> from = null;
        if (request.hasNextToken() && !request.getNextToken().isEmpty()) {
            from = new ArrayList<ColumnValue>();
            for (Column column : Row.parseFrom(Base64.getDecoder().decode(request.getNextToken())).getPrimaryKeysList()) {
                from.add(column.getValue());
            }
        }
        OtsProtocol.GetRowsByRangeResponse.Builder response =
                OtsProtocol.GetRowsByRangeResponse.newBuilder().setTableName(table.meta.getTableName());
        NavigableMap<List<ColumnValue>, Map<String, ColumnValue>> rows = reverse ? table.rows.descendingMap() : table.rows;
        rows:
        for (Map.Entry<List<ColumnValue>, Map<String, ColumnValue>> entry : rows.entrySet()) {
            List<ColumnValue> key = entry.getKey();
            for (Map.Entry<Integer, ColumnValue> fixed : prefix.entrySet()) {
                int i = fixed.getKey();
                if (i < 0 || VALUE_ORDER.compare(key.get(i), fixed.getValue()) != 0) {
                    continue rows;
                }
            }
            int toBegin = VALUE_ORDER.compare(key.get(rangeIndex), request.getRangeBegin());
            int toEnd = VALUE_ORDER.compare(key.get(rangeIndex), request.getRangeEnd());
            boolean inRange = reverse ? toBegin <= 0 && toEnd > 0 : toBegin >= 0 && toEnd < 0;
            boolean notYet = from != null && (reverse ? KEY_ORDER.compare(key, from) > 0 : KEY_ORDER.compare(key, from) < 0);
            if (!inRange || notYet) {
                continue;
            }
            if (request.hasLimit() && response.getRowsCount() == request.getLimit()) {
                Row token = row(table, key, Collections.<String, ColumnValue>emptyMap(), request.getColumnNamesList());
                response.setNextToken(Base64.getEncoder().encodeToString(token.toByteArray()));
                break;
            }
            response.addRows(row(table, key, entry.getValue(), request.getColumnNamesList()));
        }
        return response.build();
    }

    private static int indexOf(List<ColumnSchema> schema, String name) {
        for (int i = 0; i < schema.size(); i++) {
            if (schema.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void write(boolean inTransaction, String transactionId, Write write) throws OTSError {
        if (inTransaction) {
            table(write.tableName);
            transaction(transactionId).add(write);
        } else {
            apply(Collections.singletonList(write));
        }
    }

    /**
     * Applies all the writes or, when one fails, none of them: each row a write touches is saved as
     * it was, and the saved rows are put back, last first, on failure.
     */
    private void apply(List<Write> writes) throws OTSError {
        List<Runnable> undo = new ArrayList<Runnable>();
        try {
            for (Write write : writes) {
                final Table table = table(write.tableName);
                final List<ColumnValue> key = key(table, write.primaryKeys());
                Map<String, ColumnValue> existing = table.rows.get(key);
                final Map<String, ColumnValue> saved =
                        existing == null ? null : new LinkedHashMap<String, ColumnValue>(existing);
                undo.add(0, new Runnable() {
                    @Override
                    public void run() {
                        if (saved == null) {
                            table.rows.remove(key);
                        } else {
                            table.rows.put(key, saved);
                        }
                    }
                });
                applyOne(table, key, write);
            }
        } catch (OTSError e) {
            for (Runnable step : undo) {
                step.run();
            }
            throw e;
        }
    }

    /** One status a write, "OK" or the error it met. */
    private List<ErrorMessage> applyEach(List<Write> writes) {
        List<ErrorMessage> statuses = new ArrayList<ErrorMessage>();
        for (Write write : writes) {
            try {
                apply(Collections.singletonList(write));
                statuses.add(ErrorMessage.newBuilder().setCode("OK").build());
            } catch (OTSError e) {
                statuses.add(error(e));
            }
        }
        return statuses;
    }

    private static void applyOne(Table table, List<ColumnValue> key, Write write) throws OTSError {
        Map<String, ColumnValue> existing = table.rows.get(key);
        if (write.put != null) {
            RowPutChange.CheckingType checking = write.put.getCheckingType();
            if (checking == RowPutChange.CheckingType.INSERT && existing != null) {
                throw new OTSError(409, "OTSStoragePrimaryKeyAlreadyExist", "the row already exists");
            }
            if (checking == RowPutChange.CheckingType.UPDATE && existing == null) {
                throw new OTSError(404, "OTSStoragePrimaryKeyNotExist", "the row does not exist");
            }
            Map<String, ColumnValue> values = existing == null ? new LinkedHashMap<String, ColumnValue>() : existing;
            values.putAll(columns(write.put.getRow().getColumnsList()));
            table.rows.put(key, values);
        } else if (write.delete.getColumnNamesCount() == 0) {
            table.rows.remove(key);
        } else if (existing != null) {
            existing.keySet().removeAll(write.delete.getColumnNamesList());
        }
    }

    private static ErrorMessage error(OTSError e) {
        return ErrorMessage.newBuilder().setCode(e.code).setMessage(e.getMessage()).build();
    }

    private static OTSError notExist(String what) {
        return new OTSError(404, "OTSStorageObjectNotExist", what + " does not exist");
    }

    private static OTSError alreadyExist(String what) {
        return new OTSError(409, "OTSStorageObjectAlreadyExist", what + " already exists");
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKey.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's x-ots-* headers, named in lower case and sorted by name. */
    private static Map<String, String> otsHeaders(HttpRequest request) {
        Map<String, String> headers = new TreeMap<String, String>();
        for (Header header : request.getAllHeaders()) {
            String name = header.getName().toLowerCase(Locale.US);
            if (name.startsWith("x-ots-")) {
                headers.put(name, header.getValue());
            }
        }
        return headers;
    }

    private static String header(HttpRequest request, String name) {
        Header header = request.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
