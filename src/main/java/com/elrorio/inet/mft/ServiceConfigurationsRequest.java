package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class ServiceConfigurationsRequest implements Request<ServiceConfigurationsRequestHandler>{

    private final String name;
    private final List<ServiceDescriptor> serviceDescriptors;
    private final List<Configuration>     configurations;

    private static final String[] strings = {xorDecode(toXorChars("")),
                                          xorDecode(toXorChars("")),
                                          xorDecode(toXorChars(""))};

    public ServiceConfigurationsRequest(String name) {

        Assert.notNull(name);
        this.name = name;

        this.serviceDescriptors = CollectionTools.newLinkedList();
        this.configurations = CollectionTools.newLinkedList();
    }
    
    
    public boolean accept(ServiceConfigurationsRequestHandler handler, EventContext context) {

        handler.handle(this, context);

        return false;
    }

    public void onNotHandled() throws RequestException {
       
    }
    
    
    public String getName() {
        
        return name;
    }


    public ServiceDescriptor[] getServiceDescriptors() {

        return serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]);
    }


    public Configuration[] getConfigurations() {

        return configurations.toArray(new Configuration[configurations.size()]);
    }


    public void addServiceDescriptor(ServiceDescriptor sd) {

        Assert.notNull(sd);

        serviceDescriptors.add(sd);
    }


    public void addConfiguration(Configuration config) {

        Assert.notNull(config);

        configurations.add(config);
    }


    @Override
    public String toString() {

        return strings[1] + name + '\'' + strings[0] + serviceDescriptors + strings[2] + configurations + '}';
    }
    
    
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= '7';
    }
    return chars;
    }
   
    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
        
            int key;
            switch(i % 5) {
                case 0:
                    key = '\u0013';
                    break;
                  
                case 1:
                    key = '\u0003';
                    break;
                  
                case 2:
                    key = 'D';
                    break;
                  
                case 3:
                    key = 'f';
                    break;
                  
                default:
                    key = '7';
            }
            result[i] ^= key ;
        }
        return new String(result).intern();
    }
 
}
