/*
 * Wraps each HTTP request and response in caching wrappers, runs the rest of the filter chain,
 * then writes one comma-separated log line with elapsed time, trace id, URI, chosen headers,
 * client IP, parameters and, unless the URI is excluded, the request and response bodies.
 * doFilterInternal times the call with a metric timer tagged by URI and also with wall-clock
 * millis. saveLogData runs in a finally block, so a line is attempted even when the chain throws.
 * The fill methods append in a fixed order to one StringBuilder, each one preceded by
 * appendSeparator. Setters set the logger name, header whitelist, response truncation and excluded
 * URIs, and initFilterBean turns the header setting into printHeaderList.
 */
package com.evsafen.idss.ims.common.filter;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.evsafen.bach.root.bundles.web.filter.cache.CachedHttpServletRequestWrapper;
import com.evsafen.bach.root.bundles.web.filter.cache.CachedHttpServletResponseWrapper;
import com.evsafen.bach.root.bundles.web.filter.cache.CachedInputStream;
import com.evsafen.bach.root.bundles.web.filter.util.UriMatcher;
import com.evsafen.common.metrics.metric.Timer;
import com.evsafen.common.web.util.WebUtils;
import com.evsafen.idss.ims.common.metrics.XMonitor;
import com.evsafen.idss.ims.common.utils.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * @Description 请求监控、数据记录过滤器
 */
public class ImsAccessDataLogFilter extends OncePerRequestFilter {

	private static final Logger          log                        = LoggerFactory
			.getLogger(ImsAccessDataLogFilter.class);
	// 日志记录器名称
	private String                       loggerName;
	// 打印头字段列表
	private String                       includeHeaders;
	/**
	 * -1 means no truncation; any other value caps the logged response, e.g. 100 logs the first
	 * 100 characters followed by "...".
	 */
	private int                          responsePrintMaxLength     = -1;
	// 不打印请求和返回json body内容的uri列表
	private String                       excludeUri4NotPrintBody;

	/**
	 * Initial (512 KB) and maximum (2 MB) cache sizes, passed to both the request and the response
	 * wrapper.
	 */
	private static final int             MAX_CACHE_LEN              = 2 * 1024 * 1024;
	private static final int             INIT_CACHE_LEN             = 512 * 1024;
	private static final String          DEFAULT_LOGGER_NAME        = "accessDataLog";
	/**
	 * Regex alternation of newline, carriage return and a space; replaceAll removes every match so
	 * a body logs on one line, e.g. { "a": 1 } becomes {"a":1}, and spaces inside string values
	 * are removed as well.
	 */
	private static final String          LINE_BREAK_SEPARATOR       = "\n|\r| ";

	/**
	 * An empty list means every header is logged; initFilterBean fills it from includeHeaders.
	 */
	private List<String>                 printHeaderList            = new ArrayList<>(0);
	// 打印头字段列表分隔符
	private static final Splitter        HEADER_SPLITTER            = Splitter.on(',').trimResults().omitEmptyStrings();

	// 监控名称
	private static final String          HTTP_REQUEST_MONITOR       = "http_request_monitor";
	// 监控标签
	private static final String          MONITOR_TAG                = "URI";

	/**
	 * 核心逻辑
	 * 
	 * @param request
	 * @param response
	 * @param filterChain
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// 请求计时
		Timer.Context reqMonitor = XMonitor.time(HTTP_REQUEST_MONITOR, MONITOR_TAG, request.getRequestURI());
		// Taken after the timer starts and before the wrappers are built, so the logged time
		// includes wrapper setup.
		long start = System.currentTimeMillis();

		// 包装request和response，缓存数据，便于请求处理完成后从缓存中取出body数据记录日志
		CachedHttpServletRequestWrapper httpServletRequestWrapper = new CachedHttpServletRequestWrapper(request,
				INIT_CACHE_LEN, MAX_CACHE_LEN);
		CachedHttpServletResponseWrapper httpServletResponseWrapper = new CachedHttpServletResponseWrapper(response,
				INIT_CACHE_LEN, MAX_CACHE_LEN);

		try {
			// Downstream filters and the servlet get only the wrappers, so the bodies they read or
			// write go through the caches that saveLogData reads afterwards.
			filterChain.doFilter(httpServletRequestWrapper, httpServletResponseWrapper);
		} finally {
			// 请求计时
			long end = System.currentTimeMillis();
			// 保存日志
			saveLogData(httpServletRequestWrapper, httpServletResponseWrapper, end - start);
			// 请求结束计时
			reqMonitor.stop();
		}
	}

	/**
	 * 保存日志
	 * 
	 * @param requestWrapper
	 * @param responseWrapper
	 * @param elapsedTime
	 */
	private void saveLogData(CachedHttpServletRequestWrapper requestWrapper,
			CachedHttpServletResponseWrapper responseWrapper, long elapsedTime) {
		String uri = requestWrapper.getRequestURI();
		try {
			StringBuilder logBuilder = new StringBuilder();
			fillElapsedTime4Log(logBuilder, elapsedTime);
			fillWTraceId4Log(logBuilder);
			fillUri4Log(logBuilder, uri);
			fillHeader4Log(logBuilder, requestWrapper);
			fillIp4Log(logBuilder, requestWrapper);
			fillParams4Log(logBuilder, requestWrapper);
			// Body fields are left out when the URI matches excludeUri4NotPrintBody, as decided by
			// UriMatcher; all other fields are still logged.
			if (!UriMatcher.match(excludeUri4NotPrintBody, uri)) {
				fillRequest4Log(logBuilder, requestWrapper);
				fillResponse4Log(logBuilder, responseWrapper);
			}
			printLog(logBuilder);
		} catch (Throwable e) {
			log.warn("log request data error, uri: {}", uri, e);
		} finally {
			// 关闭流
			IOUtils.closeQuietly(requestWrapper.getCachedStream());
			IOUtils.closeQuietly(responseWrapper.getCachedStream());
		}
	}

