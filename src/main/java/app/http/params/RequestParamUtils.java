/*
 * Static helpers for the HttpClient parameter API and for argument checks. buildRequestConfig
 * turns legacy HttpParams into a RequestConfig, reading each known key with RequestConfig.DEFAULT
 * as the fallback. The small getters read a single timeout, the stale-check flag or the protocol
 * version after rejecting null input. The require and assume methods throw
 * IllegalArgumentException or IllegalStateException with a message built from the given text. The
 * remaining helpers compare objects and arrays with null handling, combine hash codes, clone
 * through reflection, close a streaming entity's content and resolve host names.
 */
package app.http.params;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ProtocolVersion;
import cz.msebera.android.httpclient.params.AbstractHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Helpers for reading HTTP parameters, checking arguments and comparing objects.
 *
 */
public final class RequestParamUtils {

    /**
     * Builds a request configuration from the given parameters, falling back
     * to the default configuration for every value that is not set.
     *
     * @param params HTTP parameters
     * @return the request configuration
     */
    public static cz.msebera.android.httpclient.client.config.RequestConfig buildRequestConfig(final HttpParams params) {
        // Each value read below falls back to the matching field of this default configuration
        // when its key is absent.
        cz.msebera.android.httpclient.client.config.RequestConfig defaults = cz.msebera.android.httpclient.client.config.RequestConfig.DEFAULT;
        boolean defaultExpectContinue = defaults.isExpectContinueEnabled();
        HttpHost defaultProxy = defaults.getProxy();
        InetAddress defaultLocalAddress = defaults.getLocalAddress();
        String defaultCookiePolicy = defaults.getCookieSpec();
        Collection<String> defaultTargetSchemes = defaults.getTargetPreferredAuthSchemes();
        Collection<String> defaultProxySchemes = defaults.getProxyPreferredAuthSchemes();
        int defaultSocketTimeout = defaults.getSocketTimeout();
        // No parameter key is read for content compression, so the built config always takes the
        // default's value.
        boolean defaultOption = defaults.isContentCompressionEnabled();
        // The same params object is read through two views; this only works when the passed
        // instance is an AbstractHttpParams, otherwise the cast throws ClassCastException.
        AbstractHttpParams typedParams = (AbstractHttpParams) params;
        // getIntParameter returns the supplied default when the key is missing, so unset timeouts
        // keep the defaults.
        int socketTimeout = typedParams.getIntParameter("http.socket.timeout", defaultSocketTimeout);
        boolean staleCheck = typedParams.getBooleanParameter("http.connection.stalecheck", defaults.isStaleConnectionCheckEnabled());
        int connectTimeout = typedParams.getIntParameter("http.connection.timeout", defaults.getConnectTimeout());
        boolean expectContinue = typedParams.getBooleanParameter("http.protocol.expect-continue", defaults.isExpectContinueEnabled());
        boolean handleAuthentication = typedParams.getBooleanParameter("http.protocol.handle-authentication", defaults.isAuthenticationEnabled());
        boolean circularRedirects = typedParams.getBooleanParameter("http.protocol.allow-circular-redirects", defaults.isCircularRedirectsAllowed());
        // The connection manager timeout is stored as a long and narrowed to int because the
        // builder takes int.
        int connManagerTimeout = (int) typedParams.getLongParameter("http.conn-manager.timeout", defaults.getConnectionRequestTimeout());
        int maxRedirects = typedParams.getIntParameter("http.protocol.max-redirects", defaults.getMaxRedirects());
        boolean handleRedirects = typedParams.getBooleanParameter("http.protocol.handle-redirects", defaults.isRedirectsEnabled());
        // The parameter is a reject flag while the config holds an allow flag, so both the default
        // and the result are negated. With the default allowing relative redirects, the reject
        // default is false and the result is true. Setting reject to true turns relative redirects
        // off.
        boolean relativeRedirects = !typedParams.getBooleanParameter("http.protocol.reject-relative-redirect", !defaults.isRelativeRedirectsAllowed());
        HttpParams paramSource = params;
        // Object-valued keys are fetched raw and cast. A null value picks the default, and a value
        // of another type throws ClassCastException.
        HttpHost proxy = (HttpHost) paramSource.getParameter("http.route.default-proxy");
        HttpHost proxyOrDefault = proxy == null ? defaultProxy : proxy;
        InetAddress localAddress = (InetAddress) paramSource.getParameter("http.route.local-address");
        InetAddress localAddressOrDefault = localAddress != null ? localAddress : defaultLocalAddress;
        Collection targetSchemes = (Collection) paramSource.getParameter("http.auth.target-scheme-pref");
        Collection targetSchemesOrDefault = targetSchemes != null ? targetSchemes : defaultTargetSchemes;
        Collection proxySchemes = (Collection) paramSource.getParameter("http.auth.proxy-scheme-pref");
        Collection proxySchemesOrDefault = proxySchemes != null ? proxySchemes : defaultProxySchemes;
        String cookiePolicy = (String) paramSource.getParameter("http.protocol.cookie-policy");
        String cookiePolicyOrDefault = cookiePolicy != null ? cookiePolicy : defaultCookiePolicy;
        // URI normalization is always enabled, whatever the parameters hold.
        return cz.msebera.android.httpclient.client.config.RequestConfig.custom().setExpectContinueEnabled(expectContinue).setProxy(proxyOrDefault).setLocalAddress(localAddressOrDefault).setStaleConnectionCheckEnabled(staleCheck)
                .setCookieSpec(cookiePolicyOrDefault).setRedirectsEnabled(handleRedirects).setRelativeRedirectsAllowed(relativeRedirects).setCircularRedirectsAllowed(circularRedirects).setMaxRedirects(maxRedirects)
                .setAuthenticationEnabled(handleAuthentication).setTargetPreferredAuthSchemes(targetSchemesOrDefault).setProxyPreferredAuthSchemes(proxySchemesOrDefault).setConnectionRequestTimeout(connManagerTimeout)
                .setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).setContentCompressionEnabled(defaultOption).setNormalizeUri(true).build();
    }

    /**
     * Returns the timeout in milliseconds used when retrieving a connection
     * from the connection manager, or the connection timeout if it is not set.
     *
     * @param params HTTP parameters.
     */
    public static long getConnManagerTimeout(final HttpParams params) {
        // The value must be a Long. When it is absent the connection timeout is used, which is
        // itself 0 when unset. For example, with only a 5000 ms connection timeout set, the result
        // is 5000.
        requireNotNull(params, "HTTP parameters");
        final Long timeout = (Long) params.getParameter("http.conn-manager.timeout");
        return timeout != null ? timeout.longValue() : getConnectionTimeout(params);
    }

    /**
     * Returns the timeout in milliseconds used when a socket blocks waiting
     * for data.
     *
     * @return the timeout in milliseconds, 0 if not set
     */
    public static int getSoTimeout(final HttpParams params) {
        requireNotNull(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }


    /**
     * Returns the timeout in milliseconds until a connection is established.
     *
     * @return the timeout in milliseconds, 0 if not set
     */
    public static int getConnectionTimeout(final HttpParams params) {
        requireNotNull(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }

    /**
     * Tells if stale connection check is to be used.
     *
     * @param params HTTP parameters
     */
    public static boolean isStaleCheckEnabled(final HttpParams params) {
        requireNotNull(params, "HTTP parameters");
        // Stale connection checking counts as on unless the parameter says false.
        return params.getBooleanParameter(
                "http.connection.stalecheck", true);
    }

    /**
     * Returns the protocol version set in the parameters, or the default
     * version if none is set.
     *
     * @return the protocol version
     */
    public static ProtocolVersion getProtocolVersion(final HttpParams params) {
        requireNotNull(params, "HTTP parameters");
        // An unset version means HTTP/1.1. A value that is not a ProtocolVersion throws
        // ClassCastException at the cast.
        final Object version = params.getParameter("http.protocol.version");
        if (version == null) {
            return HttpVersion.HTTP_1_1;
        }
        return (ProtocolVersion) version;
    }

    /**
     * Throws IllegalArgumentException with error as its exact message when the condition is false.
     */
    public static void assume(final boolean expression, final String error) {
        if (!expression) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Same as assume, but signals a bad object state through IllegalStateException.
     */
    public static void assumeState(final boolean expression, final String error) {
        if (!expression) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Copies by calling the object's public clone() reflectively, so the copy is only as deep as
     * that clone makes it. Null returns null, and an object that is not Cloneable throws
     * CloneNotSupportedException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(final T originalObject) throws CloneNotSupportedException {

        if (originalObject == null) {
            return null;
        }
        // only Cloneable objects can be copied
        if (originalObject instanceof Cloneable) {
            Object result = null;
            Class<?> ci = originalObject.getClass();
            Method c = null;

            try {
                // getMethod only finds a public clone. A Cloneable class that keeps the protected
                // Object.clone ends up in NoSuchMethodError.
                c = ci.getMethod("clone");
            } catch (NoSuchMethodException e) {
                throw new NoSuchMethodError(e.getMessage());
            }

            try {
                result = c.invoke(originalObject);
            } catch (InvocationTargetException e) {
                // rethrow CloneNotSupportedExceptions, since they're not really a reflection exception
                if (e.getCause() instanceof CloneNotSupportedException) {
                    // Reflection wraps whatever clone throws, so a CloneNotSupportedException is
                    // unwrapped to reach the caller as declared.
                    throw (CloneNotSupportedException) e.getCause();
                }
                else {
                    // Any other exception thrown by clone is wrapped in an Error, keeping the
                    // original as its cause.
                    throw new Error("Unexpected exception", e.getCause());
                }
            } catch (IllegalAccessException r) {
                throw new IllegalAccessError(r.getMessage());
            }

            return (T) result;
        }
        else {
            throw new CloneNotSupportedException();
        }
    }

    /**
     * Only a streaming entity has content to close. Null or non-streaming entities return without
     * doing anything, and an IOException from close propagates.
     */
    public static void closeStream(final HttpEntity entity) throws IOException {
        if (entity == null) {
            return;
        }
        if (entity.isStreaming()) {
            final InputStream instream = entity.getContent();
            if (instream != null) {
                instream.close();
            }
        }
    }

    /**
     * Null and zero-length sequences count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Blank means null, empty, or made only of Character.isWhitespace characters. For example, "
     * \t" is blank and " a" is not.
     */
    public static boolean isBlank(final CharSequence cs) {
        if (cs == null) {
            return true;
        }
        final int strLen = cs.length();
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i)))
            	return false;
        }
        return true;
    }

    /**
     * Returns its argument so the check can wrap an expression. A null produces the message
     * "<message> may not be null".
     */
    public static <T> T requireNotNull(final T object, final String message) {
        if (object == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        return object;
    }

    /**
     * Null is tested separately so the message tells null apart from empty.
     */
    public static <T extends CharSequence> T requireNotEmpty(final T value, final String message) {
        if (value == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        if (RequestParamUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message + " may not be empty");
        }
        return value;
    }

    /**
     * Requires the object to be neither {@code null} nor blank
     * (see {@link #isBlank(CharSequence)}. Otherwise throws
     * an {@code IllegalArgumentException} with the specified message.
     *
     * @param value the object to check.
     * @param message exception message if the requirement is not met.
     * @return non-blank {@code value}
     * @throws IllegalArgumentException if {@code value} is {@code null} or blank.
     */
    public static <T extends CharSequence> T requireNotBlank(final T value, final String message) {
        if (value == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        if (RequestParamUtils.isBlank(value)) {
            throw new IllegalArgumentException(message + " may not be blank");
        }
        return value;
    }

    /**
     * Rejects null and empty collections with separate messages.
     */
    public static <E, T extends Collection<E>> T requireNotEmptyCollection(final T value, final String message) {
        if (value == null) {
            throw new IllegalArgumentException(message + " may not be null");
        }
        if (value.isEmpty()) {
            throw new IllegalArgumentException(message + " may not be empty");
        }
        return value;
    }

    /**
     * Zero is rejected along with negatives. For example, requirePositive(0, "count") throws
     * "count may not be negative or zero".
     */
    public static int requirePositive(final int count, final String message) {
        if (count <= 0) {
            throw new IllegalArgumentException(message + " may not be negative or zero");
        }
        return count;
    }

    /**
     * Zero passes here. The long overload below applies the same rule.
     */
    public static int requireNonNegative(final int i, final String s) {
		if (i < 0)
			throw new IllegalArgumentException(s + " may not be negative");
		return i;
	}

    public static long requireNonNegative(final long l, final String s) {
		if (l < 0L)
			throw new IllegalArgumentException(s + " may not be negative");
		return l;
	}

    /**
     * State variant of requireNotNull, throwing IllegalStateException with the message "<message>
     * is null".
     */
    public static void requireNotNullState(final Object object, final String message) {
        if (object == null) {
            throw new IllegalStateException(message + " is null");
        }
    }

    /**
     * Two nulls are equal; otherwise the result is obj1.equals(obj2).
     */
    public static boolean equal(final Object obj1, final Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Compares element by element with equal, so nested arrays are compared by reference. {null,
     * "a"} equals {null, "a"}, and arrays of different lengths are never equal.
     */
    public static boolean equalArrays(final Object[] array1, final Object[] array2) {
        if (array1 == null) {
            return array2 == null;
        }
        if (array2 == null || array1.length != array2.length) {
            return false;
        }
        for (int i = 0; i < array1.length; i++) {
            if (!equal(array1[i], array2[i])) {
                return false;
            }
        }
        return true;
    }

    public static int combineHash(final int hash, final Object obj) {
        // Multiply-and-add step for building hash codes. With hash 17 and an object whose hashCode
        // is 5, the result is 17*37+5 = 634; a null adds 0. Overflow wraps as int arithmetic does.
        return hash * 37 + (obj != null ? obj.hashCode() : 0);
    }

    /**
     * Resolves the name with InetAddress.getByName, which can block on a DNS lookup. A null host
     * returns null, and a name that cannot be resolved is returned unchanged.
     */
    public static String resolveHostAddress(final String host) {
        if (host == null) {
            return host;
        }
        try {
            final InetAddress remoteAddress = InetAddress.getByName(host);
            return remoteAddress.getHostAddress();
        } catch (final UnknownHostException ex) {
            return host;
        }
    }
}
