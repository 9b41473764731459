package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.DlpRuleStore;
import com.elrorio.inet.mft.subsystems.searching.ExtractionFlags;
import com.elrorio.inet.mft.subsystems.searching.IndexDirectory;
import com.elrorio.inet.mft.subsystems.searching.MimeTypeDataFile;
import com.elrorio.inet.mft.subsystems.searching.SearchIndex2;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.searching.TextExtractorRegistry;
import com.elrorio.inet.mft.subsystems.transport.TransportFileSystem;
import com.elrorio.inet.mft.subsystems.triggers.expression.ConditionExpression;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.Domain;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.net.TransportAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's triggers. ServerApplication makes a TriggerServiceFactory, whose class is set up with a
 * dynamic attribute factory named by two empty hidden strings: the factory's class fails to load, so no
 * domain gets its trigger service. The trigger service itself, made as that factory makes it (its property
 * context, value creators and the domain's transport file system), starts each enabled trigger on an
 * upload or tag change whose condition holds. The event's properties are found by getter names that are empty hidden
 * strings, so a condition on a property never holds; each action is made with the name of its resource bundle, an empty hidden
 * string, so the trigger is recorded as failed, and no action runs.
 */
public class TriggerServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theFactoryStopsAtItsAttributeNames() {
        try {
            // The first load fails in the class's initializer. Any later load in the same JVM
            // throws NoClassDefFoundError instead, so both are accepted.
            new TriggerServiceFactory("triggers", null, Collections.<Class>emptyList(), new TriggerServiceConfiguration(), null, null);
            fail("the attribute factory's method names are empty hidden strings");
        } catch (ExceptionInInitializerError expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        } catch (NoClassDefFoundError expected) {
            // the class failed to load before
        }
    }

    @Test(timeout = 30000)
    public void anUploadOrATagChangeStartsTheTriggersWhoseConditionHolds() throws Exception {
        File dir = tmp.newFolder("server");
        // A domain made directly, not through the domain service.
        Domain domain = new Domain("d1", "");
        ComponentCodec codec = new ComponentCodec(new XMLDataReader(), new XMLDataWriter());
        DlpRuleService dlp = new DlpRuleService(new DlpRuleStore(dir, "dlp", codec, Collections.emptyList()));
        IndexDirectory storage = new IndexDirectory(new File(dir, "index").getAbsolutePath(), "search", "groups", "accounts");
        SearchingService searching = new SearchingService(new ComponentFile<SearchingServiceConfiguration>(new FileSource(new File(dir, "searching.xml")), codec),
                new SearchingServiceConfiguration(null, false, false, false, false, 10),
                new SearchIndex2(storage, "files", 10000, new TextExtractorRegistry(new MimeTypeDataFile(new FileSource(new File(dir, "mime.types"))))
                        .register("text/plain", new ExtractionFlags())));

        // Every trigger runs this one action. Making it fails, so a trigger that starts is
        // recorded as failed.
        ActionContext zip = new ActionContext();
        zip.setActionClass(ZipFileAction.class);
        // the getters' names are matched against empty hidden strings, so no property of the event is seen
        Trigger sized = new Trigger("sized", "", FileUploadEvent.class, ConditionExpression.parse("%Bytes% > 100"), new ActionContext[]{zip}, false, true);
        Trigger always = new Trigger("always", "", FileUploadEvent.class, ConditionExpression.parse("true"), new ActionContext[]{zip}, false, true);
        // Only the last flag differs from "always": a disabled trigger never starts, even when its
        // condition is true.
        Trigger off = new Trigger("off", "", FileUploadEvent.class, ConditionExpression.parse("true"), new ActionContext[]{zip}, false, false);
        // Listens for tag changes only, so the upload below does not start it.
        Trigger tagged = new Trigger("tagged", "", TagChangedEvent.class, ConditionExpression.parse("true"), new ActionContext[]{zip}, false, true);
        Map<Class, UnaryFunction<String, Object>> creators = new HashMap<Class, UnaryFunction<String, Object>>();
        // Only String values have a creator.
        creators.put(String.class, new CreatorsValueFactory.StringCreator());
        TransportFileSystem files = new TransportFileSystem(domain, "", dlp, searching);
        TriggerService service = new TriggerService(new PropertyContextFactory(String.class, long.class, int.class, boolean.class),
                new CreatorsValueFactory(creators), Executors.newSingleThreadExecutor(), new Trigger[]{sized, always, off, tagged},
                files, 10, Collections.<String, String>emptyMap());
        service.start(domain);
        try {
            File home = tmp.newFolder("home");
            // A local root at the temporary home directory, so the upload event can name a real
            // file under "/home".
            LocalVirtualFile root = new LocalVirtualFile(new VirtualLocalFileDescriptor("/home", new AccessPermissions(), false, false, true,
                    home.getAbsolutePath(), false, new PgpEncryption(new PgpFileKeyProvider(), false), new DataLossPrevention()));
            VirtualFile file = root.resolve("/home/report.txt");
            Account alice = new Account("Alice", "alice", new byte[0], new VirtualFileDescriptor[0], null);
            // 2048 bytes would satisfy the "sized" condition if the property were read.
            new FileUploadEvent(domain, new TransportAddress("127.0.0.1", 21), new TransportAddress("127.0.0.1", 50000), alice, file, 2048,
                    Collections.<String, Object>emptyMap(), false).fire();

            TriggerState[] states = service.getTriggerStates();
            // One state only: "sized" fails its condition, "off" is disabled and "tagged" waits
            // for a tag change.
            assertEquals(1, states.length);
            assertEquals("always", states[0].getTriggerName());
            // Failed because the zip action cannot be made, as the class comment says.
            assertEquals(TriggerState.STATUS_FAILED, states[0].getStatus());

            // the web tag page sets a file's tags through the transport file system
            SessionContext session = new SessionContext(new TransportAddress("127.0.0.1", 80), new TransportAddress("127.0.0.1", 50001));
            session.account = alice;
            session.connection = new CompositeFileSystem(root);
            // Setting tags through the transport file system fires the tag change that starts
            // "tagged".
            files.setAcl(session, "/home/report.txt", new HashSet<String>(Collections.singleton("finance")));
            states = service.getTriggerStates();
            // The earlier state is kept and the new one is added after it.
            assertEquals(2, states.length);
            assertEquals("tagged", states[1].getTriggerName());
        } finally {
            // Disposing in finally stops the service and its executor even when an assertion
            // fails.
            service.dispose();
        }
    }
}
