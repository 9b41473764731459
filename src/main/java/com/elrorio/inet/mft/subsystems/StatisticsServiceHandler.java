/*
 * Answers domain statistics requests by fetching the per-domain service that DomainServiceManager
 * holds and copying its statistics into the request. It accepts only descriptors whose class is
 * exactly StatisticsServiceDescriptor and creates a new DomainStatisticsCollector for each one.
 * While attached, it is registered on the context for DomainStatisticsRequest events. handle is
 * synchronized, so one instance answers one request at a time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.Service;

public class StatisticsServiceHandler extends DomainServiceManager implements DomainStatisticsRequestHandler
{

    private static final String serviceKey = decode(toChars(""));

    public StatisticsServiceHandler(String name, SubsystemContext fileProvider)
    {
        // serviceKey is computed once at class load by the char helpers below and passed to the
        // base class with the name and context.
        super(serviceKey, name, fileProvider);
    }

    public synchronized void handle(DomainStatisticsRequest rq, EventContext context) throws Request.RequestException
    {
        try
        {
            // The cast assumes the domain's service came from createService. Any exception here,
            // such as a ClassCastException, is wrapped in a RequestException tied to this request.
            rq.setStatistics(((DomainStatisticsCollector) getService(rq.getDomain())).getStatistics());
        }
        catch (Exception ex)
        {
            throw new Request.RequestException(rq, ex);
        }
    }

    protected boolean supports(ServiceDescriptor descriptor)
    {
        // Compares classes exactly rather than using instanceof, so subclasses of
        // StatisticsServiceDescriptor are not supported.
        return StatisticsServiceDescriptor.class == descriptor.getClass();
    }

    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context)
    {
        // The descriptor and context are ignored, so every domain gets a fresh, independent
        // collector.
        return new DomainStatisticsCollector();
    }

    protected void attach()
    {
        super.attach();
        // Registration happens after the base attach. detach reverses this order and unregisters
        // before the base detach.
        context.attach(this, DomainStatisticsRequest.class);
    }

    protected void detach()
    {
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    protected ServiceDescriptor getDefaultDescriptor()
    {
        return new StatisticsServiceDescriptor();
    }



    /**
     * Reads a descriptor from the file. If the read throws, it logs the error against the context
     * and returns a default StatisticsServiceDescriptor, so a failed read never reaches the
     * caller.
     */
    private ServiceDescriptor readDescriptor2(EventContext context, DataFile<ServiceDescriptor> file)
    {
        ServiceDescriptor descriptor;
        try
        {
            descriptor = file.read();
        }
        catch (Exception e)
        {
            logContextError(context, e);
            descriptor = new StatisticsServiceDescriptor();
        }
        return descriptor;
    }

    public static int instanceCount = 0;

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] toChars(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 110;
        }
        return temp;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then returns the interned
     * String.
     */
    private static String decode(char[] chars) {
        int max = 0;
        char[] i = chars;
        int b = chars.length;

        for (int x = max; b > x; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 110;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }
}
