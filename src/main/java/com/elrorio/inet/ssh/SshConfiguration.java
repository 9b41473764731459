/*
 * Bundles the transport, connection and authentication settings with the logging options, and
 * turns them into a working ConnectionClient. createConnectionClient opens a TransportClient and
 * runs a service request over it. It then runs a copy of the stored authentication request on that
 * same transport. Only when both succeed does it wrap the transport in a ConnectionClient. The
 * logging setters push their value into the transport and connection configurations held at the
 * time of the call, so the order of calls matters when those configurations are replaced.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.UserDataBasedRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.ServiceRequest;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

/**
 * <p>SSH client configuration.</p>
 *
 * @see com.elrorio.inet.ssh.connection.ConnectionConfiguration
 * @see Logger
 */
public class SshConfiguration {
    
    /**
     * These are the service names used in createConnectionClient. Index 0 is for the transport
     * service request and index 1 is for the authentication request.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    
    /**
     * The fields are volatile, so a thread that reads them sees the latest value set by another
     * thread. By default logging is off and goes to System.out.
     */
    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    private volatile TransportConfiguration transportConfiguration = null;
    private volatile ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();
    /**
     * Acts as a template: createConnectionClient clones it and sets the user, service name and
     * transport on the copy.
     */
    private AuthenticationRequest authenticationRequest = new UserDataBasedRequest();


    /**
     * Creates {@link com.elrorio.inet.ssh.SshConfiguration} instance configured with
     * default {@link com.elrorio.inet.ssh.transport.TransportConfiguration};
     */
    public SshConfiguration() {
        this.transportConfiguration = new TransportConfiguration();
    }
    
    public SshConfiguration(TransportConfiguration transportConfiguration) {
        this.transportConfiguration = transportConfiguration;
    }
    
    /**
     * Getter for property {@code loggerLevel}.
     *
     * @return {@code loggerLevel} property.
     */
    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Setter for property {@code loggerLevel}.
     */
    public void setLoggerLevel(Logger.Level loggerLevel) {
        this.loggerLevel = loggerLevel;
        
        // Only the configurations held now are updated. A configuration assigned later through
        // setTransportConfiguration or setConnectionConfiguration keeps its own level, and the
        // same holds for setLoggerStream.
        transportConfiguration.setLoggerLevel(loggerLevel);
        connectionConfiguration.setLoggerLevel(loggerLevel);
    }

    /**
     * Getter for property {@code loggerStream}.
     *
     * @return {@code loggerStream} property.
     */
    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    /**
     * Setter for property {@code loggerStream}.
     */
    public void setLoggerStream(PrintStream loggerStream) {
        this.loggerStream = loggerStream;

        transportConfiguration.setLoggerStream(loggerStream);
        connectionConfiguration.setLoggerStream(loggerStream);
    }

    /**
     * Each call builds a new Logger from the current level and stream; nothing is cached.
     */
    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }

    /**
     * Getter for property {@code transportConfiguration}.
     *
     * @return {@code transportConfiguration} property.
     */
    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }

    /**
     * Setter for property {@code transportConfiguration}.
     */
    public void setTransportConfiguration(TransportConfiguration transportConfiguration) {
        Assert.notNull(transportConfiguration);

        this.transportConfiguration = transportConfiguration;
    }

    /**
     * Getter for property {@code connectionConfiguration}.
     *
     * @return {@code connectionConfiguration} property.
     */
    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    /**
     * Setter for property {@code connectionConfiguration}.
     */
    public void setConnectionConfiguration(ConnectionConfiguration connectionConfiguration) {
        this.connectionConfiguration = connectionConfiguration;
    }

    /**
     * Getter for property {@code authenticationRequest}.
     *
     * @return {@code authenticationRequest} property.
     */
    public AuthenticationRequest getAuthenticationRequest() {
        return authenticationRequest;
    }

    /**
     * Setter for property {@code authenticationRequest}.
     */
    public void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
        Assert.notNull(authenticationRequest);

        this.authenticationRequest = authenticationRequest;
    }

    /**
     * Runs two steps in order, a transport service request and then authentication, on one
     * transport. Any service-request error becomes an IOException, and an AuthenticationException
     * is rethrown unchanged. Any other authentication error becomes an IOException that keeps only
     * the message.
     */
    public ConnectionClient createConnectionClient(ConnectionParameters connectionParameters, User user) throws IOException {
        // Both requests below share this transport client, and it becomes the base of the returned
        // ConnectionClient.
        TransportClient transportClient = new TransportClient(connectionParameters, transportConfiguration);

        ServiceRequest transportServiceRequest = new ServiceRequest();
        transportServiceRequest.setServiceName(strings[0]);
        transportServiceRequest.setSession(transportClient);
        transportServiceRequest.run();
        // The error is read right after run(), so this step relies on run() finishing the request
        // before it returns.
        if (transportServiceRequest.getError() != null) {
            throw IOTools.ioException(transportServiceRequest.getError());
        }

        // Cloning gives each connection its own request object to carry its user and transport.
        // The setters below act on that copy.
        AuthenticationRequest authenticationRequest = (AuthenticationRequest) this.authenticationRequest.clone();
        authenticationRequest.setUser(user);
        authenticationRequest.setServiceName(strings[1]);
        authenticationRequest.setTransportSession(transportClient);
        authenticationRequest.run();

        Throwable error = authenticationRequest.getError();
        // This check comes before the generic one, so callers can tell an authentication failure
        // apart from other I/O errors.
        if (error instanceof AuthenticationException) {
            throw (AuthenticationException) error;
        }
        if (error != null) {
            // Here the error's type and stack trace are dropped, and only its message is kept.
            throw new IOException(error.getMessage());
        }

        ConnectionClient connectionClient = new ConnectionClient(transportClient, connectionConfiguration);

        return connectionClient;
    }
    
    private static char[] decodeChars(String s0) {
    	char[] arr = s0.toCharArray();
        
        if (arr.length == 1) {
    		arr[0] ^= '~';
    	}
        
        return arr;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decodeString(char[] arr) {

    	for (int i = 0, len = arr.length; i < len; i++) {
    		char a = 0;
    		switch(i % 5) {
    		case 0: a = 'j';  break;
    		case 1: a = '%';  break;
    		case 2: a = 'P';  break;
    		case 3: a = '-';  break;
    		default: a = '~';  break;    		
        }
		arr[i] = (char)(arr[i] ^ a);
        }

    	return new String(arr).intern();
    }
}
