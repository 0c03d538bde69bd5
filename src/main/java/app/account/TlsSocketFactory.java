/*
 * Wraps another SSLSocketFactory, removing cipher suites whose names contain any listed weak
 * marker and, when forceTls12 is set, restricting sockets to TLSv1.2. Both suite getters filter
 * the delegate's lists again on every call. Each createSocket variant lets the delegate build the
 * socket, then enables only the filtered default suites and applies the protocol rule.
 */
package app.account;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS协议工厂
 * Class TlsSocketFactory
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Entries match as case-insensitive substrings, not exact names: "TLS_RSA" drops
     * TLS_RSA_WITH_AES_128_GCM_SHA256 while TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 survives, and
     * "DES" drops any suite with DES anywhere in its name.
     */
    private static final String[] WEAK_CIPHER_SUITES = new String[]{"TEA", "SHA0", "MD2", "MD4", "RIPEMD", "aNULL",
            "eNULL", "RC4", "DES", "DESX", "DES40", "RC2", "MD5", "ANON", "NULL",
            "TLS_EMPTY_RENEGOTIATION_INFO_SCSV", "TLS_RSA", "SSL_RSA", "TLS_DH_anon_WITH_AES_256_CBC_SHA"
    };

    private final SSLSocketFactory delegate;

    /**
     * When true, enableTls12 replaces each socket's enabled protocols with TLSv1.2 alone.
     */
    private final boolean forceTls12;

    public TlsSocketFactory(SSLSocketFactory delegate, boolean forceTls12) {
        this.delegate = delegate;
        this.forceTls12 = forceTls12;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return filterDefaultSuites(delegate);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return filterSupportedSuites(delegate);
    }

    @Override
    public Socket createSocket() throws IOException {
        // The cast requires the delegate to return SSLSocket instances, and the enabled suites
        // come from the delegate's default list, not its supported list.
        Socket socket = delegate.createSocket();
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        ((SSLSocket) socket).setEnabledCipherSuites(filterDefaultSuites(delegate));
        return enableTls12(socket);
    }

    /**
     * Appends each suite that matches no weak entry to list, keeping the input order; both sides
     * are upper-cased with Locale.US so that matching does not depend on the device locale.
     */
    private void filterWeakSuites(String[] input, ArrayList<String> list) {
        for (String suite : input) {
            boolean weak = false;
            String upperCaseSuite = suite.toUpperCase(Locale.US);
            for (String weakEntry : WEAK_CIPHER_SUITES) {
                if (upperCaseSuite.contains(weakEntry.toUpperCase(Locale.US))) {
                    weak = true;
                    break;
                }
            }

            if (!weak) {
                list.add(suite);
            }
        }
    }

    private String[] filterDefaultSuites(SSLSocketFactory socketFactory) {
        String[] defaultSuites = socketFactory.getDefaultCipherSuites();
        ArrayList<String> newSuites = new ArrayList<>();
        filterWeakSuites(defaultSuites, newSuites);
        // A new array is returned on each call, and it is empty when every suite matches a weak
        // entry.
        return newSuites.toArray(new String[newSuites.size()]);
    }

    private String[] filterSupportedSuites(SSLSocketFactory socketFactory) {
        String[] supportedSuites = socketFactory.getSupportedCipherSuites();
        ArrayList<String> newSuites = new ArrayList<>();
        filterWeakSuites(supportedSuites, newSuites);
        return newSuites.toArray(new String[newSuites.size()]);
    }

    /**
     * When forceTls12 is false or the socket is not an SSLSocket, the socket is returned with the
     * delegate's protocols unchanged.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && socket instanceof SSLSocket && forceTls12) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }
}