	/**
	 * 打印日志
	 * 
	 * @param logBuilder
	 */
	private void printLog(StringBuilder logBuilder) {
		Logger logger = getLogger();
		logger.info(logBuilder.toString());
	}

	/**
	 * 填充返回到日志
	 * 
	 * @param logBuilder
	 * @param responseWrapper
	 */
	private void fillResponse4Log(StringBuilder logBuilder, CachedHttpServletResponseWrapper responseWrapper) {
		// Flushes pending output so the cache holds everything written before it is read.
		responseWrapper.flushStream();
		byte[] responseData = responseWrapper.getCachedStream().getCached();
		// new String(byte[]) decodes with the platform default charset.
		String responseString = StringUtils.trimToEmpty(new String(responseData));
		appendSeparator(logBuilder);

		// The length test runs on the trimmed text before line breaks and spaces are stripped:
		// with a limit of 10, a 12-character response holding 3 spaces still takes this branch and
		// logs its 9 remaining characters plus "...".
		if (responsePrintMaxLength != -1 && responseString.length() > responsePrintMaxLength) {
			logBuilder.append("response=")
					.append(StringUtils.substring(responseString.replaceAll(LINE_BREAK_SEPARATOR, ""), 0,
							responsePrintMaxLength));
			logBuilder.append("...");
		} else {
			logBuilder.append("response=").append(responseString.replaceAll(LINE_BREAK_SEPARATOR, ""));
		}

	}

	/**
	 * 填充请求包体到日志
	 * 
	 * @param logBuilder
	 * @param requestWrapper
	 */
	private void fillRequest4Log(StringBuilder logBuilder, CachedHttpServletRequestWrapper requestWrapper) {
		CachedInputStream cachedStream = requestWrapper.getCachedStream();
		byte[] requestData = cachedStream.getCached();
		// An empty cache means nothing downstream read the body, so the stream is read to its end
		// here and the cache is fetched again.
		if (requestData.length == 0) {
			try {
				while (cachedStream.read() != -1)
					;
			} catch (IOException e) {
				// On a read error the failure is logged and whatever the cache holds by then is
				// used.
				log.error("", e);
			}

			requestData = cachedStream.getCached();
		}

		String requestString = StringUtils.trimToEmpty(new String(requestData));
		appendSeparator(logBuilder);
		logBuilder.append("request=").append(requestString.replaceAll(LINE_BREAK_SEPARATOR, ""));
	}

	/**
	 * 填充请求参数到日志
	 * 
	 * @param logBuilder
	 * @param request
	 */
	private void fillParams4Log(StringBuilder logBuilder, HttpServletRequest request) {
		String paramString = getParamString(request);
		try {
			// For form-urlencoded requests the JSON text of the parameter map is URL-decoded as
			// UTF-8; on a decoding error the undecoded JSON is logged.
			paramString = decodeParamString(request, paramString);
		} catch (UnsupportedEncodingException e) {
			log.error("paramString: {}", paramString, e);
		}

		appendSeparator(logBuilder);
		logBuilder.append("params=").append(paramString);
	}

	/**
	 * 填充请求IP到日志
	 * 
	 * @param logBuilder
	 * @param request
	 */
	private void fillIp4Log(StringBuilder logBuilder, HttpServletRequest request) {
		appendSeparator(logBuilder);
		logBuilder.append("ip=").append(WebUtils.getRemoteAddr(request));
	}

	/**
	 * 填充请求头部到日志
	 * 
	 * @param logBuilder
	 * @param request
	 */
	private void fillHeader4Log(StringBuilder logBuilder, HttpServletRequest request) {
		String headerString = getHeaders(request);
		appendSeparator(logBuilder);
		logBuilder.append("headers=").append(headerString);
	}

	/**
	 * 填充请求uri到日志
	 * 
	 * @param logBuilder
	 * @param uri
	 */
	private void fillUri4Log(StringBuilder logBuilder, String uri) {
		appendSeparator(logBuilder);
		logBuilder.append("uri=").append(uri);
	}

