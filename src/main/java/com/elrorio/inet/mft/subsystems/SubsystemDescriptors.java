/*
 * Fixed licence policy built from a static list of permitted service-descriptor classes plus
 * constant limits and flags. The same list answers both getServiceClasses and isTypeAllowed, so
 * editing it changes in one step what is offered and what is accepted. Each limit getter builds a
 * new TimeWindow on every call. No flag depends on any state.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.LinkedList;
import java.util.List;

public class SubsystemDescriptors implements LicensePolicy {

    /**
     * getServiceClasses returns the classes in this order. The list is built from a raw Class
     * array, so the ServiceDescriptor bound is not checked when it compiles.
     */
    private static final List<Class<? extends ServiceDescriptor>> descriptorClasses = CollectionTools.list(new Class[]{StatisticsServiceDescriptor.class, FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, FileLogServiceDescriptor.class, DBLogServiceDescriptor.class, SyslogServiceDescriptor.class, FileRecordStoreServiceDescriptor.class, FileStoreServiceDescriptor.class, DBStoreServiceDescriptor.class, AccountAuthenticationServiceDescriptor.class, DBAccessAuthenticationServiceDescriptor.class, DBAuthenticationServiceDescriptor.class, LDAPAccessAuthenticationServiceDescriptor.class, LDAPAuthenticationServiceDescriptor.class, CustomAuthenticationServiceDescriptor.class, PamAuthenticationServiceDescriptor.class, NtlmServiceDescriptor.class, PFServiceDescriptor.class, ReportServiceDescriptor.class, TimeAccessServiceDescriptor.class, IPAccessServiceDescriptor.class, IPAuthorizationServiceDescriptor.class, AccountAuthorizationServiceDescriptor.class, MaxConcurrentConnectionsServiceDescriptor.class, MaxFileDownloadSizeServiceDescriptor.class, MaxFileUploadSizeServiceDescriptor.class, MaxIPConnectionsServiceDescriptor.class, MaxSessionDownloadsServiceDescriptor.class, MaxSessionUploadsServiceDescriptor.class, MaxUploadsServiceDescriptor.class, MaxDownloadsServiceDescriptor.class, MaxTransfersServiceDescriptor.class, UploadLimitServiceDescriptor.class, EventServiceDescriptor.class, DirectoryMonitorServiceDescriptor.class, ResourceServiceDescriptor.class, PasswordServiceDescriptor.class, AccountTemplateServiceDescriptor.class, DropZoneServiceDescriptor.class, WebThemeServiceDescriptor.class, TradingPartnerServiceDescriptor.class, AddressBookServiceDescriptor.class});
    /**
     * Starts empty, and nothing in this class adds to it; because it is private, isQuotaType
     * returns false for every class.
     */
    private static final List<Class> excludedClasses = new LinkedList<Class>();

    /**
     * Built from Integer.MAX_VALUE and 0, the same values as getConnectionLimit.
     */
    public TimeWindow getIndexLimit() {
        return new TimeWindow(2147483647L, 0L);
    }

    /**
     * Unlike the other two limits, this window is built from 5 and 0.
     */
    public TimeWindow getValueLimit() {
        return new TimeWindow(5L, 0L);
    }

    public TimeWindow getConnectionLimit() {
        return new TimeWindow(2147483647L, 0L);
    }

    /**
     * Fills a new array of exactly the list's size on each call, so a caller that changes the
     * array leaves the policy's list untouched.
     */
    public Class[] getServiceClasses() {
        return descriptorClasses.toArray(new Class[descriptorClasses.size()]);
    }

    /**
     * Not the same method as isNoOpAllowed below, which returns false.
     */
    public boolean isNoopAllowed() {
        return true;
    }

    public boolean isCustomNameAllowed() {
        return true;
    }

    public boolean isIgnoredRequestAllowed() {
        return false;
    }

    public boolean isNoOpAllowed() {
        return false;
    }

    public boolean isPassiveAllowed() {
        return true;
    }

    /**
     * Matches exact Class objects with equals, so a subclass of a listed descriptor is rejected
     * unless it is listed itself.
     */
    public boolean isTypeAllowed(Class serviceClass) {
        return descriptorClasses.contains(serviceClass);
    }

    /**
     * Always false here, because excludedClasses is never filled.
     */
    public boolean isQuotaType(Class serviceClass) {
        return excludedClasses.contains(serviceClass);
    }

    public boolean getOptions() {
        return false;
    }

    public static int counter;
}
