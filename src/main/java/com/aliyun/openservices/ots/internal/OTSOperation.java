/*
 * Sends one service action per call. Each entry point builds a request message from the action
 * name, query parameters and body, then creates a fresh execution context holding the signer,
 * retry strategy and response handlers. Both go to the shared ServiceClient. The endpoint, client,
 * credentials and configuration are fixed at construction and reused by every call. A
 * ServiceException from the client leaves as an OTSException, so subclasses only choose the
 * action, body and result parser.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ExecutionContext;
import com.aliyun.common.comm.RequestMessage;
import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.parser.ResultParser;
import com.aliyun.common.utils.BinaryUtil;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ServiceException;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.OTSServiceConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

public abstract class OTSOperation {

    /**
     * The constructor sets these four fields, and every request built here uses them;
     * serviceConfig turns request compression, response compression and response MD5 checking on
     * or off.
     */
    private URI endpoint;
    private ServiceClient client;
    private ServiceCredentials credentials;
    private OTSServiceConfiguration serviceConfig;

    public OTSOperation(URI endpoint, ServiceClient client,
            ServiceCredentials credentials, OTSServiceConfiguration serviceConfig) {
        // This non-null check runs only when Java assertions are enabled, so with assertions off a
        // null argument is not caught here.
        assert (endpoint != null
                && client != null
                && credentials != null
                && serviceConfig != null);

        this.endpoint = endpoint;
        this.client = client;
        this.credentials = credentials;
        this.serviceConfig = serviceConfig;
    }

    /**
     * Returns whatever the parser produced, cast without a check to the type the caller assigns it
     * to; a ServiceException is converted by handleException before it leaves.
     */
    protected <T> T invoke(String otsAction, HttpMethod httpMethod,
            Map<String, String> queryParameters, byte[] content,
            ResultParser resultParser)
            throws OTSException, ClientException {

        RequestMessage request = buildRequest(
                otsAction, httpMethod, queryParameters, content);

        try {
            return client.sendRequest(
                    request, createContext(otsAction, queryParameters), resultParser);
        } catch (ServiceException e) {
            throw handleException(e);
        }
    }

    /**
     * Like invoke but with no parser; the response is closed after a successful send, and an
     * IOException from closing is ignored so the call still returns normally.
     */
    protected void invokeNoResult(String otsAction, HttpMethod httpMethod,
            Map<String, String> queryParameters, byte[] content)
            throws OTSException, ClientException {

        RequestMessage request = buildRequest(
                otsAction, httpMethod, queryParameters, content);

        ResponseMessage response = null;

        try {
            response = client.sendRequest(
                    request, createContext(otsAction, queryParameters));
        } catch (ServiceException e) {
            throw handleException(e);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    // DO NOTHING
                }
            }
        }
    }

    /**
     * A new context is built per call: the signer is bound to this action, and the retry strategy
     * comes from whatever factory is registered at call time, so
     * OTSRetryStrategyFactroy.registerFactory affects only later calls.
     */
    private ExecutionContext createContext(String otsAction, Map<String, String> parameters) {
        ExecutionContext ec = new ExecutionContext();

        ec.setCharset("utf-8");
        ec.setSigner(new OTSRequestSigner(otsAction, credentials));
        ec.setRetryStrategy(OTSRetryStrategyFactroy.getFactory().getStrategy(otsAction, parameters));
        // The MD5 handler is appended only when enabled, ahead of the deflate, error and
        // validation handlers, which are added on every call.
        if (serviceConfig.isEnableResponseContentMD5Checking()) {
            ec.getResponseHandlers().add(new OTSContentMD5ResponseHandler());
        }

        ec.getResponseHandlers().add(new OTSDeflateResponseHandler());

        ec.getResponseHandlers().add(new OTSErrorResponseHandler());
        ec.getResponseHandlers().add(new OTSValidationResponseHandler(credentials, otsAction));

        return ec;
    }

    private RequestMessage buildRequest(
            String otsAction, HttpMethod httpMethod, Map<String, String> parameters, byte[] content) {

        return buildRequest(
                endpoint, otsAction, httpMethod, parameters, content, credentials);
    }

    /**
     * A null parameter map becomes an empty one and null content a zero-length body, so list
     * actions can pass null; the action name doubles as the resource path.
     */
    private RequestMessage buildRequest(URI endpoint, String action, HttpMethod httpMethod,
            Map<String, String> parameters, byte[] content, ServiceCredentials credentials) {
        assert (endpoint != null
                && action != null
                && httpMethod != null
                && credentials != null);
        if (parameters == null) {
            parameters = new LinkedHashMap<String, String>();
        }
        if (content == null) {
            content = new byte[0];
        }

        RequestMessage request = new RequestMessage();

        request.setMethod(httpMethod);
        request.setEndpoint(endpoint);
        request.setResourcePath(action);
        request.setParameters(parameters);

        byte[] dataToSend;
        // With compression on, the deflated bytes are sent while the size header keeps the
        // original length; for example, 1000 bytes deflated to 300 give a content length of 300
        // and x-ots-request-compress-size 1000.
        if (serviceConfig.isEnableRequestCompression()) {
            try {
                dataToSend = OTSCompressUtil.compress(
                        new ByteArrayInputStream(content), new Deflater());
            } catch (IOException e) {
                // A compression failure surfaces as a ClientException with a localized message,
                // not as an OTSException.
                throw new ClientException(OTSUtil.OTS_RESOURCE_MANAGER
                        .getFormattedString("RequestCompressFail", e.getMessage()));
            }
            request.addHeader("x-ots-request-compress-type", "deflate");
            request.addHeader("x-ots-request-compress-size",
                    Integer.toString(content.length));

        } else {
            dataToSend = content;
        }

        request.setContent(new ByteArrayInputStream(dataToSend));
        request.setContentLength(dataToSend.length);

        // Headers are added after compression because the MD5 must cover the bytes actually sent,
        // which are the deflated ones when compression is on.
        addRequiredHeaders(request, dataToSend);

        return request;
    }

    private void addRequiredHeaders(RequestMessage request, byte[] content) {

        request.addHeader(
                "x-ots-contentmd5", BinaryUtil.toBase64String(
                        BinaryUtil.calculateMd5(content)));

        request.addHeader(
                "x-ots-apiversion", "2013-05-10");

        // Asks the service to deflate its reply; createContext attaches an
        // OTSDeflateResponseHandler on every call.
        if (serviceConfig.isEnableResponseCompression()) {
            request.addHeader("x-ots-response-compress-type", "deflate");
        }
    }

    /**
     * Returns rather than throws so callers can write throw handleException(e); an OTSException
     * passes through unchanged, and any other ServiceException is wrapped with a fixed message
     * prefix and kept as the cause.
     */
    private OTSException handleException(ServiceException e) {
        if (e instanceof OTSException) {
            return (OTSException) e;
        } else {
            return OTSExceptionFactory.create(
                    "\u8bf7\u6c42\u5931\u8d25\uff1a" + e.getMessage(), e);
        }
    }
}