	/**
	 * 填充TraceId到日志
	 * 
	 * @param logBuilder
	 */
	private void fillWTraceId4Log(StringBuilder logBuilder) {
		appendSeparator(logBuilder);
		logBuilder.append("WTraceId=").append(getTraceId());
	}

	/**
	 * 填充耗时到日志
	 * 
	 * @param logBuilder
	 * @param elapsedTime
	 */
	private void fillElapsedTime4Log(StringBuilder logBuilder, long elapsedTime) {
		appendSeparator(logBuilder);
		logBuilder.append("time=").append(elapsedTime).append("ms");
	}

	/**
	 * 获取日志记录器
	 * 
	 * @return
	 */
	private Logger getLogger() {
		// Looked up on every call; a null or empty loggerName falls back to "accessDataLog".
		return LoggerFactory.getLogger(StringUtils.isNotEmpty(loggerName) ? loggerName : DEFAULT_LOGGER_NAME);
	}

	/**
	 * 若请求内容类型为application/x-www-form-urlencoded，则URL解码参数
	 * 
	 * @param request
	 * @param paramString
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String decodeParamString(HttpServletRequest request, String paramString)
			throws UnsupportedEncodingException {
		// Exact string comparison, so a Content-Type with a charset parameter, such as
		// application/x-www-form-urlencoded;charset=UTF-8, does not match and is left undecoded.
		if (StringUtils.equals(request.getContentType(), MediaType.APPLICATION_FORM_URLENCODED_VALUE)) {
			paramString = URLDecoder.decode(paramString, Charsets.UTF_8.toString());
		}
		return paramString;
	}

	/**
	 * 获取请求参数
	 * 
	 * @param request
	 * @return
	 */
	private String getParamString(HttpServletRequest request) {
		return JsonUtil.toJson(request.getParameterMap());
	}

	/**
	 * 获取请求头部
	 * 
	 * @param request
	 * @return
	 */
	private String getHeaders(HttpServletRequest request) {
		// 获取请求所有请求头名
		Enumeration<String> headerNames = request.getHeaderNames();
		StringBuilder builder = new StringBuilder();

		// 拼接请求头部字符串
		while (headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			// With a whitelist, only header names equal to an entry are kept; List.contains
			// compares case-sensitively.
			if (!printHeaderList.isEmpty() && !printHeaderList.contains(key)) {
				continue;
			}

			builder.append(key).append(":").append(request.getHeader(key));
			// The separator follows every entry, so two headers give "[host:x, accept:y, ]" with a
			// trailing ", ".
			appendSeparator(builder);
		}

		// Brackets are added last; with no matching headers the result is "[]".
		builder.insert(0, "[");
		builder.append("]");
		return builder.toString();
	}

	/**
	 * 追加分隔符
	 * 
	 * @param logBuilder
	 */
	private void appendSeparator(StringBuilder logBuilder) {
		// An empty builder gets no separator, so the first field has no leading comma.
		if (logBuilder.length() > 0) {
			logBuilder.append(", ");
		}
	}

	/**
	 * 获取TraceId
	 * 
	 * @return
	 */
	private String getTraceId() {
		// Reads the current thread's MDC value under "wtraceid"; if unset, null is returned and
		// StringBuilder appends it as "null".
		return MDC.get("wtraceid");
	}

	/**
	 * 设置日志记录器名称
	 *
	 * @param loggerName
	 *            the loggerName to set
	 */
	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	/**
	 * 设置包含的头信息，多个用,分隔
	 * 
	 * @param includeHeaders
	 *            the includeHeaders to set
	 */
	public void setIncludeHeaders(String includeHeaders) {
		this.includeHeaders = includeHeaders;
	}

	/**
	 * 设置返回打印最大长度
	 * 
	 * @param responsePrintMaxLength
	 *            the responsePrintMaxLength to set
	 */
	public void setResponsePrintMaxLength(int responsePrintMaxLength) {
		this.responsePrintMaxLength = responsePrintMaxLength;
	}

	/**
	 * 设置不打印uri列表
	 * 
	 * @param excludeUri4NotPrintBody
	 *            the excludeUri4NotPrintBody to set
	 */
	public void setExcludeUri4NotPrintBody(String excludeUri4NotPrintBody) {
		this.excludeUri4NotPrintBody = excludeUri4NotPrintBody;
	}

	/**
	 * 初始化Filter
	 * 
	 * @throws ServletException
	 */
	@Override
	protected void initFilterBean() throws ServletException {
		super.initFilterBean();

		// A null or blank includeHeaders leaves printHeaderList empty, so all headers are logged.
		// Otherwise it is split on commas, trimmed and stripped of empty entries, e.g. "host,
		// accept," gives [host, accept]. setIncludeHeaders has to run before initialization to
		// take effect.
		String trimmedIncludeHeaders = StringUtils.trimToNull(includeHeaders);
		if (trimmedIncludeHeaders != null) {
			printHeaderList = HEADER_SPLITTER.splitToList(includeHeaders);
		}
	}
}
