/*
 * Describes a named domain: a description, an options map, and collections of service descriptors
 * and configurations. Callers build it up through the add and remove methods or the array setters.
 * They look entries up by class through Algorithms with Instance predicates. Identity, ordering
 * and hashing all rest on the name alone. The two public option constants and the toString labels
 * are restored once in the static block at the end of the class.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {

    /**
     * This blank final, like LOG_OPTIONS, is assigned exactly once in the static block.
     */
    public static final String TRANSPORT_OPTIONS;
    public static final String LOG_OPTIONS;
    private String name, description;
    private Map options;
    private Collection<ServiceDescriptor> serviceDescriptors;
    private Collection<Configuration> configurations;
    private static final String[] STRINGS;


    /**
     * The map and collections are stored as given, not copied, so later changes made by the caller
     * show through this descriptor.
     */
    public DomainDescriptor(String name, String description, Map options, Collection<ServiceDescriptor> serviceDescriptors, Collection<Configuration> configurations) {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(description);
        this.description = description;

        Assert.notNull(options);
        this.options = options;

        Assert.notNull(serviceDescriptors);
        this.serviceDescriptors = serviceDescriptors;

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public DomainDescriptor(String name, String description) {
        // Each instance gets its own new mutable containers, so adds and removes never affect
        // another descriptor.
        this(name, description, new HashMap(), new LinkedList<ServiceDescriptor>(), new LinkedList<Configuration>());
    }

    public DomainDescriptor() {
        // Empty name and description; they still pass the null checks.
        this("", "");
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Map getOptions() {
        return options;
    }

    /**
     * Unlike the constructor, this stores the result of CollectionTools.copy rather than the map
     * passed in.
     */
    public void setOptions(Map map) {
        Assert.notNull(map);
        options = CollectionTools.copy(map);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        // toArray fills a new array sized to the collection, so editing the returned array leaves
        // the descriptor unchanged.
        return this.serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]);
    }

    public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
        this.serviceDescriptors = CollectionTools.list(serviceDescriptors);
    }

    public void addServiceDescriptor(ServiceDescriptor sd) {
        Assert.notNull(sd);
        // The list is recreated on demand if the field has become null.
        if (serviceDescriptors == null)
            serviceDescriptors = CollectionTools.newLinkedList();

        serviceDescriptors.add(sd);
    }

    public void removeServiceDescriptor(ServiceDescriptor sd) {
        if (serviceDescriptors != null)
            serviceDescriptors.remove(sd);
    }

    /**
     * Matches are appended in the order the classes are given. An entry selected for two of the
     * given classes appears twice, and calling with no classes returns an empty array.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class... serviceDescriptors) {
        List result = CollectionTools.newLinkedList();
        for (Class c : serviceDescriptors) {
            result.addAll(Algorithms.copyIf(this.serviceDescriptors, new Instance(c)));
        }
        return (ServiceDescriptor[]) result.toArray(new ServiceDescriptor[result.size()]);
    }

    public ServiceDescriptor findServiceDescriptor(Class type) {
        // Delegates to Algorithms.find, which yields a single entry from the collection for the
        // given class.
        return Algorithms.find(this.serviceDescriptors, new Instance(type));
    }

    public Configuration[] getConfigurations() {
        return this.configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration config) {
        Assert.notNull(config);
        if (configurations == null)
            configurations = CollectionTools.newLinkedList();

        configurations.add(config);
    }

    public void removeConfiguration(Configuration config) {
        if (configurations != null)
            configurations.remove(config);
    }

    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);
        this.configurations = CollectionTools.list(configurations);
    }

    public Configuration findConfiguration(Class type) {
        return Algorithms.find(configurations, new Instance(type));
    }


    /**
     * The argument is cast directly, so a non-DomainDescriptor raises ClassCastException. Ordering
     * by name uses the same key as equals.
     */
    public int compareTo(Object o) {
        DomainDescriptor that = (DomainDescriptor) o;
        return this.name.compareTo(that.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainDescriptor that = (DomainDescriptor) o;

        // Only the name is compared; description, options and contents do not affect equality.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // The hash follows the name, so it changes whenever setName is called.
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Labels are taken from STRINGS in the order 2, 0, 4, 3, 1.
        return STRINGS[2] + name + '\'' +
                STRINGS[0] + description + '\'' +
                STRINGS[4] + options +
                STRINGS[3] + serviceDescriptors +
                STRINGS[1] + configurations +
                '}';
    }

    // Strings are stored masked and restored by XOR with a repeating key.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // For a one-character input the combined key is 0x4e ^ 28 = 82, because decode applies key
        // 28 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 9 gives 9 % 5 = 4 and therefore key 78.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The array is filled completely before it is published through STRINGS, and each blank
        // final is assigned exactly once, as the compiler requires.
        String[] strings = new String[5];
        LOG_OPTIONS = decode(unmask(""));
        TRANSPORT_OPTIONS = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        strings[2] = decode(unmask(""));
        strings[3] = decode(unmask(""));
        strings[4] = decode(unmask(""));
        STRINGS = strings;
    }
}
